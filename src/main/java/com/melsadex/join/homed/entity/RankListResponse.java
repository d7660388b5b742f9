package com.melsadex.join.homed.entity;

import java.util.List;

/** A ranking (most searched / watched programs) of a type, best first. */
public class RankListResponse extends BaseResponse {
    public List<RankListItem> list;

    public static class RankListItem {
        public String id;
        public String name;
        public int type;
    }
}
