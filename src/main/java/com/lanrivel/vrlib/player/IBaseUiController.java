/*
 * Operations a UI controller offers to the VR library through EvoVrVideoView.BindController:
 * gesture sliders taking a fraction, endGesture to commit, bar visibility, screen sizes and state
 * checks.
 */
package com.lanrivel.vrlib.player;

/**
 * [eVo]  IBaseUiController
 */

public interface IBaseUiController {

    void brightnessSlider(float percent);

    void ctlHide();

    void ctlShow();

    void endGesture();

    int getScreenHeight();

    int getScreenHeightPixel();

    int getScreenWidth();

    int getScreenWidthPixel();

    boolean isCtlVisible();

    boolean isSupportGestureSlider();

    void progressSlider(float percent);

    int videoStatus();

    void volumeSlider(float percent);
}
