package com.melsadex.join.homed.entity;

import java.util.List;

/** Programs recommended under a type, one list per row of the page. */
public class RecommendResponse extends BaseResponse {
    private List<RecommendList> list;

    public List<RecommendList> getRecommendList() {
        return list;
    }

    public List<ProgramListObject.ProgramListItem> getListByIndex(int index) {
        return list == null || index >= list.size() ? null : list.get(index).recommend_list;
    }

    public static class RecommendList {
        public List<ProgramListObject.ProgramListItem> recommend_list;
    }
}
