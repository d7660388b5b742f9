package com.melsadex.join.homed.mobile.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.data.PrefsManager;
import com.melsadex.join.homed.database.AccountRecord;
import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.mobile.application.MobileApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicInteger;

import stubs.server.ServerStandIn;

/**
 * The start-up login's rules: no account session gives 4 (guest login), an account saved with its
 * password logs in again (3), a password the server refuses sends the user to the login screen (1).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MobileApplication.class)
public class AutoLoginTest {
    private ServerStandIn server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new ServerStandIn();
        AppConfig.setServerAddress(app, "http://127.0.0.1:" + server.start(0) + "/");
        AppConfig.clearSession(app, false);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private int run() {
        final AtomicInteger status = new AtomicInteger();
        new AutoLogin(new AutoLogin.LoginCallback() {
            @Override
            public void onLoginFinished(int s, String username, String pwd) {
                status.set(s);
            }
        }).autoLogin();
        long deadline = System.currentTimeMillis() + 15000;
        while (status.get() == 0 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return status.get();
    }

    private void storeAccountSession(String password) {
        JsonObject login = new JsonObject();
        login.addProperty("access_token", "OLD-TOKEN");
        login.addProperty("user_id", 10001L);
        PrefsManager.getInstance(app).putInt("login", 1);
        PrefsManager.getInstance(app).putInt("identity", 1);
        PrefsManager.getInstance(app).saveLoginInfo(login);
        dbHelper.getInstance(app).saveAccount(new AccountRecord("demo", 10001L, password, "0000-00-00", "501", "", 3, 1, password.length()));
        app.getSharedPreferences("APP_LOGIN", Context.MODE_PRIVATE).edit().putBoolean("autologin", true).commit();
    }

    @Test
    public void noAccountSessionAsksForTheGuestLogin() {
        assertEquals(AutoLogin.STATUS_GUEST, run());
    }

    @Test
    public void rememberedPasswordLogsInAgain() {
        storeAccountSession("123456");
        assertEquals(AutoLogin.STATUS_LOGGED_IN, run());
        assertEquals(1, AppConfig.loginState);
        assertEquals(10001L, AppConfig.userId);
        assertNotEquals("OLD-TOKEN", AppConfig.accessToken);
    }

    @Test
    public void refusedPasswordGoesToTheLoginScreen() {
        storeAccountSession("wrong");
        assertEquals(AutoLogin.STATUS_NEED_LOGIN, run());
        assertEquals(-1, AppConfig.loginState);
    }
}
