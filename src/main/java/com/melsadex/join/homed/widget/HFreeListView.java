package com.melsadex.join.homed.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A list that also fits inside a scrolling parent: there it is as tall as all its rows, so it
 * shows every row and leaves the scrolling to the parent. Elsewhere it scrolls as a list does.
 */
public class HFreeListView extends ListView {

    public HFreeListView(Context context) {
        super(context);
    }

    public HFreeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HFreeListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A scrolling parent leaves the height open; then the largest size a measure spec can
        // carry, so no row is cut off.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
