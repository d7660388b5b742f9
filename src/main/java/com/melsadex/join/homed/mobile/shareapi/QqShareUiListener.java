/*
 * Logs each QQ SDK callback under its tag and does nothing else, so unlike the listener inside
 * QqShare it shows the user no toast.
 */
package com.melsadex.join.homed.mobile.shareapi;

import com.melsadex.join.homed.mobile.dispatch.Logger;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class QqShareUiListener implements IUiListener {

    private String tag = "QQShareUiListener";

    @Override
    public void onCancel() {
        Logger.log(tag, "onCancel");
    }

    @Override
    public void onComplete(Object response) {
        Logger.log(tag, "BaseUiListener:" + response);
    }

    @Override
    public void onError(UiError error) {
        Logger.log(tag, "onError:" + error.a);
        Logger.log(tag, "onError:" + error.c);
        Logger.log(tag, "onError:" + error.b);
    }
}
