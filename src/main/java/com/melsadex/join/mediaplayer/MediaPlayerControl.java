package com.melsadex.join.mediaplayer;

/**
 * The playback controls that a media controller drives. Times are in milliseconds.
 */
public interface MediaPlayerControl {

    void start();

    void pause();

    boolean isPlaying();

    long getDuration();

    int getCurrentPosition();

    void seekTo(long ms);

    /**
     * How much of the media has been buffered, in percent.
     */
    int getBufferPercentage();
}
