/*
 * Holds a series' details and its episode list. getPostUrl looks up one episode's poster by video
 * id, and each episode formats its index through EventDetail.showIdx. getShowTimes shortens the
 * view count in the same ten-thousand units as the program item.
 */
package com.melsadex.join.homed.entity;

import android.text.TextUtils;

import java.util.List;

/** A series and its episodes (video_list, paged). */
public class SeriesInfoListObject extends BaseResponse {
    private String series_id;
    private String series_name;
    public int content_type;
    public String starId;
    private String actors;
    private String director;
    private String country;
    private String languages;
    private int series_num;
    private int times;
    private int is_favourite;
    private String last_viewed_idx;
    private List<SeriesInfoListItem> video_list;

    /** The poster of an episode, by its video id; "" when it has none. */
    public String getPostUrl(String videoId) {
        if (video_list != null) {
            for (SeriesInfoListItem item : video_list) {
                // TextUtils.equals treats two nulls as equal, so a null videoId matches an episode
                // with a null id. A match without a poster is skipped and the search goes on. The
                // first match with a poster wins, and its 246x138 poster is returned, or its first
                // poster when that size is absent.
                if (TextUtils.equals(item.video_id, videoId) && item.video_poster_list != null) return item.video_poster_list.getPostUrl();
            }
        }
        return "";
    }

    public String getActors() { return actors; }
    public String getDirector() { return director; }
    public String getCountry() { return country; }
    public String getLanguages() { return languages; }
    public int getSeries_num() { return series_num; }
    /**
     * For example, 25000 gives 2 and 5000/1000 = 5, so "2.5万"; 9999 stays "9999".
     */
    public String getShowTimes() { return times >= 10000 ? times / 10000 + "." + times % 10000 / 1000 + "万" : "" + times; }
    public int getIs_favourite() { return is_favourite; }
    public String getLast_viewed_idx() { return last_viewed_idx; }
    public List<SeriesInfoListItem> getVideo_list() { return video_list; }

    public static class SeriesInfoListItem {
        private String video_id;
        private String video_name;
        private String video_desc;
        private String series_idx;
        private PosterList video_poster_list;

        public String getVideo_id() { return video_id; }
        public String getVideo_name() { return video_name; }
        public String getVideo_desc() { return video_desc; }
        public String getSeries_idx() { return series_idx == null ? "" : series_idx; }
        /**
         * Both show-index getters return the same formatted value of series_idx.
         */
        public String getShowEvent_idx() { return EventDetail.showIdx(series_idx); }
        public String getPlayShowEvent_idx() { return EventDetail.showIdx(series_idx); }
        public PosterList getVideo_poster_list() { return video_poster_list; }
    }
}
