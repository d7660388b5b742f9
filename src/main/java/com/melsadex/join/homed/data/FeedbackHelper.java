package com.melsadex.join.homed.data;

import android.content.Context;
import android.os.Vibrator;

/**
 * The short buzz that tells the user a remote-control key went out.
 */
public class FeedbackHelper {
    private static final long BUZZ_MILLIS = 30;

    private final Vibrator vibrator;

    public FeedbackHelper(Context context) {
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public void perform() {
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(BUZZ_MILLIS);
        }
    }
}
