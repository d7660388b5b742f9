package com.melsadex.join.homed.share;

import android.content.Context;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.mobile.application.MobileApplication;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Base of the WeChat share: the app context and the WeChat API registered under the app's WeChat
 * id. The answer to a share comes back to pycatv.wxapi.WXEntryActivity.
 */
public abstract class WeChatShareBase {
    protected Context context;
    protected IWXAPI wxApi;

    public WeChatShareBase() {
        context = MobileApplication.instance;
        wxApi = WXAPIFactory.createWXAPI(context, AppConfig.wxAppId, true);
        wxApi.registerApp(AppConfig.wxAppId);
    }

    /** A transaction id unique to this request: the type followed by the current milliseconds. */
    protected String buildTransaction(String type) {
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /** toTimeline: post to Moments rather than to a chat. */
    public abstract void shareToWeChat(boolean toTimeline, ShareContent content);
}
