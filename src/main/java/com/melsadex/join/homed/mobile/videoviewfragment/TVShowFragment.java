package com.melsadex.join.homed.mobile.videoviewfragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.melsadex.join.homed.entity.SeriesInfoListObject;
import com.melsadex.join.homed.mobile.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The episode chooser of the full-screen players: the series' episodes by their numbers, the
 * playing one checked. A tap hands the episode's name, video id, poster and index to the listener
 * and closes the panel.
 */
public class TVShowFragment extends SidePanelFragment {

	public interface OnEpisodeSelectListener {
		void onEpisodeSelect(String name, String videoId, String posterUrl, int index);
	}

	private String programId;
	private SeriesInfoListObject seriesInfo;
	private OnEpisodeSelectListener onEpisodeSelectListener;

	public static TVShowFragment newInstance(String programId, SeriesInfoListObject seriesInfo) {
		TVShowFragment fragment = new TVShowFragment();
		fragment.programId = programId;
		fragment.seriesInfo = seriesInfo;
		return fragment;
	}

	public void setOnEpisodeSelectListener(OnEpisodeSelectListener listener) {
		this.onEpisodeSelectListener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.vvf_tv_show, container, false);
		// A panel that the system made again has no series: it shows no episodes.
		final List<SeriesInfoListObject.SeriesInfoListItem> episodes = seriesInfo != null ? seriesInfo.getVideo_list()
				: new ArrayList<SeriesInfoListObject.SeriesInfoListItem>();
		GridView gridView = (GridView) view.findViewById(R.id.vvf_episode_grid);
		gridView.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
		gridView.setAdapter(new ArrayAdapter<>(inflater.getContext(), R.layout.vvf_item_check, episodeNames(episodes)));
		int current = indexOf(episodes, programId);
		if (current >= 0)
			gridView.setItemChecked(current, true);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				SeriesInfoListObject.SeriesInfoListItem item = episodes.get(position);
				dismiss();
				if (onEpisodeSelectListener != null)
					onEpisodeSelectListener.onEpisodeSelect(item.getVideo_name(), item.getVideo_id(),
							item.getVideo_poster_list() == null ? "" : item.getVideo_poster_list().getPostUrl(), position);
			}
		});
		return view;
	}

	/** The labels of the episodes in the grids of this package: the number, or the date of a dated one. */
	static List<String> episodeNames(List<SeriesInfoListObject.SeriesInfoListItem> episodes) {
		List<String> names = new ArrayList<>();
		for (SeriesInfoListObject.SeriesInfoListItem item : episodes) {
			names.add(item.getShowEvent_idx());
		}
		return names;
	}

	/** The position of the episode with this video id, or -1. */
	static int indexOf(List<SeriesInfoListObject.SeriesInfoListItem> episodes, String videoId) {
		for (int i = 0; i < episodes.size(); i++) {
			if (episodes.get(i).getVideo_id().equals(videoId))
				return i;
		}
		return -1;
	}
}
