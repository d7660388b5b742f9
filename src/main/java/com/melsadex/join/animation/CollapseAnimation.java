package com.melsadex.join.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates a view's height from one value to another, e.g. a list row collapsing to 0 before it
 * is removed. Works with any layout params (a list row's have no margins). A negative start
 * height means the view's current height. reset() gives the view its height back, so a recycled
 * row is shown whole again.
 */
public class CollapseAnimation extends Animation {

    private final View target;
    private final int originalHeight;
    private final int fromHeight;
    private final int toHeight;

    public CollapseAnimation(View target, int fromHeight, int toHeight) {
        this.target = target;
        this.originalHeight = target.getLayoutParams().height;
        this.fromHeight = fromHeight < 0 ? target.getHeight() : fromHeight;
        this.toHeight = toHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        target.getLayoutParams().height = fromHeight + (int) ((toHeight - fromHeight) * interpolatedTime);
        target.requestLayout();
    }

    @Override
    public void reset() {
        super.reset();
        // Animation.initialize() calls this too when the animation starts: the height is the
        // original one then.
        target.getLayoutParams().height = originalHeight;
        target.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
