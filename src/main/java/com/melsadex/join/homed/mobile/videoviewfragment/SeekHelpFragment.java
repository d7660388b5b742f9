package com.melsadex.join.homed.mobile.videoviewfragment;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.melsadex.join.homed.mobile.R;

/**
 * The gesture guide that the players show over the whole screen the first time they go full
 * screen: how swiping seeks and sets volume and brightness. A tap anywhere closes it; the close
 * listener hears of every closing (tap or back key).
 */
public class SeekHelpFragment extends DialogFragment {

	public interface OnCloseListener {
		void onClose();
	}

	private OnCloseListener onCloseListener;

	public void setOnCloseListener(OnCloseListener listener) {
		this.onCloseListener = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.vvf_seek_help, container, false);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		Window window = getDialog().getWindow();
		if (window != null) {
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (onCloseListener != null)
			onCloseListener.onClose();
	}
}
