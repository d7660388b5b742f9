/*
 * Holds a subject's programs as public fields. Each item formats its event and current indexes
 * through EventDetail.showIdx, so an index of eight or more characters reads as yyyy-MM-dd and
 * shorter ones drop their leading zeros.
 */
package com.melsadex.join.homed.entity;

import java.util.List;

/** The programs of a subject. */
public class SubjectListObject extends BaseResponse {
    public int total;
    public List<SubjectItem> list;

    public static class SubjectItem {
        public String id;
        public String name;
        public int type;
        public int content_type;
        public String series_id;
        public int series_total;
        public String current_idx;
        public String event_idx;
        public int duration;
        public int score;
        public int times;
        public int is_purchased;
        public String provider_id;
        public String tag;
        public PosterList poster_list;

        public String getShowEvent_idx() { return EventDetail.showIdx(event_idx); }
        public String getShowCurrent_idx() { return EventDetail.showIdx(current_idx); }
    }
}
