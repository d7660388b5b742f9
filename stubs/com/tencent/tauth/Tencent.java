// Stand-in for the QQ open SDK's entry point (com.tencent.tauth.Tencent), which no registry serves.
// No QQ client or network is behind it: it answers as the QQ user and service would. Sign-in
// hands the listener the test user's open id and a fresh access token, and a share to QQ or
// QZone reports completion. Answers come on the main thread, as the SDK's callbacks do. As
// nothing is started for a result, no answer comes back through onActivityResultData.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Tencent {
    /** Seconds that a sign-in stays valid, as the QQ service grants it. */
    private static final long EXPIRES_IN = 7776000L;
    private static final Map<String, Tencent> instances = new HashMap<>();

    private final QQToken token;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private Tencent(String appId) {
        token = new QQToken(appId);
    }

    /** One instance per app id, so the session signed in on one screen is seen on the others. */
    public static synchronized Tencent createInstance(String appId, Context context) {
        Tencent tencent = instances.get(appId);
        if (tencent == null) {
            tencent = new Tencent(appId);
            instances.put(appId, tencent);
        }
        return tencent;
    }

    public boolean isSessionValid() {
        return token.isSessionValid();
    }

    public QQToken getQQToken() {
        return token;
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public void logout(Context context) {
        token.setOpenId(null);
        token.setAccessToken(null, "0");
    }

    /** The test user grants the sign-in: its open id (fixed for the app id) and a new token. */
    public void login(Activity activity, String scope, final IUiListener listener) {
        final JSONObject response = new JSONObject();
        try {
            response.put("ret", 0);
            response.put("openid", UUID.nameUUIDFromBytes(("test-user:" + token.getAppId()).getBytes())
                    .toString().replace("-", "").toUpperCase());
            response.put("access_token", UUID.randomUUID().toString().replace("-", "").toUpperCase());
            response.put("expires_in", EXPIRES_IN);
            response.put("msg", "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        mainHandler.post(() -> listener.onComplete(response));
    }

    /** Share to QQ. */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(params, listener);
    }

    /** Share to QZone. */
    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(params, listener);
    }

    /** The service takes a share that links somewhere, and the user sends it. */
    private void share(Bundle params, final IUiListener listener) {
        if (params.getString("targetUrl") == null) {
            mainHandler.post(() -> listener.onError(new UiError(-6, "targetUrl为必填项，请补充后分享", null)));
            return;
        }
        final JSONObject response = new JSONObject();
        try {
            response.put("ret", 0);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        mainHandler.post(() -> listener.onComplete(response));
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public static boolean handleResultData(Intent data, IUiListener listener) {
        return false;
    }
}
