package com.melsadex.join.homed.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * List for use inside a scrolling parent: it is as tall as all its rows, so it shows every row
 * and leaves the scrolling to the parent.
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
        // The largest size a measure spec can carry, so no row is cut off.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
