package com.melsadex.join.homed.entity;

import java.util.List;

/** The top (banner) recommendations of the home page. */
public class RecommendTopData extends BaseResponse {
    private List<RecommendData.RecommendInfo> list;

    public List<RecommendData.RecommendInfo> getRecommendInfoList() {
        return list;
    }
}
