/*
 * Listener for the top bar's hide animation. When the slide and fade out end, it asks the UI
 * controller, if set, to make the top bar GONE, so it no longer takes layout space or touches.
 */
package com.lanrivel.vrlib.player;

import android.view.View;
import android.view.animation.Animation;

final class TopHideListener implements android.view.animation.Animation.AnimationListener {
    TopHideListener(BaseUiController controller) {
        this.controller = controller;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        if (controller.uiController != null)
            controller.uiController.setCtlTopVisibility(View.GONE);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    final BaseUiController controller;
}
