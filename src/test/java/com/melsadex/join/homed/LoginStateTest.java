/*
 * Tests the login state kept in AppConfig and SessionUtils. Each test gets a fresh server from
 * AppDriver.startServer, stopped afterwards. The account test stores a login through PrefsManager,
 * checks the fields setLoggedIn fills, restarts with clearSession and init, then logs out. The
 * guest test fires two guest-login entry points and waits for both callbacks.
 */
package com.melsadex.join.homed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.JsonObject;
import com.melsadex.join.homed.data.PrefsManager;
import com.melsadex.join.homed.data.SessionUtils;
import com.melsadex.join.mobile.application.MobileApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

import stubs.server.ServerStandIn;

/**
 * The login state: an account login stored by PrefsManager signs the user in, a logout signs out,
 * and the guest login asks the server for a guest account and leaves the user a guest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MobileApplication.class)
public class LoginStateTest {
    private ServerStandIn server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // startServer also clears the stored login and the session, so each test begins logged
        // out.
        server = AppDriver.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void accountLoginAndLogout() {
        JsonObject login = new JsonObject();
        login.addProperty("ret", 0);
        login.addProperty("access_token", "TOKEN-1");
        login.addProperty("user_id", 50001L);
        login.addProperty("device_id", 9L);
        login.addProperty("home_id", 3L);
        // The "login" and "identity" flags of 1 plus the saved login JSON make an account session;
        // setLoggedIn(true) then copies it into the AppConfig fields checked below.
        PrefsManager.getInstance(app).putInt("login", 1);
        PrefsManager.getInstance(app).putInt("identity", 1);
        PrefsManager.getInstance(app).saveLoginInfo(login);
        AppConfig.setLoggedIn(app, true);

        // An account session sets all three state fields to 1, and the user id, token, device and
        // home ids come straight from the JSON above.
        assertEquals(1, AppConfig.loginState);
        assertEquals(1, AppConfig.loginStatus);
        assertEquals(1, AppConfig.accountState);
        assertTrue(SessionUtils.isLoggedIn());
        assertEquals(50001L, AppConfig.userId);
        assertEquals("TOKEN-1", AppConfig.accessToken);
        assertEquals(9L, AppConfig.deviceId);
        assertEquals(3L, AppConfig.homeId);

        // a new start finds the stored session
        AppConfig.clearSession(app, false);
        // clearSession(app, false) empties the in-memory session only, so init can rebuild it from
        // what saveLoginInfo stored.
        AppConfig.init(app);
        assertEquals(1, AppConfig.loginState);
        assertEquals(50001L, AppConfig.userId);

        // Clearing the stored login comes first so that setLoggedIn(false) finds nothing to
        // reload; logged out means state -1, user id -1L and an empty token.
        PrefsManager.getInstance(app).clearLogin();
        AppConfig.setLoggedIn(app, false);
        assertEquals(-1, AppConfig.loginState);
        assertFalse(SessionUtils.isLoggedIn());
        assertEquals(-1L, AppConfig.userId);
        assertEquals("", AppConfig.accessToken);
    }

    @Test
    public void guestLoginGetsAGuestAccountFromTheServer() {
        // A null reference means no callback yet; true or false records which callback fired.
        final AtomicReference<Boolean> result = new AtomicReference<>();
        // two entry points, one request
        SessionManager.getInstance(app).loginAsGuest(new AppSettings.SessionListener() {
            @Override
            public void onSuccess() {
                result.set(true);
            }

            @Override
            public void onFailure() {
                result.set(false);
            }
        });
        final AtomicReference<Boolean> second = new AtomicReference<>();
        TouristLoginHelper.getInstance(app).login(new AppSettings.LoginCallback() {
            @Override
            public void onComplete() {
                second.set(true);
            }

            @Override
            public void onFailure() {
                second.set(false);
            }
        });
        // until runs the main looper, where the callbacks arrive, for up to 20 s. A callback that
        // never fires leaves its reference null, so the assertions below fail.
        AppDriver.until(() -> result.get() != null && second.get() != null);
        assertEquals(Boolean.TRUE, result.get());
        assertEquals(Boolean.TRUE, second.get());
        // A guest is state 0 and not logged in, yet holds a positive user id and a token handed
        // out by the server.
        assertEquals(0, AppConfig.loginState);
        assertFalse(SessionUtils.isLoggedIn());
        assertTrue(AppConfig.userId > 0);
        assertFalse(AppConfig.accessToken.isEmpty());
    }
}
