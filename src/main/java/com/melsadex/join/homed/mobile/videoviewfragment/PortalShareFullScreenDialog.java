package com.melsadex.join.homed.mobile.videoviewfragment;

/**
 * The share panel of the full-screen players: PortalShareDialog standing on the right of the
 * video instead of at the bottom.
 */
public class PortalShareFullScreenDialog extends PortalShareDialog {

	public static PortalShareFullScreenDialog newInstance(String desc, String posterUrl, String id, String name, String bigPosterUrl, int type) {
		return withArguments(new PortalShareFullScreenDialog(), desc, posterUrl, id, name, bigPosterUrl, type);
	}

	@Override
	public void onStart() {
		super.onStart();
		SidePanelFragment.placeAtRight(this);
	}
}
