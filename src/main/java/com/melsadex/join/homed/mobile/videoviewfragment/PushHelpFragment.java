package com.melsadex.join.homed.mobile.videoviewfragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melsadex.join.homed.mobile.R;

/**
 * Opened by the full-screen players when the user asks to push to the TV and no set-top box is
 * bound: tells how to bind one (the multi-screen help). The close button closes it.
 */
public class PushHelpFragment extends SidePanelFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.vvf_push_help, container, false);
		view.findViewById(R.id.vvf_push_help_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		return view;
	}
}
