/*
 * Holds a page of program items and the count reported with it; the item class is the common
 * program record that the history and recommend-response classes also use. Beyond plain getters,
 * the item computes two display values: whether to draw the lookback corner, and a view count
 * shortened to units of ten thousand. Setters for id, name, link type, source and tag let callers
 * rewrite an item as an ad entry, as the class comment describes.
 */
package com.melsadex.join.homed.entity;

import java.io.Serializable;
import java.util.List;

/** A page of programs (of a type, a channel list, a search): total and the page's items. */
public class ProgramListObject extends BaseResponse {
    private int total;
    private List<ProgramListItem> list;
    public List<String> errorIdList;

    public int getTotal() {
        return total;
    }

    public List<ProgramListItem> getList() {
        return list;
    }

    /**
     * A program (type 1 channel, 2 video, 3 series, 4 event/lookback, ...). Ads shown among
     * programs get id "0", the ad link as source and the ad image as tag.
     */
    public static class ProgramListItem implements Serializable {
        private String id;
        private String name;
        private int type;
        private int content_type;
        private String desc;
        private int duration;
        private int score;
        private String series_id;
        private int series_total;
        private String current_idx;
        private int times;
        private int is_hide;
        private int is_purchased;
        private int link_type;
        private String source;
        private String tag;
        private PosterList poster_list;
        private List<PFinfo> pf_info;

        /** Events of a channel's past are shown with the lookback corner too. */
        public boolean isAddLookbackCorner() {
            // True only for a channel item (type 1) whose first pf_info event has ended. end_time
            // in seconds is compared with the clock divided by 1000, so an end of 1000 with the
            // clock at 1,200,000 ms (1200 s) gives true.
            return pf_info != null && !pf_info.isEmpty() && type == 1 && pf_info.get(0).getEnd_time() < System.currentTimeMillis() / 1000;
        }

        public String getShowTimes() {
            // Counts of 10000 and up become tens of thousands with one truncated decimal: 123456
            // gives 12 and 3456/1000 = 3, so "12.3万". Smaller counts print unchanged.
            return times >= 10000 ? times / 10000 + "." + times % 10000 / 1000 + "万" : "" + times;
        }

        public String getId() { return id; }
        public void setId(String id) { this.id = id; }
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public int getType() { return type; }
        public int getContent_type() { return content_type; }
        public String getDesc() { return desc; }
        public int getDuration() { return duration; }
        public int getScore() { return score; }
        public String getSeries_id() { return series_id; }
        public int getSeries_total() { return series_total; }
        public String getCurrent_idx() { return current_idx; }
        public int getIs_hide() { return is_hide; }
        public int getIs_purchased() { return is_purchased; }
        public int getLink_type() { return link_type; }
        public void setLink_type(int link_type) { this.link_type = link_type; }
        public String getSource() { return source; }
        public void setSource(String source) { this.source = source; }
        public String getTag() { return tag; }
        public void setTag(String tag) { this.tag = tag; }
        public PosterList getPoster_list() { return poster_list; }
        public List<PFinfo> getPf_info() { return pf_info; }
    }
}
