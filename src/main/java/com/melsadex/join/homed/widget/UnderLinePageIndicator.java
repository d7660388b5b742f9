/*
 * Draws one filled rectangle whose width is the view's inner width split evenly among the
 * adapter's pages, at a place kept from the pager's scroll events. It registers itself on the
 * pager. Other code that needs these events gets them forwarded through setOnPageChangeListener,
 * after the line's own state has been updated.
 */
package com.melsadex.join.homed.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A line under the tab of the current page of a ViewPager; it slides along while the pages are
 * dragged. Page changes are handed on to the listener of setOnPageChangeListener.
 */
public class UnderLinePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int position;
    private float offset;

    public UnderLinePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.rgb(0x1E, 0x90, 0xFF));
    }

    public void setViewPager(ViewPager pager) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        viewPager.addOnPageChangeListener(this);
        // The line sits under the pager's current page until the first scroll event arrives.
        position = pager.getCurrentItem();
        offset = 0;
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        // Drawing nothing here also avoids splitting the width among zero pages.
        if (adapter == null || adapter.getCount() == 0) return;
        float width = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) adapter.getCount();
        // With 300 px inside the padding and 3 pages, position 1 with offset 0.5 gives left 150
        // and a line from 150 to 250.
        float left = getPaddingLeft() + width * (position + offset);
        canvas.drawRect(left, getPaddingTop(), left + width, getHeight() - getPaddingBottom(), paint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The pager gives the page at the left edge and the fraction of the way toward the next
        // one, so the line follows a drag.
        this.position = position;
        this.offset = positionOffset;
        invalidate();
        if (listener != null) listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        this.position = position;
        // The offset is cleared so the line snaps to the whole page once it is chosen.
        this.offset = 0;
        invalidate();
        if (listener != null) listener.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) listener.onPageScrollStateChanged(state);
    }
}
