// Stand-in for the Weibo SDK's share factory (com.sina.weibo.sdk.api.share.WeiboShareSDK), which no
// registry serves. No Weibo client or network is behind the API it makes: without a token the
// user signs in first (SsoHandler, and the listener gets the grant), then the user posts the
// message, and the answer comes back as the Weibo client sends it: an intent with the action
// ACTION_SDK_REQ_ACTIVITY to the app's own package, which the activity that takes Weibo answers
// declares.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.constant.WBConstants;

public class WeiboShareSDK {
    private static final String ACTION_SDK_REQ_ACTIVITY = "com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY";
    private static final String EXTRA_ERR_CODE = "_weibo_resp_errcode";
    private static final String EXTRA_ERR_MSG = "_weibo_resp_errstr";
    private static final String EXTRA_TRANSACTION = "_weibo_transaction";

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean sendRequest(final Activity activity, SendMultiMessageToWeiboRequest request,
                                       AuthInfo authInfo, String token, WeiboAuthListener listener) {
                if (TextUtils.isEmpty(token)) {
                    new SsoHandler(activity, authInfo).authorize(listener);
                }
                final Intent answer = new Intent(ACTION_SDK_REQ_ACTIVITY)
                        .setPackage(activity.getPackageName())
                        .putExtra(EXTRA_ERR_CODE, WBConstants.ErrorCode.ERR_OK)
                        .putExtra(EXTRA_ERR_MSG, "")
                        .putExtra(EXTRA_TRANSACTION, request.transaction);
                new Handler(Looper.getMainLooper()).post(() -> activity.startActivity(answer));
                return true;
            }

            @Override
            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
                if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                    return false;
                }
                BaseResponse response = new BaseResponse();
                response.errCode = intent.getIntExtra(EXTRA_ERR_CODE, WBConstants.ErrorCode.ERR_FAIL);
                response.errMsg = intent.getStringExtra(EXTRA_ERR_MSG);
                response.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
                handler.onResponse(response);
                return true;
            }
        };
    }
}
