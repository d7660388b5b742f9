/*
 * Listener for the top bar's show animation. When the animation starts, it asks the UI controller,
 * if set, to make the top bar VISIBLE, so the slide and fade in can be seen.
 */
package com.lanrivel.vrlib.player;

import android.view.View;
import android.view.animation.Animation;

final class TopShowListener implements android.view.animation.Animation.AnimationListener {
    TopShowListener(BaseUiController controller) {
        this.controller = controller;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        if (controller.uiController != null)
            controller.uiController.setCtlTopVisibility(View.VISIBLE);
    }

    final BaseUiController controller;
}
