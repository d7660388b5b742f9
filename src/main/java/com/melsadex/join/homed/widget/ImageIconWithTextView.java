package com.melsadex.join.homed.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.melsadex.join.homed.mobile.widget.ImageIconTextView;

/**
 * A tab of the main screen: icon, title and news dot. Selecting it selects the icon, so a
 * selector drawable shows the selected icon.
 */
public class ImageIconWithTextView extends ImageIconTextView {

    public ImageIconWithTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
