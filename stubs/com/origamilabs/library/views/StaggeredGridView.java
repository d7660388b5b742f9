// Stand-in for com.origamilabs.library.views.StaggeredGridView, a grid whose columns stack items
// of different heights. This one makes every item's view (no recycling) and puts each item in the
// column that is shortest so far.
package com.origamilabs.library.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public class StaggeredGridView extends ViewGroup {

    /**
     * This stub fixes the column count at two, whereas the library takes it from its layout
     * attributes or from setColumnCount.
     */
    private static final int COLUMN_COUNT = 2;

    private ListAdapter adapter;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            populate();
        }

        @Override
        public void onInvalidated() {
            populate();
        }
    };

    public StaggeredGridView(Context context) {
        super(context);
    }

    public StaggeredGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StaggeredGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        populate();
    }

    /**
     * Position of the item shown by child 0. Every item has a child, so this is 0.
     */
    public int getFirstPosition() {
        // In the library this changes as the grid scrolls; this stub never scrolls, so it stays 0.
        return 0;
    }

    private void populate() {
        removeAllViewsInLayout();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                // This stub recycles no views and passes no convertView, whereas the library makes
                // views only for the items on screen and hands old ones back to getView.
                View child = adapter.getView(i, null, this);
                LayoutParams lp = child.getLayoutParams();
                addViewInLayout(child, i, lp != null ? lp : generateDefaultLayoutParams(), true);
            }
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int columnWidth = (width - getPaddingLeft() - getPaddingRight()) / COLUMN_COUNT;
        int[] heights = new int[COLUMN_COUNT];
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            heights[shortest(heights)] += child.getMeasuredHeight();
        }
        int tallest = 0;
        for (int h : heights) {
            tallest = Math.max(tallest, h);
        }
        setMeasuredDimension(width, resolveSize(tallest + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int columnWidth = (r - l - getPaddingLeft() - getPaddingRight()) / COLUMN_COUNT;
        int[] heights = new int[COLUMN_COUNT];
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int column = shortest(heights);
            int left = getPaddingLeft() + column * columnWidth;
            int top = getPaddingTop() + heights[column];
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            heights[column] += child.getMeasuredHeight();
        }
    }

    private static int shortest(int[] heights) {
        int index = 0;
        for (int i = 1; i < heights.length; i++) {
            if (heights[i] < heights[index]) {
                index = i;
            }
        }
        return index;
    }
}
