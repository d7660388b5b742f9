/*
 * Hides the status and navigation bars of an activity's window by setting system UI visibility
 * flags on its decor view, with the flag set chosen by API level.
 */
package com.melsadex.join.homed.mobile.dispatch;

import android.app.Activity;
import android.os.Build;
import android.view.View;

public class ImmersiveMode {

    public static void hideSystemUi(Activity context) {
        if (Build.VERSION.SDK_INT < 19) {
            View v = context.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);  //4.4 以下
        } else {
            // for new api versions.
            View decorView = context.getWindow().getDecorView();
            // IMMERSIVE_STICKY exists from API 19; it keeps the bars hidden again after a swipe
            // reveals them briefly. Below 19, user interaction can clear these flags.
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }
}
