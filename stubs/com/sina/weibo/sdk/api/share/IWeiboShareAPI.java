// Stand-in for the Weibo SDK's share interface (com.sina.weibo.sdk.api.share.IWeiboShareAPI), which
// no registry serves; WeiboShareSDK.createWeiboAPI makes one. sendRequest posts a message as the
// signed-in user; the answer comes back to the app as an intent, which handleWeiboResponse reads.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public interface IWeiboShareAPI {
    boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request, AuthInfo authInfo,
                        String token, WeiboAuthListener listener);

    boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);
}
