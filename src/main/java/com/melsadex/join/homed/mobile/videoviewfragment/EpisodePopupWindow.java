package com.melsadex.join.homed.mobile.videoviewfragment;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.melsadex.join.homed.entity.SeriesInfoListObject;
import com.melsadex.join.homed.mobile.R;

import java.util.List;

/**
 * Every episode of a series in a popup that the portrait players open below the video and that
 * fills the screen under it. The playing episode is checked; a tap hands its position to the
 * listener and closes the popup, and so does the close button.
 */
public class EpisodePopupWindow extends PopupWindow {

	public interface OnEpisodeSelectedListener {
		void onEpisodeSelected(int position);
	}

	public EpisodePopupWindow(Context context, List<SeriesInfoListObject.SeriesInfoListItem> episodes, String programId,
			final OnEpisodeSelectedListener listener) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.vvf_episode_popup, null);
		GridView gridView = (GridView) view.findViewById(R.id.vvf_episode_grid);
		gridView.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
		gridView.setAdapter(new ArrayAdapter<>(context, R.layout.vvf_item_check, TVShowFragment.episodeNames(episodes)));
		int current = TVShowFragment.indexOf(episodes, programId);
		if (current >= 0) {
			gridView.setItemChecked(current, true);
			gridView.setSelection(current);
		}
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				dismiss();
				listener.onEpisodeSelected(position);
			}
		});
		view.findViewById(R.id.vvf_episode_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.vvf_popup_bg)));
		setFocusable(true);
		setOutsideTouchable(true);
	}

	/** Takes the height from the anchor's bottom to the bottom of the screen. */
	@Override
	public void showAsDropDown(View anchor) {
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		setHeight(anchor.getResources().getDisplayMetrics().heightPixels - location[1] - anchor.getHeight());
		super.showAsDropDown(anchor);
	}
}
