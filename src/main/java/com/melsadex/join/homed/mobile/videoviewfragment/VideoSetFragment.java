package com.melsadex.join.homed.mobile.videoviewfragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.data.PrefsManager;
import com.melsadex.join.homed.mobile.R;

/**
 * The play settings of the full-screen players: whether the next episode or recommendation plays
 * by itself at the end ("auto_play_recommend", on by default), which the players read when a
 * program ends.
 */
public class VideoSetFragment extends SidePanelFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.vvf_video_set, container, false);
		final PrefsManager prefs = PrefsManager.getInstance(inflater.getContext(), AppConfig.prefsName);
		CheckBox autoPlay = (CheckBox) view.findViewById(R.id.vvf_auto_play);
		autoPlay.setChecked(prefs.getBoolean("auto_play_recommend", true));
		autoPlay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				prefs.putBoolean("auto_play_recommend", isChecked).commit();
			}
		});
		return view;
	}
}
