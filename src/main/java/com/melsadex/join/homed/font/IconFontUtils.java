/*
 * Loads the icon typeface once per process and hands it to Paints and TextViews. The first call
 * records the attempt before loading, so a failed load is not retried and every later call gets
 * null.
 */
package com.melsadex.join.homed.font;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * Sets the app's icon font (assets/fonts/iconfont.ttf), whose glyphs the code writes as "\\uXXXX"
 * text. When the asset is absent the default typeface stays.
 */
public class IconFontUtils {
    public static final String FONT_PATH = "fonts/iconfont.ttf";
    private static Typeface typeface;
    private static boolean loaded;

    public static synchronized Typeface getTypeface(Context context) {
        if (!loaded) {
            loaded = true;
            try {
                // The application context's assets are used, so the result does not depend on
                // which screen asks first.
                typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), FONT_PATH);
            } catch (RuntimeException e) {
                typeface = null;
            }
        }
        return typeface;
    }

    public static void setIconTypeface(Context context, Paint paint) {
        Typeface t = getTypeface(context);
        if (t != null) paint.setTypeface(t);
    }

    public static void setIconFont(TextView view) {
        Typeface t = getTypeface(view.getContext());
        if (t != null) view.setTypeface(t);
    }

    /**
     * Same as setIconFont.
     */
    public static void applyIconFont(TextView view) {
        setIconFont(view);
    }

    /**
     * Same as setIconFont.
     */
    public static void apply(TextView view) {
        setIconFont(view);
    }
}
