/*
 * write joins the string forms of the parts with single spaces, so a tag a caller passes first is
 * just the first word of the message, and all output goes under the one tag "homed". Each public
 * name only picks the priority: debug for the debug and generic names, then info, warn and error.
 */
package com.melsadex.join.homed.mobile.dispatch;

import android.util.Log;

/**
 * The app's log. Every method takes a tag and message parts (or one Object[] of them); the parts are
 * joined with spaces and written under the tag "homed". The many names come from callers of several
 * versions and all go through {@link #write(int, Object...)}.
 */
public class Logger {
    private static final String TAG = "homed";
    /**
     * When false, every method writes nothing.
     */
    public static boolean enabled = true;

    private static void write(int priority, Object... parts) {
        // A null array, e.g. one null Object[] passed as the whole argument list, also writes
        // nothing.
        if (!enabled || parts == null) return;
        StringBuilder sb = new StringBuilder();
        Throwable error = null;
        for (Object part : parts) {
            // A Throwable is still joined by its toString; only the last one's stack trace is
            // added after a line break.
            if (part instanceof Throwable) error = (Throwable) part;
            if (sb.length() > 0) sb.append(' ');
            // A null part appears as "null".
            sb.append(part);
        }
        if (error != null) sb.append('\n').append(Log.getStackTraceString(error));
        Log.println(priority, TAG, sb.toString());
    }

    public static void debug(Object... parts) { write(Log.DEBUG, parts); }
    public static void d(Object... parts) { write(Log.DEBUG, parts); }
    public static void log(Object... parts) { write(Log.DEBUG, parts); }
    public static void logArgs(Object... parts) { write(Log.DEBUG, parts); }
    public static void logValues(Object... parts) { write(Log.DEBUG, parts); }
    public static void print(Object... parts) { write(Log.DEBUG, parts); }
    public static void debugMessage(Object... parts) { write(Log.DEBUG, parts); }
    public static void debugTagged(Object... parts) { write(Log.DEBUG, parts); }
    public static void debugWithTag(Object... parts) { write(Log.DEBUG, parts); }
    public static void info(Object... parts) { write(Log.INFO, parts); }
    public static void logInfo(Object... parts) { write(Log.INFO, parts); }
    public static void infoMessage(Object... parts) { write(Log.INFO, parts); }
    public static void warn(Object... parts) { write(Log.WARN, parts); }
    public static void logWarn(Object... parts) { write(Log.WARN, parts); }
    public static void warnMessage(Object... parts) { write(Log.WARN, parts); }
    public static void error(Object... parts) { write(Log.ERROR, parts); }
    public static void e(Object... parts) { write(Log.ERROR, parts); }
    public static void logError(Object... parts) { write(Log.ERROR, parts); }
    public static void errorTagged(Object... parts) { write(Log.ERROR, parts); }
}
