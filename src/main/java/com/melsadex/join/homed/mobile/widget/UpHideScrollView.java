/*
 * Hides and shows a header, its first child, by scrolling the whole layout up by the header's
 * height and back to zero. showHeader and hideHeader start a Scroller run and tell the listener
 * the new state straight away; computeScroll then moves the scroll position a step on each frame
 * until the run ends.
 */
package com.melsadex.join.homed.mobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

public class UpHideScrollView extends LinearLayout {

	Scroller scroller;
	
	int headerHeight = 0;
		
	OnHeaderScrollListener listener;
	
	private View firstChild;
	private View secondChild;
	
	public boolean isExpanded = true;
	private boolean initialized = false;
	
	public UpHideScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		scroller = new Scroller(context);
	}
	
	private void animateScrollTo(int x, int y) {
		scroller.startScroll(getScrollX(), getScrollY(), x, y - getScrollY());
		invalidate();
		// The flag and listener change when the scroll starts, not when it ends. A y value other
		// than 0 or the header height leaves both untouched.
		if (y == 0 ) {
			isExpanded = true;
			if(listener!=null){
				listener.onHeaderVisibilityChanged(true);
			}
		} else if (y == headerHeight) {
			if(listener!=null){
				listener.onHeaderVisibilityChanged(false);
			}
			isExpanded = false;
		}
	}

	
	public void showHeader() {
		animateScrollTo(0, 0);
	}
	
	public void hideHeader() {
		animateScrollTo(0, headerHeight);
	}


	@Override
	public void computeScroll() {
		// While the scroller is still running, each frame scrolls to its current point and
		// invalidates again, which keeps the animation going.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The bottom passed to the LinearLayout pass is lowered by the header height, so the
		// content below can reach the bottom edge once the header has scrolled away.
		super.onLayout(changed, l, t, r, b + headerHeight);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// the header height is taken once from the first child
		if(!initialized) {
			initialized = true;
			// At least two children are required; the header height is fixed at the first measure
			// and does not follow later size changes.
			firstChild = getChildAt(0);
			secondChild = getChildAt(1);
			headerHeight = firstChild.getMeasuredHeight();
		}
		// The second child is measured again with the parent's full specs, so it can be as tall as
		// the whole view.
		secondChild.measure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setOnHeaderScrollLiesten(OnHeaderScrollListener listener) {
		this.listener = listener;
	}
	
	public interface OnHeaderScrollListener {
		void onHeaderVisibilityChanged(boolean visible);
	}

}
