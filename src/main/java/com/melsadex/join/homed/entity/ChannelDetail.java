/*
 * Holds a live channel's details as read-only fields, with two helpers that pick a play address
 * from the URL lists. getUrlByScheme chooses a live address by its scheme prefix, and
 * getTstvUrlByPosition picks a timeshift address by index. Both fall back to the first entry, and
 * both return null when their list is missing or empty. Apart from the public trial_short field,
 * the praise record is the only value that can be changed after loading, through its setter.
 */
package com.melsadex.join.homed.entity;

import java.util.List;

/** A live channel: play URLs (live and timeshift), play token, purchase and praise state. */
public class ChannelDetail extends BaseResponse {
    private String chnl_id;
    private String chnl_name;
    private int chnl_num;
    private String desc;
    private String label;
    private PosterList poster_list;
    private List<String> livetv_url;
    private List<String> tstv_url;
    private List<String> rate_list;
    private String play_token;
    private int is_tstv;
    private int is_lock;
    private int is_hide;
    private int is_purchased;
    public int trial_short;
    private int is_favorite;
    private int praise_num;
    private int degrade_num;
    private int my_praise_record;

    /** The first live URL whose scheme is the given one ("http"), else the first. */
    public String getUrlByScheme(String scheme) {
        if (livetv_url == null || livetv_url.isEmpty()) return null;
        for (String url : livetv_url) {
            // Adding the colon keeps "http" from matching an "https:" address, which startsWith
            // alone would also accept.
            if (url.startsWith(scheme + ":")) return url;
        }
        return livetv_url.get(0);
    }

    /**
     * An index past the end falls back to element 0, so position 3 on a two-element list gives
     * element 0; the position must not be negative, since only the upper bound is checked before
     * get.
     */
    public String getTstvUrlByPosition(int position) {
        if (tstv_url == null || tstv_url.isEmpty()) return null;
        return tstv_url.get(position < tstv_url.size() ? position : 0);
    }

    public String getChnl_name() { return chnl_name; }
    public int getChnl_num() { return chnl_num; }
    public String getDesc() { return desc; }
    public String getLabel() { return label; }
    public PosterList getPoster_list() { return poster_list; }
    public List<String> getLivetv_url() { return livetv_url; }
    public List<String> getTstv_url() { return tstv_url; }
    public List<String> getRate_list() { return rate_list; }
    public String getPlay_token() { return play_token; }
    public int getIs_tstv() { return is_tstv; }
    public int getIs_lock() { return is_lock; }
    public int getIs_hide() { return is_hide; }
    public int getIs_purchased() { return is_purchased; }
    public int getIs_favorite() { return is_favorite; }
    public int getPraise_num() { return praise_num; }
    public int getDegrade_num() { return degrade_num; }
    public int getMy_praise_record() { return my_praise_record; }
    public void setMy_praise_record(int my_praise_record) { this.my_praise_record = my_praise_record; }
}
