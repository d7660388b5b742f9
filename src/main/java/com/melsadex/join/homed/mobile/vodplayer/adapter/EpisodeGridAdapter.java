package com.melsadex.join.homed.mobile.vodplayer.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.melsadex.android.widget.BucketListAdapter;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.entity.SeriesInfoListObject;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.widget.AdapterItemClickListener;

import java.util.List;

/**
 * A series' episodes as list rows of five numbered cells; the playing episode (programId) is
 * drawn in the theme colour. A tap on a cell reports the episode's index in the list, and
 * getItem gives the episode at that index.
 */
public class EpisodeGridAdapter extends BucketListAdapter<SeriesInfoListObject.SeriesInfoListItem> {

    public static final int COLUMNS = 5;

    private final String programId;
    private AdapterItemClickListener listener;

    public EpisodeGridAdapter(Activity context, String programId, List<SeriesInfoListObject.SeriesInfoListItem> episodes) {
        super(context, COLUMNS);
        this.programId = programId;
        setElements(episodes);
    }

    public void setOnItemClickListener(AdapterItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * The episode at an index of the whole list (not the first one of a row).
     */
    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    protected View getItemView(View convertView, final int position, SeriesInfoListObject.SeriesInfoListItem item, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.vad_episode_cell, parent, false));
        bindEpisode(view, item, programId);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(EpisodeGridAdapter.this, v, position);
                }
            }
        });
        return view;
    }

    /**
     * The episode number, in the theme colour for the playing episode.
     */
    static void bindEpisode(TextView view, SeriesInfoListObject.SeriesInfoListItem item, String programId) {
        view.setText(item.getShowEvent_idx());
        view.setTextColor(item.getVideo_id().equals(programId)
                ? view.getResources().getColor(AppConfig.themeColor) : Color.DKGRAY);
    }
}
