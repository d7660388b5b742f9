/*
 * Checks that one call to AppConfig.setServerAddress rewrites every server URL field of AppConfig
 * to the same address. The address is given a trailing slash, and the WebSocket URLs switch to the
 * ws scheme on the same host and port. Code-fixed hosts are also redirected, and AppConfig.init
 * reads the saved address back.
 */
package com.melsadex.join.homed;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Every server URL of the app follows the one server address setting, which is kept across starts.
 */
@RunWith(RobolectricTestRunner.class)
public class AppConfigServerTest {

    @Test
    public void changingTheServerAddressPointsEveryUrlAtIt() {
        Application app = RuntimeEnvironment.getApplication();
        // The address goes in without a trailing slash, yet every expected value below ends in
        // "/", so the setter adds it.
        AppConfig.setServerAddress(app, "http://127.0.0.1:9123");

        String base = "http://127.0.0.1:9123/";
        assertEquals(base, AppConfig.serverAddress);
        assertEquals(base + "account/logout", AppConfig.serverUrl + "account/logout");
        // Each field here, camel-case or constant-style, must equal the base exactly, with no path
        // of its own.
        for (String url : new String[]{AppConfig.apiBaseUrl, AppConfig.API_BASE_URL, AppConfig.baseUrl,
                AppConfig.accountServerUrl, AppConfig.accountBaseUrl, AppConfig.accountApiUrl,
                AppConfig.USER_INFO_BASE_URL, AppConfig.SUMMARY_BASE_URL, AppConfig.scoreBaseUrl,
                AppConfig.orderServerUrl, AppConfig.feeServerUrl, AppConfig.slaveAddress, AppConfig.appsAddress}) {
            assertEquals(base, url);
        }
        assertEquals("ws://127.0.0.1:9123/", AppConfig.wsUrl);
        assertEquals(AppConfig.wsUrl, AppConfig.webSocketUrl);
        assertEquals(base + "share/index.html?videoid=1", AppConfig.shareBaseUrl + "?videoid=1");
        // the code's fixed address goes to the server too
        assertEquals(base + "android/annual/top.png",
                AppConfig.resolveHost("http://203.0.113.10/android/annual/top.png"));

        // a later start reads the stored address back
        AppConfig.serverAddress = "http://10.0.0.1/";
        // The static field was just overwritten in memory, so matching the base again proves init
        // reads the stored address rather than keeping the field's value.
        AppConfig.init(app);
        assertEquals(base, AppConfig.serverAddress);
        assertEquals(base, AppConfig.accountApiUrl);
    }
}
