package com.melsadex.join.homed.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** A broadcast event (a program of a channel's EPG) that can be watched back. */
public class EventDetail extends BaseResponse {
    private String event_id;
    public String chnl_id;
    private String event_name;
    private String event_idx;
    private String series_id;
    private String desc;
    /**
     * The response key is "abstract", a Java keyword, so the annotation maps it onto a field with
     * a legal name.
     */
    @SerializedName("abstract")
    private String abstract_Introduction;
    private long start_time;
    private long end_time;
    private long off_time;
    private int times;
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

    /** An index of eight or more characters is a date (yyyyMMdd...): shown as yyyy-MM-dd. */
    static String showIdx(String idx) {
        if (idx == null) return "";
        // For example, "12345678" becomes "1234-56-78"; any characters after the eighth are
        // dropped.
        if (idx.length() >= 8) return idx.substring(0, 4) + "-" + idx.substring(4, 6) + "-" + idx.substring(6, 8);
        // Shorter indexes lose their leading zeros, but the lookahead keeps the last character, so
        // "007" gives "7" and "000" gives "0".
        return idx.replaceFirst("^0+(?=.)", "");
    }

    /**
     * An index past the end falls back to element 0; a null or empty list gives null.
     */
    public String getDemandUrlByPosition(int position) {
        if (demand_url == null || demand_url.isEmpty()) return null;
        return demand_url.get(position < demand_url.size() ? position : 0);
    }

    public String getPlayShowEvent_idx() { return showIdx(event_idx); }
    public String getEvent_id() { return event_id; }
    public String getEvent_name() { return event_name; }
    public String getEvent_idx() { return event_idx == null ? "" : event_idx; }
    public String getSeries_id() { return series_id; }
    public String getDesc() { return desc; }
    public String getAbstract_Introduction() { return abstract_Introduction; }
    public long getStart_time() { return start_time; }
    public long getEnd_time() { return end_time; }
    public long getOff_time() { return off_time; }
    public int getTimes() { return times; }
    public PosterList getPoster_list() { return poster_list; }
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
