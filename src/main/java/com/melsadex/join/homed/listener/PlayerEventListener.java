package com.melsadex.join.homed.listener;

/**
 * What a player's control overlay tells the screen that hosts it.
 */
public interface PlayerEventListener {
    /** The program being played changed. */
    void onPlayChanged();

    /** Playback must be loaded again (e.g. the live event ended); isOnline: the stream is still on air. */
    void onReload(boolean isOnline);

    /** Back was pressed in fullscreen. */
    void onExitFullscreen();

    /** Buffering started or ended. */
    void onLoadingChanged();
}
