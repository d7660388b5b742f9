// Stand-in for the Weibo SDK's app registration (com.sina.weibo.sdk.auth.AuthInfo), which no
// registry serves: the app key. The redirect URL and the scope only matter to a web sign-in, which
// the stand-in has not.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {
    private final String appKey;

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
        this.appKey = appKey;
    }

    public String getAppKey() {
        return appKey;
    }
}
