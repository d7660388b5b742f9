/*
 * Sizes a list to its widest row when its parent does not fix the width. onMeasure measures every
 * adapter row without limits and then hands ListView's own measuring an exact width.
 */
package com.melsadex.join.homed.mobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * List as wide as its widest row, for menus in a popup sized from the list.
 */
public class ListViewAdaptWidth extends ListView {

    public ListViewAdaptWidth(Context context) {
        super(context);
    }

    public ListViewAdaptWidth(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ListAdapter adapter = getAdapter();
        // An EXACTLY width or a missing adapter leaves measuring to ListView unchanged.
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY && adapter != null) {
            int width = 0;
            View row = null;
            int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            for (int i = 0; i < adapter.getCount(); i++) {
                // The previous row goes back as the convert view, so an adapter that reuses it
                // inflates only once.
                row = adapter.getView(i, row, this);
                row.measure(unspecified, unspecified);
                width = Math.max(width, row.getMeasuredWidth());
            }
            // Padding is added on top: rows 120 and 180 wide with 8 pixels each side give an exact
            // width of 196.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width + getPaddingLeft() + getPaddingRight(), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
