/*
 * Checks where two third-party tokens are stored. WechatApiRegistrar.saveAccessToken writes the
 * WeChat token, open id and union id into a shared preferences file, which is read back here by
 * file and key names. ShareManager writes a Weibo Oauth2AccessToken, and its own reader returns
 * the same token and uid. Each test uses the Robolectric application, whose preferences start
 * empty for every test.
 */
package com.melsadex.join.homed.thirdparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.melsadex.join.homed.share.ShareManager;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The tokens of the third-party sign-ins are kept where the next step reads them: WeChat's where
 * LoginActivity fetches the WeChat user, Weibo's where the next Weibo share takes it.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyTokenTest {

    @Test
    public void weChatTokenIsKeptWhereTheLoginScreenReadsIt() {
        Application app = RuntimeEnvironment.getApplication();
        WechatApiRegistrar.saveAccessToken(app, "wx-token", 7200L, "wx-refresh", "wx-open", "wx-union");

        // Reads by file and key names, so renaming either on the writing side fails here.
        SharedPreferences sp = app.getSharedPreferences("com_wx_sdk_android", Context.MODE_APPEND);
        assertEquals("wx-token", sp.getString("wx_access_token", ""));
        assertEquals("wx-open", sp.getString("wx_open_id", ""));
        assertEquals("wx-union", sp.getString("wx_union_id", ""));
    }

    @Test
    public void weiboTokenOfASignInIsReadBackByTheNextShare() {
        Application app = RuntimeEnvironment.getApplication();
        // Nothing has been written yet, so the reader returns null rather than an empty token.
        assertNull(ShareManager.readAccessToken(app));

        Bundle grant = new Bundle();
        grant.putString("uid", "1234567890");
        grant.putString("access_token", "2.00abc");
        // expires_in is given in seconds, so 3600 keeps the parsed session valid for an hour,
        // which is enough for isSessionValid below.
        grant.putString("expires_in", "3600");
        ShareManager.writeAccessToken(app, Oauth2AccessToken.parseAccessToken(grant));

        Oauth2AccessToken token = ShareManager.readAccessToken(app);
        assertEquals("2.00abc", token.getToken());
        assertEquals("1234567890", token.getUid());
        assertTrue(token.isSessionValid());
    }
}
