/*
 * A Runnable that switches the player view between two sizes and sets the controller's full-screen
 * state to match. Expanding applies targetWidth by targetHeight and requests a new layout.
 * Collapsing uses targetWidth as the height and fallbackWidth as the width, and only sets the
 * layout params.
 */
package com.lanrivel.vrlib.player;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

final class LayoutResizer implements Runnable {
    final BaseUiController controller;
    final boolean expanding;
    final View view;
    final int targetHeight;
    final int targetWidth;
    final int fallbackWidth;

    LayoutResizer(BaseUiController controller, boolean expanding, View view,
                  int targetHeight, int targetWidth, int fallbackWidth) {
        this.controller = controller;
        this.expanding = expanding;
        this.view = view;
        this.targetHeight = targetHeight;
        this.targetWidth = targetWidth;
        this.fallbackWidth = fallbackWidth;
    }

    @Override
    public void run() {
        // The full-screen flag is the inverse of expanding: expanding passes false and collapsing
        // passes true.
        BaseUiController.setFullScreen(controller, !expanding);
        if (expanding) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            // Example: targetHeight 1080 and targetWidth 1920 give a view 1920 wide and 1080 tall.
            params.height = targetHeight;
            params.width = targetWidth;
            if (view != null) {
                view.setLayoutParams(params);
                view.requestLayout();
            } else {
                Log.e(BaseUiController.class.getSimpleName(), "view is null !");
            }
        } else {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            // Here targetWidth becomes the height, so targetWidth 1920 and fallbackWidth 1080 give
            // a view 1080 wide and 1920 tall.
            params.height = targetWidth;
            params.width = fallbackWidth;
            if (view != null) {
                view.setLayoutParams(params);
            } else {
                Log.e(BaseUiController.class.getSimpleName(), "view is null !");
            }
        }
    }
}
