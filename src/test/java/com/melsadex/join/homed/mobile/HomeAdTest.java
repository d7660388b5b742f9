package com.melsadex.join.homed.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.melsadex.join.homed.AppDriver;
import com.melsadex.join.homed.mobile.vodplayer.VodPlayerActivity;
import com.melsadex.join.mobile.application.MobileApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.ServerStandIn;

/** The home page's 推广 poster (ad position 3041) opens the program that the ad points at. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MobileApplication.class)
public class HomeAdTest {

    @Test
    public void theAdOpensItsProgram() throws Exception {
        ServerStandIn server = AppDriver.startServer();
        AppDriver.remember("123456");
        AppDriver.autoLogin();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final View screen = main.getWindow().getDecorView();
        boolean shown = AppDriver.until(() -> AppDriver.texts(screen).contains("[推广]"));
        server.stop();
        assertTrue(AppDriver.texts(screen), shown);

        assertTrue(AppDriver.tap(screen, "推广"));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(VodPlayerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("100003", next.getStringExtra("EXTRA_PROGRAM_ID"));
    }
}
