/*
 * Opens VodPlayerActivity directly from its createIntent for program 100001 with type 2, after
 * AppDriver starts the server and logs in as a guest. It waits until the screen text includes the
 * program's title, then stops the server. The checks that follow read only what is already on
 * screen, the title and the play count.
 */
package com.melsadex.join.homed.mobile.vodplayer;

import static com.melsadex.join.homed.AppDriver.texts;
import static com.melsadex.join.homed.AppDriver.until;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.melsadex.join.homed.AppDriver;
import com.melsadex.join.mobile.application.MobileApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.server.ServerStandIn;

/** The on-demand player opened for a program shows that program's details from the server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MobileApplication.class)
public class VodPlayerActivityTest {

    @Test
    public void showsTheProgramItWasOpenedFor() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServerStandIn server = AppDriver.startServer();
        AppDriver.loginAsGuest();

        VodPlayerActivity player = Robolectric.buildActivity(VodPlayerActivity.class,
                VodPlayerActivity.createIntent(app, 2, "100001", null, 0, null, 0)).setup().get();
        until(() -> texts(player).contains("长风万里"));
        server.stop();

        String texts = texts(player);
        assertTrue(texts, texts.contains("长风万里"));
        assertTrue(texts, texts.contains("1.5万次播放"));
    }
}
