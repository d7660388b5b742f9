package com.melsadex.join.homed.mobile.widget;

import android.content.Context;
import android.util.AttributeSet;

import cn.melsadex.widget.CircleImageView;

/**
 * The round avatar of the user and account screens.
 */
public class RoundImageView extends CircleImageView {

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
