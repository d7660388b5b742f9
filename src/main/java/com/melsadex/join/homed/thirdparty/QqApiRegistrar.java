package com.melsadex.join.homed.thirdparty;

import android.content.Context;

/**
 * Keeps the token of a third-party sign-in in the app's preferences: QQ's here, and WeChat's for
 * WechatApiRegistrar (the same record under another file and key prefix).
 */
public class QqApiRegistrar {
    private static final String QQ_PREFS = "com_qq_sdk_android";

    /** expiresIn is in seconds, as the sign-in answer gives it. */
    public static void saveToken(Context context, String accessToken, long expiresIn, String refreshToken,
                                 String openId, String unionId) {
        saveToken(context, QQ_PREFS, "qq_", accessToken, expiresIn, refreshToken, openId, unionId);
    }

    static void saveToken(Context context, String prefsName, String keyPrefix, String accessToken, long expiresIn,
                          String refreshToken, String openId, String unionId) {
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit()
                .putString(keyPrefix + "access_token", accessToken)
                .putLong(keyPrefix + "expires_in", expiresIn)
                .putString(keyPrefix + "refresh_token", refreshToken)
                .putString(keyPrefix + "open_id", openId)
                .putString(keyPrefix + "union_id", unionId)
                .apply();
    }
}
