package com.melsadex.join.homed.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.melsadex.join.homed.util.DateFormatter;

/**
 * Opens activities by class name (screens of modules that may not be in this build) and formats
 * counts and times for display.
 */
public class ActivityRouter {

    /** Starts the activity of that class name; false when no such class is in the app. */
    public static boolean startByClassName(Context context, String className) {
        try {
            Intent intent = new Intent(context, Class.forName(className));
            if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (ClassNotFoundException e) {
            ToastUtil.show(context, "功能暂未开放");
            return false;
        }
    }

    public static boolean startActivityByName(Context context, String className) {
        return startByClassName(context, className);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** A count for display: below 10000 as is, else in units of 10000 ("1.2万"). */
    public static String formatCount(long count) {
        if (count < 10000) return String.valueOf(count);
        return String.format(java.util.Locale.US, "%.1f万", count / 10000f);
    }

    /** A play count for display ("1.2万次播放"). */
    public static String formatTimes(long times) {
        return formatCount(times) + "次播放";
    }

    /** A time in seconds (given as text) for display; text that is not a number is returned as is. */
    public static String formatTime(String seconds) {
        try {
            return DateFormatter.formatTime(Long.parseLong(seconds));
        } catch (NumberFormatException e) {
            return seconds;
        }
    }

    /**
     * The text if it can be posted as a comment; "" when it holds characters the comment service
     * does not take (emoji and other characters outside the basic plane).
     */
    public static String filterBadWords(String text) {
        for (int i = 0; i < text.length(); i++) {
            if (Character.isSurrogate(text.charAt(i))) return "";
        }
        return text;
    }
}
