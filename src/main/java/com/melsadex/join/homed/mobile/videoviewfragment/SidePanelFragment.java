package com.melsadex.join.homed.mobile.videoviewfragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Base of the panels that the full-screen players open over the video: a dialog without title
 * that stands on the right two fifths of the screen, full height.
 */
abstract class SidePanelFragment extends DialogFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, 0);
	}

	@Override
	public void onStart() {
		super.onStart();
		placeAtRight(this);
	}

	/** Puts a shown dialog on the right two fifths of the screen, full height. */
	static void placeAtRight(DialogFragment fragment) {
		Window window = fragment.getDialog().getWindow();
		if (window == null)
			return;
		// The layout's own background shows through.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		DisplayMetrics metrics = fragment.getResources().getDisplayMetrics();
		WindowManager.LayoutParams params = window.getAttributes();
		params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
		params.width = metrics.widthPixels * 2 / 5;
		params.height = ViewGroup.LayoutParams.MATCH_PARENT;
		window.setAttributes(params);
	}
}
