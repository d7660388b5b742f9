/*
 * Animates a view open or shut by moving its bottom margin between minus its measured height and
 * zero, requesting a new layout on each frame. Mode 0 expands and any other mode collapses. The
 * two-argument constructor sets the margin to the starting value. At the end the view is made
 * visible after an expand or gone after a collapse.
 */
package com.melsadex.join.homed.mobile.widget;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ExpandCollapseAnimation extends Animation {

	private View target;
	private ViewGroup.MarginLayoutParams layoutParams;
	private int mode = 0; // 0: expand; otherwise collapse
	private int targetHeight;

	public ExpandCollapseAnimation(View target) {
		this.target = target;
		// The height is read once, here, so the view must already have been measured; if it is
		// still zero, every margin computed below stays 0.
		this.targetHeight = this.target.getMeasuredHeight();
		layoutParams = (ViewGroup.MarginLayoutParams) target.getLayoutParams();
	}

	public ExpandCollapseAnimation(View target, int mode) {
		this(target);
		this.mode = mode;
		if (this.mode == 0) {
			layoutParams.bottomMargin = -targetHeight;
		} else {
			layoutParams.bottomMargin = 0;
		}
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		if (interpolatedTime < 1.0f) {
			if (mode == 0) {
				// With a height of 200 and an interpolated time of 0.25, the margin is -200 + 50 =
				// -150, so a quarter of the view shows.
				layoutParams.bottomMargin = -targetHeight
						+ (int) (targetHeight * interpolatedTime);
			} else {
				// This mirrors the expand: at 0.25 with a height of 200 the margin is -50.
				layoutParams.bottomMargin = -(int) (targetHeight * interpolatedTime);
			}
			Log.d("ExpandCollapseAnimation","anim height "+layoutParams.bottomMargin);
		} else {
			if (mode == 0) {
				layoutParams.bottomMargin = 0;
				target.requestLayout();
				target.setVisibility(View.VISIBLE);
				// Returning here skips the requestLayout at the end, which this branch has already
				// called.
				return;
			} else {
				layoutParams.bottomMargin = -targetHeight;
				target.setVisibility(View.GONE);
			}
		}
		target.requestLayout();
	}

	@Override
	public void setAnimationListener(AnimationListener listener) {

		super.setAnimationListener(listener);
	}

}
