package com.melsadex.join.homed.thirdparty;

import android.content.Context;
import android.content.Intent;

import com.melsadex.join.homed.AppConfig;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * The app's WeChat API, registered under the app's WeChat id: sends the sign-in request, hands
 * WeChat's answers (to pycatv.wxapi.WXEntryActivity) on, and keeps the token of the sign-in where
 * LoginActivity reads it ("com_wx_sdk_android", wx_access_token, wx_open_id, wx_union_id).
 */
public class WechatApiRegistrar {
    private static final String WX_PREFS = "com_wx_sdk_android";

    private static WechatApiRegistrar instance;

    private final IWXAPI api;

    private WechatApiRegistrar(Context context) {
        api = WXAPIFactory.createWXAPI(context, AppConfig.wxAppId, true);
        api.registerApp(AppConfig.wxAppId);
    }

    public static synchronized WechatApiRegistrar getInstance(Context context) {
        if (instance == null) {
            instance = new WechatApiRegistrar(context.getApplicationContext());
        }
        return instance;
    }

    /** Asks WeChat for the user's sign-in; the code comes back in a SendAuth.Resp. */
    public void sendAuthRequest() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "homed_wx_login";
        api.sendReq(req);
    }

    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        return api.handleIntent(intent, handler);
    }

    /** expiresIn is in seconds, as WeChat's token answer gives it. */
    public static void saveAccessToken(Context context, String accessToken, long expiresIn, String refreshToken,
                                       String openId, String unionId) {
        QqApiRegistrar.saveToken(context, WX_PREFS, "wx_", accessToken, expiresIn, refreshToken, openId, unionId);
    }
}
