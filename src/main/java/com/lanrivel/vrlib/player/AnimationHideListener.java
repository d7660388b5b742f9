/*
 * Hides the controller's bottom control bar once a hide animation finishes, so the bar stays
 * visible while it animates out and leaves the layout only afterward.
 */
package com.lanrivel.vrlib.player;

import android.view.View;
import android.view.animation.Animation;

final class AnimationHideListener implements Animation.AnimationListener {
    final BaseUiController controller;

    AnimationHideListener(BaseUiController controller) {
        this.controller = controller;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // uiController may be null, and then the end of the animation changes nothing.
        if (controller.uiController != null) {
            controller.uiController.setCtlBottomVisibility(View.GONE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
