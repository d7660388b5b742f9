package com.melsadex.join.homed.mobile.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The expanded grid of the "my" page's menu entries.
 */
public class MyHomeExpandGridView extends ExpandGridView {

    public MyHomeExpandGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
