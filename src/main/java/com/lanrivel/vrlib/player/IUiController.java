/*
 * Callbacks BaseUiController and its animation listeners push to the visible player UI. They cover
 * volume, brightness and seek progress with matching end-gesture calls, bar visibility, loading
 * and play state, and the full-screen icon.
 */
package com.lanrivel.vrlib.player;

/**
 * [eVo]  IUiController
 */

public interface IUiController {

    void backwardEndGesture();

    void backwardUpdate(long delta);

    void brightnessEndGesture();

    void brightnessUpdate(int brightness);

    void forwardEndGesture();

    void forwardUpdate(long delta);

    void hideLoading();

    void playComplete();

    void playStart();

    void setCtlBottomVisibility(int visibility);

    void setCtlTopVisibility(int visibility);

    void showLoading();

    void updateFullScreenIcon(boolean isPortrait);

    void volumeEndGesture();

    void volumeUpdate(int percent);

}
