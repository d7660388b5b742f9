/*
 * Reports the current screen width or height in pixels through the application context, preferring
 * the real display size where the API allows.
 */
package com.melsadex.join.homed.mobile.dispatch;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.WindowManager;

import com.melsadex.join.mobile.application.MobileApplication;

public final class ScreenSize {

    public static int getScreenWidth() {
        WindowManager wm = (WindowManager) MobileApplication.appContext.getSystemService(Context.WINDOW_SERVICE);

        // Without a WindowManager it falls back to display metrics, which can leave out system bar
        // areas and so give a smaller value.
        if (wm == null) return MobileApplication.appContext.getResources().getDisplayMetrics().widthPixels;

        Point size = new Point();

        // getRealSize (API 17 and up) covers the full display including system bars; older
        // versions use getSize, which excludes them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            wm.getDefaultDisplay().getRealSize(size);
        } else {
            wm.getDefaultDisplay().getSize(size);
        }

        return size.x;
    }

    public static int getScreenHeight() {
        WindowManager wm = (WindowManager) MobileApplication.appContext.getSystemService(Context.WINDOW_SERVICE);

        if (wm == null) return MobileApplication.appContext.getResources().getDisplayMetrics().heightPixels;

        Point size = new Point();

        // Same API split as the width, so width and height come from the same measurement.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            wm.getDefaultDisplay().getRealSize(size);
        } else {
            wm.getDefaultDisplay().getSize(size);
        }

        return size.y;
    }

}
