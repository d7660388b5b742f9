/*
 * Checks the status the start-up login returns, and the login state it leaves in AppConfig,
 * against a server started before each test and stopped after it. A test that wants a saved
 * account calls remember with a password before autoLogin, so the server's answer to that password
 * decides between a fresh session and the login screen.
 */
package com.melsadex.join.homed.mobile.dispatch;

import static com.melsadex.join.homed.AppDriver.autoLogin;
import static com.melsadex.join.homed.AppDriver.remember;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.AppDriver;
import com.melsadex.join.mobile.application.MobileApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.ServerStandIn;

/**
 * The start-up login's rules: no account session gives 4 (guest login), an account saved with its
 * password logs in again (3), a password the server refuses sends the user to the login screen (1).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MobileApplication.class)
public class AutoLoginTest {
    /**
     * Set in setUp and stopped in tearDown, so every test talks to its own running server.
     */
    private ServerStandIn server;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void noAccountSessionAsksForTheGuestLogin() {
        // Nothing is remembered here, so autoLogin has no account session to reuse and must ask
        // for the guest login.
        assertEquals(AutoLogin.STATUS_GUEST, autoLogin());
    }

    @Test
    public void rememberedPasswordLogsInAgain() {
        // The saved password matches demo's, so the server accepts it.
        remember("123456");
        assertEquals(AutoLogin.STATUS_LOGGED_IN, autoLogin());
        assertEquals(1, AppConfig.loginState);
        assertEquals(10001L, AppConfig.userId);
        // The token after the login must not be "OLD-TOKEN", which shows the login replaced the
        // token rather than keeping the one it started with.
        assertNotEquals("OLD-TOKEN", AppConfig.accessToken);
    }

    @Test
    public void refusedPasswordGoesToTheLoginScreen() {
        // A password the server refuses leaves the session unusable, so autoLogin reports that a
        // login is needed.
        remember("wrong");
        assertEquals(AutoLogin.STATUS_NEED_LOGIN, autoLogin());
        // -1 is the same logged-out state the push tests assert after a forced logout.
        assertEquals(-1, AppConfig.loginState);
    }
}
