/*
 * Builds a vertical, centred compound view by inflating a layout into itself and keeping its icon,
 * text and dot children, so every setter and the getter just forward to one of those three
 * children. The fields are set only in the constructor, so no setter may run before it.
 */
package com.melsadex.join.homed.mobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsadex.join.homed.mobile.R;

/**
 * An icon over a text, with a red dot on the icon for news (setDotVisible).
 */
public class ImageIconTextView extends LinearLayout {

    private ImageView iconView;
    private TextView textView;
    private View dotView;

    public ImageIconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // The layout is attached to this view, so the findViewById calls below look among its
        // children.
        LayoutInflater.from(context).inflate(R.layout.ui1_image_icon_text, this, true);
        iconView = (ImageView) findViewById(R.id.ui1_icon);
        textView = (TextView) findViewById(R.id.ui1_text);
        dotView = findViewById(R.id.ui1_dot);
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    public void setImageResource(int resId) {
        iconView.setImageResource(resId);
    }

    /**
     * The text size in pixels.
     */
    public void setDescTextSize(int size) {
        // COMPLEX_UNIT_PX skips density and font scaling, so 24 gives 24 pixels on any screen.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setDotVisible(int visibility) {
        dotView.setVisibility(visibility);
    }

    public int getDotVisible() {
        return dotView.getVisibility();
    }
}
