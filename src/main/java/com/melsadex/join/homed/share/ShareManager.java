package com.melsadex.join.homed.share;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.melsadex.join.homed.AppConfig;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Weibo glue shared by the login and the share: reads the answers that the Weibo client sends back,
 * and keeps the user's Weibo token (saved at a Weibo login or a share's sign-in, read by the next
 * share).
 */
public class ShareManager {
    private static final String WEIBO_PREFS = "com_weibo_sdk_android";
    private static final String KEY_UID = "uid";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_EXPIRES_TIME = "expires_in";

    private static ShareManager instance;

    private final IWeiboShareAPI weiboApi;

    private ShareManager(Context context) {
        weiboApi = WeiboShareSDK.createWeiboAPI(context, AppConfig.weiboAppKey);
    }

    public static synchronized ShareManager getInstance(Context context) {
        if (instance == null) {
            instance = new ShareManager(context.getApplicationContext());
        }
        return instance;
    }

    /** Hands a share answer in the intent to the handler; false when the intent carries none. */
    public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response) {
        return weiboApi.handleWeiboResponse(intent, response);
    }

    public static void writeAccessToken(Context context, Oauth2AccessToken token) {
        context.getSharedPreferences(WEIBO_PREFS, Context.MODE_PRIVATE).edit()
                .putString(KEY_UID, token.getUid())
                .putString(KEY_ACCESS_TOKEN, token.getToken())
                .putLong(KEY_EXPIRES_TIME, token.getExpiresTime())
                .apply();
    }

    /** The saved token, or null when none was saved. */
    public static Oauth2AccessToken readAccessToken(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(WEIBO_PREFS, Context.MODE_PRIVATE);
        String accessToken = prefs.getString(KEY_ACCESS_TOKEN, "");
        if (TextUtils.isEmpty(accessToken)) {
            return null;
        }
        Oauth2AccessToken token = new Oauth2AccessToken();
        token.setUid(prefs.getString(KEY_UID, ""));
        token.setToken(accessToken);
        token.setExpiresTime(prefs.getLong(KEY_EXPIRES_TIME, 0));
        return token;
    }
}
