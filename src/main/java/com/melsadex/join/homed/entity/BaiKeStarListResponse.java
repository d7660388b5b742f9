package com.melsadex.join.homed.entity;

import java.util.List;

/** Stars related to a star or to a program. */
public class BaiKeStarListResponse extends BaseResponse {
    public int total;
    public List<StarInfo> list;

    public static class StarInfo {
        public String subLemmaId;
        public String name;
        public PosterList posterList;

        public String getPosterUrl() {
            return posterList == null ? "" : posterList.getPostUrl();
        }
    }
}
