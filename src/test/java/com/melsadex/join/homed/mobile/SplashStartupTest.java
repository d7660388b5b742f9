package com.melsadex.join.homed.mobile;

import static com.melsadex.join.homed.AppDriver.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.AppDriver;
import com.melsadex.join.homed.mobile.account.LoginActivity;
import com.melsadex.join.mobile.application.MobileApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubs.server.ServerStandIn;

/**
 * The start-up job: the splash asks for its permissions, logs in (a guest without an account
 * session), shows the splash ads and then opens the main screen, which asks a guest for no phone;
 * a remembered password that the server refuses ends in the login screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MobileApplication.class)
public class SplashStartupTest {
    private ServerStandIn server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = AppDriver.startServer();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Intent runSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = started(splash);
        assertTrue(splash.isFinishing());
        return next;
    }

    @Test
    public void guestStartEndsInTheMainScreen() throws Exception {
        Intent next = runSplash();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, AppConfig.loginState);
        assertTrue(AppConfig.userId > 0);
        Robolectric.buildActivity(MainActivity.class, next).setup();
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertFalse(ShadowToast.showedToast("你还没有绑定手机号，请绑定"));
    }

    @Test
    public void refusedRememberedPasswordEndsInTheLoginScreen() throws Exception {
        AppDriver.remember("wrong");

        Intent next = runSplash();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("autoLoginFailed", false));
    }

    @Test
    public void backDuringTheWaitOpensNothingAfterwards() throws Exception {
        // after back, the pending wait message must not open the next screen (or the ads)
        SplashActivity splash = (SplashActivity) AppDriver.start(new Intent(app, SplashActivity.class));
        AppDriver.run(1000);
        assertNull(shadowOf(splash).getNextStartedActivity());
        AppDriver.back(splash);
        assertTrue(splash.isFinishing());
        AppDriver.run(8000);   // past the 3 s wait and the 3 s splash ad
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
