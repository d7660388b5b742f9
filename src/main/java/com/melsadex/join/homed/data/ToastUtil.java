/*
 * The show, showToast and showWithGravity overloads differ only in name and in which of gravity
 * and duration they fill in with 0 or Toast.LENGTH_SHORT. The actual display and any timed cancel
 * happen in showFor.
 */
package com.melsadex.join.homed.data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toasts. All forms go through {@link #showFor(int, Context, CharSequence, int)}: a gravity of 0
 * keeps the default place; a duration above 1 is in milliseconds, otherwise it is a Toast length.
 */
public class ToastUtil {
    /**
     * Bound to the main looper, so the delayed cancel runs on the UI thread whatever thread called
     * showFor.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void showFor(int gravity, Context context, CharSequence text, int duration) {
        // The application context stops a pending toast or cancel from holding an activity.
        // Example: duration 0 gives a short toast, 1 a long one, and 3000 a long toast that is
        // cancelled after 3000 ms.
        final Toast toast = Toast.makeText(context.getApplicationContext(), text,
                duration >= Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        if (gravity != 0) toast.setGravity(gravity, 0, 0);
        toast.show();
        // 0 and 1 are Toast.LENGTH_SHORT and LENGTH_LONG themselves, so only larger values
        // schedule a cancel.
        if (duration > 1) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    toast.cancel();
                }
            }, duration);
        }
    }

    public static void show(Context context, CharSequence text) {
        showFor(0, context, text, Toast.LENGTH_SHORT);
    }

    public static void show(int gravity, Context context, CharSequence text) {
        showFor(gravity, context, text, Toast.LENGTH_SHORT);
    }

    public static void show(int gravity, Context context, CharSequence text, int duration) {
        showFor(gravity, context, text, duration);
    }

    public static void showToast(Context context, CharSequence text) {
        showFor(0, context, text, Toast.LENGTH_SHORT);
    }

    public static void showToast(int gravity, Context context, CharSequence text) {
        showFor(gravity, context, text, Toast.LENGTH_SHORT);
    }

    public static void showToast(int gravity, Context context, CharSequence text, int duration) {
        showFor(gravity, context, text, duration);
    }

    public static void showWithGravity(int gravity, Context context, CharSequence text) {
        showFor(gravity, context, text, Toast.LENGTH_SHORT);
    }

    public static void showWithGravity(int gravity, Context context, CharSequence text, int duration) {
        showFor(gravity, context, text, duration);
    }
}
