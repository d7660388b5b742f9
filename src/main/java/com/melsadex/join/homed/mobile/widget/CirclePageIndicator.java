/*
 * Draws a centred row of dots for a ViewPager and fills the dot of the current page. setViewPager
 * registers this view as the pager's page-change listener. onPageSelected redraws and passes every
 * callback on to the listener of setOnPageChangeListener, so other code listens through this view
 * rather than the pager. Dot count and position come from the pager's adapter on each draw.
 */
package com.melsadex.join.homed.mobile.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page of a ViewPager, the current one filled. For a LoopPagerAdapter it
 * shows one dot per real item. Page changes are handed on to the listener of
 * setOnPageChangeListener.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Dot radius in pixels, 3dp scaled by screen density (for example 9px at density 3).
     */
    private final float radius;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 3 * getResources().getDisplayMetrics().density;
        fillPaint.setColor(Color.WHITE);
        // Pages that are not current get half-transparent white dots.
        strokePaint.setColor(Color.argb(128, 255, 255, 255));
    }

    /**
     * Unregisters from the previous pager so that only one pager drives the dots; a null pager
     * throws at addOnPageChangeListener.
     */
    public void setViewPager(ViewPager pager) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        viewPager.addOnPageChangeListener(this);
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Returns 0 when there is no pager or adapter; a LoopPagerAdapter reports its real item count,
     * not its inflated page count.
     */
    int getPageCount() {
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        if (adapter == null) return 0;
        return adapter instanceof LoopPagerAdapter ? ((LoopPagerAdapter) adapter).getRealCount() : adapter.getCount();
    }

    int getCurrentDot() {
        int count = getPageCount();
        // The modulo maps a looping position to a real dot: current item 7 with 3 real items fills
        // dot 1.
        return count == 0 ? 0 : viewPager.getCurrentItem() % count;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getPageCount();
        if (count == 0) return;
        // Centres are four radii apart, which leaves a two-radius gap between dots.
        float step = radius * 4;
        // Centres the row: width 300, step 12 and 5 dots give start (300 - 48) / 2 = 126, the
        // centre of the first dot.
        float start = (getWidth() - step * (count - 1)) / 2f;
        float cy = getHeight() / 2f;
        int current = getCurrentDot();
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(start + step * i, cy, radius, i == current ? fillPaint : strokePaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height wraps one diameter plus vertical padding, and the width takes the size of the
        // spec.
        int height = resolveSize((int) (radius * 2) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        // Only a selection triggers a redraw; scroll offsets do not move the dots.
        invalidate();
        if (listener != null) listener.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) listener.onPageScrollStateChanged(state);
    }
}
