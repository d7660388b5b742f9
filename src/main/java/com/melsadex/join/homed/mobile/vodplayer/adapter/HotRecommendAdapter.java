package com.melsadex.join.homed.mobile.vodplayer.adapter;

import android.content.Context;

import com.melsadex.join.homed.entity.RecommendData;
import com.melsadex.join.homed.mobile.R;

import java.util.List;

/**
 * The hot recommendations of a music program: the same items as RecommendAdapter, as grid cells
 * with the poster above the name.
 */
public class HotRecommendAdapter extends RecommendAdapter {

    public HotRecommendAdapter(Context context, List<RecommendData.RecommendInfo> items) {
        super(context, items);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.vad_recommend_cell;
    }
}
