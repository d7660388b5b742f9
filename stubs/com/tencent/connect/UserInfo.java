// Stand-in for the QQ open SDK's user-info request (com.tencent.connect.UserInfo), which no
// registry serves. It answers as the QQ service would without a network: the test user's profile
// for a valid token, the service's token error otherwise. There is no picture service, so the
// avatar URLs are empty. The answer comes on the main thread.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        final JSONObject response = new JSONObject();
        try {
            if (token.isSessionValid()) {
                response.put("ret", 0);
                response.put("msg", "");
                response.put("nickname", "QQ测试用户");
                response.put("gender", "男");
                response.put("figureurl_qq_1", "");
                response.put("figureurl_qq_2", "");
            } else {
                response.put("ret", 100016);
                response.put("msg", "access token check failed");
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(response));
    }
}
