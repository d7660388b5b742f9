/*
 * Drives ProgramActivity, opened for type 2 and a label the way the all-types screen opens it,
 * with demo logged in. The open helper logs in, loads the types and waits for a known title. The
 * tests then tap titles and check which activity each tap starts; for the series, the player is
 * built from the started intent and swiped until its episodes show. Each test starts and stops its
 * own server.
 */
package com.melsadex.join.homed.mobile.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.melsadex.join.homed.AppDriver;
import com.melsadex.join.homed.mobile.carema.MonitorPlayActivity;
import com.melsadex.join.homed.mobile.vodplayer.VodPlayerActivity;
import com.melsadex.join.homed.mobile.vrplayer.VRPlayerActivity;
import com.melsadex.join.mobile.application.MobileApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.server.ServerStandIn;

/** A program list shows a series under its chip, and tapping it plays the series' episodes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MobileApplication.class)
public class ProgramActivityTest {

    @Test
    public void showsASeriesAndOpensItsEpisodes() throws Exception {
        ServerStandIn server = AppDriver.startServer();
        // Label 1100 is the list whose chips include 电视剧 and whose programs include 晴天.
        Activity programs = open(1100);
        final View screen = programs.getWindow().getDecorView();
        assertTrue(AppDriver.tap(screen, "电视剧"));
        // until's result is the assertion, with the screen's bracketed texts as the message so a
        // failure shows what was on screen.
        assertTrue(AppDriver.texts(screen), AppDriver.until(() -> AppDriver.texts(screen).contains("[晴天]")));

        assertTrue(AppDriver.tap(screen, "晴天"));
        // Reads the intent the tap just started, before anything else can start another.
        Intent next = shadowOf(programs).getNextStartedActivity();
        assertEquals(VodPlayerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("300001", next.getStringExtra("EXTRA_SERIES_ID"));
        // The player is built from that very intent, so it gets the series id checked above.
        final View player = Robolectric.buildActivity(VodPlayerActivity.class, next).setup().get().getWindow().getDecorView();
        // swipeUntil runs inside until, so the swiping is tried again until the episode numbers
        // appear.
        boolean episodes = AppDriver.until(() -> AppDriver.swipeUntil(player, () -> AppDriver.texts(player).contains("[1][2][3]")));
        // Stopped before the assertion, so the server also stops when the episodes never appear.
        server.stop();
        assertTrue(AppDriver.texts(player), episodes);
    }

    @Test
    public void aVrVideoOpensTheVrPlayerAndAMonitorItsPlayer() throws Exception {
        ServerStandIn server = AppDriver.startServer();
        Activity programs = open(1101);
        // Each tap's intent is read right after the tap, pairing the VR title with the first
        // started activity and the monitor with the second.
        assertTrue(AppDriver.tap(AppDriver.swipeTo(programs, "归途"), "归途"));
        Intent vr = shadowOf(programs).getNextStartedActivity();
        assertTrue(AppDriver.tap(AppDriver.swipeTo(programs, "小区大门"), "小区大门"));
        Intent monitor = shadowOf(programs).getNextStartedActivity();
        // Stopped before the asserts so that a wrong class does not leave the server running.
        server.stop();
        assertEquals(VRPlayerActivity.class.getName(), vr.getComponent().getClassName());
        assertEquals(MonitorPlayActivity.class.getName(), monitor.getComponent().getClassName());
    }

    /** demo's program list of a label, as the all-types screen opens a type, once it shows its programs. */
    private static Activity open(int label) {
        AppDriver.remember("123456");
        AppDriver.autoLogin();
        // Types are loaded before the activity is built.
        AppDriver.loadTypes();
        Application app = RuntimeEnvironment.getApplication();
        Activity programs = Robolectric.buildActivity(ProgramActivity.class,
                new Intent(app, ProgramActivity.class).putExtra("type", 2).putExtra("label", label)).setup().get();
        // This wait's result is not asserted; a list that never loads fails later, when a tap
        // finds no title.
        AppDriver.until(() -> AppDriver.texts(programs).contains("[长风万里]"));
        return programs;
    }
}
