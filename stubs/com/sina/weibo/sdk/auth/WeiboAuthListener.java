// Stand-in for the Weibo SDK's sign-in callback (com.sina.weibo.sdk.auth.WeiboAuthListener), which
// no registry serves. onComplete gets the grant as a Bundle (uid, access_token, expires_in).
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {
    void onComplete(Bundle values);

    void onWeiboException(WeiboException e);

    void onCancel();
}
