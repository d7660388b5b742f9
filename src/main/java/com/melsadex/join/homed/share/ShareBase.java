package com.melsadex.join.homed.share;

import android.app.Activity;
import android.content.Context;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.mobile.application.MobileApplication;
import com.tencent.tauth.Tencent;

/**
 * Base of the QQ share: the app context and the QQ SDK object of the app's QQ id, whose session
 * is the one that the QQ login signed in.
 */
public abstract class ShareBase {
    protected Context context;
    protected Tencent tencent;

    public ShareBase() {
        context = MobileApplication.instance;
        tencent = Tencent.createInstance(AppConfig.qqAppId, context);
    }

    public abstract void shareToQq(Activity activity, ShareContent content);

    public abstract void shareToQzone(Activity activity, ShareContent content);

    public abstract void shareToWeibo(Activity activity, ShareContent content);
}
