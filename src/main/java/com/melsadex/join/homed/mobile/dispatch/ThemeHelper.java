package com.melsadex.join.homed.mobile.dispatch;

import android.app.Activity;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.mobile.R;

/**
 * The user's theme colour: the server keeps it as a colour id, the app as an index into THEMES.
 */
public class ThemeHelper {
    private static final int[] THEMES = {R.color.theme_color, R.color.theme_color_blue, R.color.theme_color_green,
            R.color.theme_color_orange};

    public static void applyTheme(int index) {
        AppConfig.setThemeColor(THEMES[index]);
    }

    public static void applyStyleTheme(Activity activity) {
        activity.getWindow().setStatusBarColor(activity.getResources().getColor(AppConfig.themeColor));
    }
}
