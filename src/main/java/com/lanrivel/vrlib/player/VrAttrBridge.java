/*
 * Exposes the video view's VR library and player through IVrAttrCallBack, so callers can read and
 * switch the projection, display and interactive modes and anti-distortion, and can pause or
 * resume playback. When vrLibrary is null, the mode getters return -1 and the setters return
 * false. Status reads come straight from the view's videoStatus and fullScreenStatus fields.
 */
package com.lanrivel.vrlib.player;

import android.app.Activity;

final class VrAttrBridge implements IVrAttrCallBack {
    final EvoVrVideoView videoView;

    VrAttrBridge(EvoVrVideoView videoView) {
        this.videoView = videoView;
    }

    @Override
    public boolean getAntiDistortion() {
        return videoView.vrLibrary.isAntiDistortionEnabled();
    }

    @Override
    public void pause() {
        // Pausing goes through the view's pausePlayer rather than mediaPlayer, and resuming goes
        // through recoverStart.
        videoView.pausePlayer();
    }

    @Override
    public boolean isPlaying() {
        return videoView.mediaPlayer.isPlaying();
    }

    @Override
    public void resume() {
        videoView.recoverStart();
    }

    @Override
    public int getProjectionMode() {
        if (videoView.vrLibrary != null) {
            return videoView.vrLibrary.getProjectionMode();
        }
        // -1 means no library is attached, and real modes come only from the library.
        return -1;
    }

    @Override
    public int getDisplayMode() {
        if (videoView.vrLibrary != null) {
            return videoView.vrLibrary.getDisplayMode();
        }
        return -1;
    }

    @Override
    public int getInteractiveMode() {
        if (videoView.vrLibrary != null) {
            return videoView.vrLibrary.getInteractiveMode();
        }
        return -1;
    }

    @Override
    public boolean setAntiDistortion(boolean enabled) {
        if (videoView.vrLibrary == null) {
            return false;
        }
        videoView.vrLibrary.setAntiDistortionEnabled(enabled);
        // true means only that the value was passed to the library, not that the library accepted
        // it.
        return true;
    }

    @Override
    public boolean setProjectionMode(Activity activity, int mode) {
        if (videoView.vrLibrary == null) {
            return false;
        }
        videoView.vrLibrary.switchProjectionMode(activity, mode);
        return true;
    }

    @Override
    public boolean setDisplayMode(Activity activity, int mode) {
        if (videoView.vrLibrary == null) {
            return false;
        }
        videoView.vrLibrary.switchDisplayMode(activity, mode);
        return true;
    }

    @Override
    public boolean setInteractiveMode(Activity activity, int mode) {
        if (videoView.vrLibrary == null) {
            return false;
        }
        videoView.vrLibrary.switchInteractiveMode(activity, mode);
        return true;
    }

    @Override
    public int getVideoStatus() {
        return videoView.videoStatus;
    }

    @Override
    public boolean isToggleFullScreen() {
        int status = videoView.fullScreenStatus;
        // Only status 0 counts as toggled to full screen; any other value, such as 1, returns
        // false.
        if (status == 0) {
            return true;
        }
        return false;
    }
}
