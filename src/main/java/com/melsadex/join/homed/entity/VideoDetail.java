/*
 * Holds one video's details as parsed from a server answer, with snake_case fields that match the
 * answer's keys. Besides plain getters, it picks a play URL by position and reads a missing index
 * as "0". The praise record is the one field with a setter, so it is the only value that can
 * change after parsing.
 */
package com.melsadex.join.homed.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** A video on demand (also an ad video): play URLs, token, purchase, trial and praise state. */
public class VideoDetail extends BaseResponse {
    private String video_id;
    private String video_name;
    private String video_idx;
    private String series_id;
    private String desc;
    /**
     * abstract is a Java keyword, so the key is mapped onto a differently named field.
     */
    @SerializedName("abstract")
    private String abstract_Introduction;
    private int duration;
    private int times;
    private int video_source;
    private long off_time;
    private int free_trial_time;
    private PosterList poster_list;
    private List<String> demand_url;
    private List<String> rate_list;
    private String play_token;
    private String iframe_url;
    private int is_purchased;
    private int ad_needed;
    private int is_favourite;
    private int praise_num;
    private int my_praise_record;
    /** "\"markers\":[...]": the mark list after a 9-character key, as the players parse it. */
    private String mark_info;

    /**
     * Falls back to the first URL when the position is past the end. With three URLs, position 5
     * gives index 0 and position 1 gives index 1. A null or empty list gives null.
     */
    public String getDemandUrlByPosition(int position) {
        if (demand_url == null || demand_url.isEmpty()) return null;
        return demand_url.get(position < demand_url.size() ? position : 0);
    }

    public String getVideo_name() { return video_name; }
    /**
     * A missing index reads as "0", so this getter never returns null.
     */
    public String getVideo_idx() { return video_idx == null ? "0" : video_idx; }
    public String getSeries_id() { return series_id; }
    public String getDesc() { return desc; }
    public String getAbstract_Introduction() { return abstract_Introduction; }
    public int getDuration() { return duration; }
    public int getTimes() { return times; }
    public int getVideo_source() { return video_source; }
    public long getOff_time() { return off_time; }
    public int getFree_trial_time() { return free_trial_time; }
    public PosterList getPoster_list() { return poster_list; }
    public List<String> getDemand_url() { return demand_url; }
    public List<String> getRate_list() { return rate_list; }
    public String getPlay_token() { return play_token; }
    public String getIframe_url() { return iframe_url; }
    public int getIs_purchased() { return is_purchased; }
    public int getAd_needed() { return ad_needed; }
    public int getIs_favourite() { return is_favourite; }
    public int getPraise_num() { return praise_num; }
    public int getMy_praise_record() { return my_praise_record; }
    public void setMy_praise_record(int my_praise_record) { this.my_praise_record = my_praise_record; }
    public String getMark_info() { return mark_info; }
}
