/*
 * Checks ProgramListActivity, opened through its createIntent after a guest login. The first test
 * waits for the list, checks the chip row and that the 电视剧 chip narrows the list to its series.
 * The second test taps 好评 and then 最新 and matches the order of five titles against a regular
 * expression. Each test starts its server and stops it before its final assertions.
 */
package com.melsadex.join.homed.mobile.media;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import com.melsadex.join.homed.AppDriver;
import com.melsadex.join.mobile.application.MobileApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.server.ServerStandIn;

/** The program list opened with its createIntent shows its filter chips and list; a chip narrows the list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MobileApplication.class)
public class ProgramListActivityTest {

    @Test
    public void showsChipsAndListAndAChipNarrowsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServerStandIn server = AppDriver.startServer();
        AppDriver.loginAsGuest();
        // Label 1100 with 0 as the second value, the same list ProgramActivityTest opens.
        final View screen = Robolectric.buildActivity(ProgramListActivity.class, ProgramListActivity.createIntent(app, 1100, 0))
                .setup().get().getWindow().getDecorView();

        assertTrue(AppDriver.texts(screen), AppDriver.until(() -> AppDriver.texts(screen).contains("[长风万里]")));
        String shown = AppDriver.texts(screen);
        // The chips must appear side by side in this exact order, as one run of bracketed texts.
        assertTrue(shown, shown.contains("[最热][最新][好评][全部][电影][电视剧]"));
        assertTrue(shown, shown.contains("[晴天]"));

        assertTrue(AppDriver.tap(screen, "电视剧"));
        // Waits until the film drops out; the result is checked by the assertions below, once the
        // server has stopped.
        AppDriver.until(() -> !AppDriver.texts(screen).contains("[长风万里]"));
        server.stop();
        shown = AppDriver.texts(screen);
        assertTrue(shown, shown.contains("[晴天]"));
        assertFalse(shown, shown.contains("[长风万里]"));
    }

    @Test
    public void goodAndNewChipsReorderTheList() throws Exception {
        ServerStandIn server = AppDriver.startServer();
        AppDriver.loginAsGuest();
        final View screen = Robolectric.buildActivity(ProgramListActivity.class,
                ProgramListActivity.createIntent(RuntimeEnvironment.getApplication(), 1100, 0)).setup().get().getWindow().getDecorView();
        AppDriver.until(() -> AppDriver.texts(screen).contains("[长风万里]"));
        assertTrue(AppDriver.tap(screen, "好评"));
        // The regular expression only passes when the five titles appear in this order: 夜行者 first,
        // 归途 last.
        boolean byScore = AppDriver.until(() -> AppDriver.texts(screen).matches(".*\\[夜行者\\].*\\[长风万里\\].*\\[晴天\\].*\\[笑在一起\\].*\\[归途\\].*"));
        assertTrue(AppDriver.tap(screen, "最新"));
        // 最新 must reverse the ends: 晴天 first and 夜行者 last.
        boolean byDate = AppDriver.until(() -> AppDriver.texts(screen).matches(".*\\[晴天\\].*\\[归途\\].*\\[笑在一起\\].*\\[长风万里\\].*\\[夜行者\\].*"));
        server.stop();
        // Both orders are asserted together after stop, so the server stops whichever order fails.
        assertTrue(AppDriver.texts(screen), byScore && byDate);
    }
}
