package com.melsadex.join.homed.mobile.widget;

/**
 * Told by the media controllers about a drag on the seek bar: its start, each new position (with
 * the x of the thumb in window coordinates, for a preview shown above it) and its end.
 */
public interface SeekControlListener {
    void onSeekStart();

    void onSeekPreview(int x, long position);

    void onSeekEnd();
}
