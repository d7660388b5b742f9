package com.melsadex.join.mediaplayer;

/**
 * The controls shown over a VideoSurface. The surface hands its player on with setMediaPlayer,
 * enables the controls once the media is prepared, and passes on the player's info and
 * buffering events.
 */
public interface MediaControllerCallback {

    void setMediaPlayer(MediaPlayerControl player);

    void setEnabled(boolean enabled);

    void show();

    void show(int timeout);

    void hide();

    boolean isShowing();

    /**
     * An info event of the player, e.g. MediaPlayer.MEDIA_INFO_BUFFERING_START.
     */
    void onInfo(int what, int extra);

    void onBufferingUpdate(int percent);
}
