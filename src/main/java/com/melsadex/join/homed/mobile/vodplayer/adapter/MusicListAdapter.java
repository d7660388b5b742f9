package com.melsadex.join.homed.mobile.vodplayer.adapter;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.data.ImageLoader;
import com.melsadex.join.homed.entity.SeriesInfoListObject;
import com.melsadex.join.homed.mobile.R;

import java.util.List;

/**
 * The tracks of a music series as a strip of cards for a RecyclerView: poster and name, the name
 * of the playing track (programId) in the theme colour. Clicks as in EpisodeListAdapter.
 */
public class MusicListAdapter extends EpisodeListAdapter {

    public MusicListAdapter(String programId, List<SeriesInfoListObject.SeriesInfoListItem> tracks) {
        super(programId, tracks);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.vad_music_item;
    }

    @Override
    protected void bind(View view, SeriesInfoListObject.SeriesInfoListItem track) {
        TextView name = (TextView) view.findViewById(R.id.vad_name);
        name.setText(track.getVideo_name());
        name.setTextColor(track.getVideo_id().equals(programId)
                ? view.getResources().getColor(AppConfig.themeColor) : Color.DKGRAY);
        ImageLoader.load(track.getVideo_poster_list() == null ? "" : track.getVideo_poster_list().getPostUrl(),
                (ImageView) view.findViewById(R.id.vad_poster));
    }
}
