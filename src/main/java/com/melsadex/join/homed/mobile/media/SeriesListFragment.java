/*
 * Lists the episodes of a series from a serialized SeriesInfoListObject in the arguments,
 * highlights the episode whose id matches "video_id", and starts playback of any other episode
 * when it is tapped. initViews reads type, video_id and seriesData from the arguments, then
 * initData attaches the adapter only when seriesData was present; otherwise the list stays empty.
 * The click handler also reads "series_id" from the same arguments.
 */
package com.melsadex.join.homed.mobile.media;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melsadex.join.homed.data.ImageLoader;
import cn.melsadex.android.widget.BaseListAdapter;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.font.IconFontUtils;
import com.melsadex.join.homed.entity.SeriesInfoListObject;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.base.BaseToolBarFragment;
import com.melsadex.join.homed.mobile.dispatch.ProgramLauncher;

import java.util.List;

public class SeriesListFragment extends BaseToolBarFragment {

    public static String TAG = "SeriesListFragment";
    ListView listView ;
    /**
     * Passed unchanged to ProgramLauncher when an episode is started.
     */
    int type ;
    /**
     * Id of the episode now playing; its row is highlighted and ignores taps.
     */
    String selectedVideoId ;
    SeriesInfoListObject seriesInfo;

    public static SeriesListFragment newInstance(Bundle bundle){
        SeriesListFragment seriesListFragment = new SeriesListFragment() ;
        seriesListFragment.setArguments(bundle);
        return seriesListFragment ;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        setTitleText("往期节目");
        listView = (ListView) mRootView.findViewById(R.id.listview) ;
        if (seriesInfo != null){
            listView.setAdapter(new SeriesListAdapter(getActivity(),seriesInfo.getVideo_list()));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_series_list;
    }

    @Override
    protected void initViews() {
        super.initViews();
        type = getArguments().getInt("type") ;
        selectedVideoId = getArguments().getString("video_id") ;
        seriesInfo = (SeriesInfoListObject) getArguments().getSerializable("seriesData");
    }
    class SeriesListAdapter extends BaseListAdapter<SeriesInfoListObject.SeriesInfoListItem>
    {

        public SeriesListAdapter(Context context,List<SeriesInfoListObject.SeriesInfoListItem> seriesInfoListItems)
        {
            super(context, 0, seriesInfoListItems);
        }

        /**
         * Rows are recycled, so every text, colour and image below is set on every call; without
         * that, a reused row would keep the previous episode's highlight or poster.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            if (convertView == null){
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_serieslist, parent, false);
            }
            final SeriesInfoListObject.SeriesInfoListItem item = (SeriesInfoListObject.SeriesInfoListItem) getItem(position);
            ImageView poster = (ImageView) convertView.findViewById(R.id.poster);
            TextView epizode = (TextView) convertView.findViewById(R.id.epizode);
            TextView score = (TextView) convertView.findViewById(R.id.score);
            TextView play_times = (TextView) convertView.findViewById(R.id.play_times);
            TextView play_icon = (TextView) convertView.findViewById(R.id.play_icon);
            TextView des = (TextView) convertView.findViewById(R.id.des);
            score.setText(item.getVideo_name());
            IconFontUtils.setIconFont(play_icon);
            // Falls back to the episode name when it has no description.
            des.setText(TextUtils.isEmpty(item.getVideo_desc()) ? item.getVideo_name(): item.getVideo_desc());
            epizode.setText("第"+ item.getShowEvent_idx() + "期");
            // The selected state and theme colour mark the current episode. getVideo_id() is
            // called on every item, so each item needs a non-null id.
            des.setSelected(item.getVideo_id().equals(selectedVideoId));
            epizode.setSelected(item.getVideo_id().equals(selectedVideoId));
            if (item.getVideo_id().equals(selectedVideoId)){
                des.setTextColor(getResources().getColor(AppConfig.themeColor));
                epizode.setTextColor(getResources().getColor(AppConfig.themeColor));
            }else{
                des.setTextColor(getResources().getColor(R.color.color_6));
                epizode.setTextColor(getResources().getColor(R.color.white));
            }

            // Uses the episode's own poster URL first, then the series-level URL looked up by
            // video id. If neither exists, the image is cleared so a recycled row shows no stale
            // poster.
            if (item.getVideo_poster_list() != null && !TextUtils.isEmpty(item.getVideo_poster_list().getPostUrl())){
                ImageLoader.get(poster.getContext())
                        .loadImage(item.getVideo_poster_list().getPostUrl(), poster);
            }else if (!TextUtils.isEmpty(seriesInfo.getPostUrl(item.getVideo_id()))){
                ImageLoader.get(poster.getContext())
                        .loadImage(seriesInfo.getPostUrl(item.getVideo_id()), poster);
            }else {
                poster.setImageDrawable(null);
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the episode already playing does nothing.
                    if (item.getVideo_id().equals(selectedVideoId))
                        return ;

                    // Launches the tapped episode with the series id from the arguments and action
                    // parameter 19.
                    ProgramLauncher.builder(getAdapterContext(),type,item.getVideo_id())
                                .setSeriesId(getArguments().getString("series_id"))
                            .setActionParam(19L)
                                .build()
                                .start();
                }
            });
            return convertView;
        }
    }

}
