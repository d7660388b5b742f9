package com.melsadex.join.homed.widget.orientation;

/**
 * Told by CommentDialog when the device is turned to another orientation.
 */
public interface OrientationCallback {
    void onPortrait();

    void onLandscape();

    void onReverseLandscape();

    default void onReversePortrait() {
    }

    /** The device lies flat or is moving too much to tell. */
    default void onUndetermined() {
    }
}
