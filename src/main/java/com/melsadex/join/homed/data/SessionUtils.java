package com.melsadex.join.homed.data;

import android.content.Context;

import com.melsadex.join.homed.AppConfig;

/**
 * Questions about the signed-in user.
 */
public class SessionUtils {
    /** Prefix of the per-user preferences file; the user id follows it. */
    public static final String PREFS_NAME_PREFIX = "user_";

    /** True when signed in with an account (not as a guest). */
    public static boolean isLoggedIn() {
        return AppConfig.loginState > 0;
    }

    /** Whether this user has opened the yearly summary (SummaryLogActivity marks it "isOpen"). */
    public static boolean isSummaryViewed(Context context) {
        return context.getSharedPreferences(PREFS_NAME_PREFIX + AppConfig.userId, Context.MODE_PRIVATE)
                .getBoolean("isOpen", false);
    }
}
