package com.melsadex.join.homed.share;

import android.app.Activity;
import android.content.Context;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.mobile.application.MobileApplication;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

/**
 * Base of the Weibo share: the app context and the Weibo share API of the app's key. The answer to
 * a share comes back to shareapi.WBEntryActivity.
 */
public abstract class WeiboShareBase {
    protected Context context;
    protected IWeiboShareAPI weiboApi;

    public WeiboShareBase() {
        context = MobileApplication.instance;
        weiboApi = WeiboShareSDK.createWeiboAPI(context, AppConfig.weiboAppKey);
    }

    public abstract void shareToWeibo(Activity activity, ShareContent content);
}
