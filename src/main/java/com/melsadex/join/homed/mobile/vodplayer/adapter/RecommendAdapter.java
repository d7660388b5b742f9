/*
 * Binds recommendation items to rows that show a poster and name. It is also the ListCallback for
 * loading recommendations: onResult replaces the rows with a loaded list through setItems. getView
 * inflates getLayoutId, which HotRecommendAdapter overrides to turn the rows into grid cells.
 */
package com.melsadex.join.homed.mobile.vodplayer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melsadex.android.widget.BaseListAdapter;
import cn.melsadex.android.widget.ListCallback;

import com.melsadex.join.homed.data.ImageLoader;
import com.melsadex.join.homed.entity.RecommendData;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.widget.AdapterItemClickListener;

import java.util.List;

/**
 * Recommendations under a player, one row each: poster and name. A loaded list replaces the rows;
 * a tap on a row reports its position to the item click listener.
 */
public class RecommendAdapter extends BaseListAdapter<RecommendData.RecommendInfo>
        implements ListCallback<RecommendData.RecommendInfo> {

    private AdapterItemClickListener listener;

    public RecommendAdapter(Context context, List<RecommendData.RecommendInfo> items) {
        super(context, 0, items);
    }

    public void setOnItemClickListener(AdapterItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Thin public wrapper over the base class's getItem.
     */
    public RecommendData.RecommendInfo getRecommend(int position) {
        return getItem(position);
    }

    @Override
    public void onResult(List<RecommendData.RecommendInfo> list) {
        setItems(list);
    }

    /**
     * Hook overridden by HotRecommendAdapter; the layout must contain vad_name and vad_poster.
     */
    protected int getLayoutId() {
        return R.layout.vad_recommend_row;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is, so every field below is set again on each call.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(getLayoutId(), parent, false);
        }
        RecommendData.RecommendInfo item = getItem(position);
        ((TextView) convertView.findViewById(R.id.vad_name)).setText(item.getName());
        // A missing poster list passes an empty address instead of calling getPostUrl on null.
        ImageLoader.load(item.getPoster_list() == null ? "" : item.getPoster_list().getPostUrl(),
                (ImageView) convertView.findViewById(R.id.vad_poster));
        // The listener is replaced on every call because a recycled row may have shown another
        // position; the final position is captured in the click.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(RecommendAdapter.this, v, position);
                }
            }
        });
        return convertView;
    }
}
