/*
 * Builds the end-of-program panel from fields set in newInstance instead of arguments, so a panel
 * the system makes again holds neither the program id nor the series. onCreateView fills the
 * episode grid with TVShowFragment's label and index helpers, then asks ApiClient for
 * recommendations and fills the list when the answer arrives. Both taps dismiss first and then
 * reach the listener, which must be set through setOnItemSelectListener beforehand to be heard.
 */
package com.melsadex.join.homed.mobile.videoviewfragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListView;

import com.melsadex.join.homed.data.ApiClient;
import com.melsadex.join.homed.entity.RecommendData;
import com.melsadex.join.homed.entity.SeriesInfoListObject;
import com.melsadex.join.homed.listener.api.ApiCallback;
import com.melsadex.join.homed.mobile.R;

import java.util.ArrayList;
import java.util.List;

/**
 * What to watch next, shown by the full-screen players when a program has played to its end: the
 * episodes of its series (when it has more than one) and the programs the server recommends for
 * it. A tap hands the episode or the recommendation to the listener and closes the panel.
 */
public class RecomendFragment extends SidePanelFragment {

	public interface OnItemSelectListener {
		void onRecommendSelect(RecommendData.RecommendInfo info);

		void onSeriesItemSelect(SeriesInfoListObject.SeriesInfoListItem item);
	}

	/**
	 * The count of recommendations asked of the server; the list shows however many come back.
	 */
	private static final int RECOMMEND_NUM = 6;

	private String programId;
	private SeriesInfoListObject seriesInfo;
	private OnItemSelectListener onItemSelectListener;
	/**
	 * Filled in the order of the server's first list, the same order as the names handed to the
	 * list adapter, so a row position indexes it directly.
	 */
	private final List<RecommendData.RecommendInfo> recommends = new ArrayList<>();

	public static RecomendFragment newInstance(String programId, SeriesInfoListObject seriesInfo) {
		RecomendFragment fragment = new RecomendFragment();
		fragment.programId = programId;
		fragment.seriesInfo = seriesInfo;
		return fragment;
	}

	public void setOnItemSelectListener(OnItemSelectListener listener) {
		this.onItemSelectListener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.vvf_recommend, container, false);
		GridView episodeGrid = (GridView) view.findViewById(R.id.vvf_recommend_episodes);
		// The grid needs two or more episodes; a one-episode series, or a null series from a
		// recreated panel, hides the grid and its title.
		if (seriesInfo != null && seriesInfo.getVideo_list() != null && seriesInfo.getVideo_list().size() > 1) {
			final List<SeriesInfoListObject.SeriesInfoListItem> episodes = seriesInfo.getVideo_list();
			episodeGrid.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
			episodeGrid.setAdapter(new ArrayAdapter<>(inflater.getContext(), R.layout.vvf_item_check, TVShowFragment.episodeNames(episodes)));
			// Gives -1 when programId is not among the episodes, and then no cell is checked.
			int current = TVShowFragment.indexOf(episodes, programId);
			if (current >= 0)
				episodeGrid.setItemChecked(current, true);
			episodeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
					dismiss();
					if (onItemSelectListener != null)
						onItemSelectListener.onSeriesItemSelect(episodes.get(position));
				}
			});
		} else {
			view.findViewById(R.id.vvf_recommend_episode_title).setVisibility(View.GONE);
			episodeGrid.setVisibility(View.GONE);
		}

		final ListView recommendList = (ListView) view.findViewById(R.id.vvf_recommend_list);
		recommendList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				dismiss();
				if (onItemSelectListener != null)
					onItemSelectListener.onRecommendSelect(recommends.get(position));
			}
		});
		ApiClient.getInstance().getRecommend(programId, RECOMMEND_NUM, "1", new ApiCallback<RecommendData>(RecommendData.class) {
			@Override
			public void onSuccess(RecommendData result) {
				// Drops the reply once the fragment is no longer added, since getContext would
				// then be null, and also on a nonzero ret or an absent first list; the
				// recommendation list then stays empty.
				if (!isAdded() || result.getRet() != 0 || result.getListByIndex(0) == null)
					return;
				List<String> names = new ArrayList<>();
				for (RecommendData.RecommendInfo info : result.getListByIndex(0)) {
					recommends.add(info);
					names.add(info.getName());
				}
				// Rows carry only names; a tap maps its position back to the RecommendInfo kept in
				// recommends.
				recommendList.setAdapter(new ArrayAdapter<>(getContext(), R.layout.vvf_item_check, names));
			}
		});
		return view;
	}
}
