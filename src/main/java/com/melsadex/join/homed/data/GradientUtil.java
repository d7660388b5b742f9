package com.melsadex.join.homed.data;

import android.graphics.drawable.GradientDrawable;

/**
 * Builds the colour fades that screens lay over their pictures.
 */
public class GradientUtil {

    /** A linear fade through the colours, in order, along the orientation. */
    public static GradientDrawable createGradient(GradientDrawable.Orientation orientation, int[] colors) {
        return new GradientDrawable(orientation, colors);
    }
}
