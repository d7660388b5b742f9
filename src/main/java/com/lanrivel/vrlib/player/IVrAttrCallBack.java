/*
 * Reads and changes a VR view's display, interactive and projection modes, anti-distortion,
 * playback and full-screen state. BaseUiController reads projection, interactive mode and video
 * status from it.
 */
package com.lanrivel.vrlib.player;

import android.app.Activity;

/**
 * [eVo]  IVrAttrCallBack
 */

public interface IVrAttrCallBack {

    public boolean getAntiDistortion();

    public int getDisplayMode();

    public int getInteractiveMode();

    public int getProjectionMode();

    int getVideoStatus();

    boolean isPlaying();

    boolean isToggleFullScreen();

    void pause();

    void resume();

    boolean setAntiDistortion(boolean antiDistortionEnabled);

    boolean setDisplayMode(Activity activity, int mode);

    boolean setInteractiveMode(Activity activity, int mode);

    boolean setProjectionMode(Activity activity, int mode);
}
