/*
 * Checks that tapping the first entry of the rank list depends on who is logged in. One test logs
 * in as a guest, opens the list, taps "1. 夜行者" and expects the login dialog and no started
 * activity; it then remembers a password, logs in automatically and opens the list again,
 * expecting the tap to start the VOD player for program 100003. The private helper opens the list,
 * waits for the entry and taps it, so both halves go through the same steps.
 */
package com.melsadex.join.homed.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.melsadex.join.homed.AppDriver;
import com.melsadex.join.homed.mobile.vodplayer.VodPlayerActivity;
import com.melsadex.join.mobile.application.MobileApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.server.ServerStandIn;

/** A rank tapped by a guest shows the login prompt; tapped by a user it opens the player. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MobileApplication.class)
public class RankListActivityTest {

    @Test
    public void guestGetsTheLoginPromptAndAUserThePlayer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServerStandIn server = AppDriver.startServer();
        AppDriver.loginAsGuest();
        // The types are loaded before the list is opened, with the guest login already done.
        AppDriver.loadTypes();
        RankListActivity ranks = openAndTapTheFirstRank(app);
        // A guest's tap starts no activity at all.
        assertNull(shadowOf(ranks).getNextStartedActivity());
        assertNotNull(ranks.getSupportFragmentManager().findFragmentByTag("LoginDialog"));

        // A remembered password and autoLogin turn the guest into a logged-in user for the second
        // pass.
        AppDriver.remember("123456");
        AppDriver.autoLogin();
        ranks = openAndTapTheFirstRank(app);
        server.stop();
        Intent next = shadowOf(ranks).getNextStartedActivity();
        assertEquals(VodPlayerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("100003", next.getStringExtra("EXTRA_PROGRAM_ID"));
    }

    private static RankListActivity openAndTapTheFirstRank(Application app) {
        RankListActivity ranks = Robolectric.buildActivity(RankListActivity.class, new Intent(app, RankListActivity.class)).setup().get();
        final View screen = ranks.getWindow().getDecorView();
        // The screen's texts are the failure message, so a failed wait shows what was on screen
        // instead.
        assertTrue(AppDriver.texts(screen), AppDriver.until(() -> AppDriver.texts(screen).contains("[1. 夜行者]")));
        assertTrue(AppDriver.tap(screen, "1. 夜行者"));
        // The login dialog is added as a pending fragment transaction; executing them makes it
        // findable by its tag.
        ranks.getSupportFragmentManager().executePendingTransactions();
        return ranks;
    }
}
