/*
 * Holds a page of comment records and a total count, read through getters; the nested item class
 * carries one comment with its author and vote counts. Its praise, degrade and my-praise setters
 * let the vote counts and the user's own record be changed in place without reloading the page.
 */
package com.melsadex.join.homed.entity;

import java.io.Serializable;
import java.util.List;

/** A page of comments on a program, news item or channel. */
public class CommentListObject extends BaseResponse {
    /**
     * A count delivered with the page and not derived from comment_list, so it can exceed the
     * list's size.
     */
    private int total;
    private List<CommentListItem> comment_list;

    public int getTotal() {
        return total;
    }

    public List<CommentListItem> getComment_list() {
        return comment_list;
    }

    /**
     * Serializable, so every field must keep a serializable type; a field of a type that is not
     * serializable would make serializing an item fail.
     */
    public static class CommentListItem implements Serializable {
        private String comment_id;
        private String comment;
        private String quote_comment;
        private long user_id;
        private String user_name;
        private String nick_name;
        private String icon;
        private long time;
        private int comment_source;
        private int praise_num;
        private int degrade_num;
        private int my_praise_record;

        public String getComment_id() { return comment_id; }
        public String getComment() { return comment; }
        public String getQuote_comment() { return quote_comment; }
        public long getUser_id() { return user_id; }
        public String getUser_name() { return user_name; }
        public String getNick_name() { return nick_name; }
        public String geticon() { return icon; }
        public long getTime() { return time; }
        public int getComment_source() { return comment_source; }
        public int getPraise_num() { return praise_num; }
        public int getDegrade_num() { return degrade_num; }
        public int getMy_praise_record() { return my_praise_record; }
        public void setPraise_num(int praise_num) { this.praise_num = praise_num; }
        public void setDegrade_num(int degrade_num) { this.degrade_num = degrade_num; }
        public void setMy_praise_record(int my_praise_record) { this.my_praise_record = my_praise_record; }
    }
}
