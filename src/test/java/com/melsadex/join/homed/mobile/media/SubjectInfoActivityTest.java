/*
 * Checks SubjectInfoActivity opened through ProgramLauncher for type 21 and id 800001, with demo
 * logged in from a remembered password. It waits for the subject's items, then clicks the title
 * bar's right icon twice and reads the user's favourites from the server after each click to see
 * 800001 added and then removed. favourites turns the callback-based list request into a string
 * that the test can poll.
 */
package com.melsadex.join.homed.mobile.media;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.melsadex.join.homed.AppDriver;
import com.melsadex.join.homed.data.ApiClient;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.dispatch.ProgramLauncher;
import com.melsadex.join.mobile.application.MobileApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.server.ServerStandIn;

/** The subject page opened through the launcher shows the subject and its items; its favourite goes on and off. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MobileApplication.class)
public class SubjectInfoActivityTest {

    @Test
    public void showsItsItemsAndFavouriteGoesOnAndOff() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServerStandIn server = AppDriver.startServer();
        AppDriver.remember("123456");
        AppDriver.autoLogin();
        AppDriver.loadTypes();
        // Type 21 makes the launcher build the subject page's intent rather than a player's.
        Intent open = ProgramLauncher.builder(app, 21, "800001").build().getIntent();
        Activity subject = Robolectric.buildActivity(SubjectInfoActivity.class, open).setup().get();
        final View screen = subject.getWindow().getDecorView();

        assertTrue(AppDriver.texts(screen), AppDriver.until(() -> AppDriver.texts(screen).contains("[夜行者]")));
        String shown = AppDriver.texts(screen);
        assertTrue(shown, shown.contains("[动作精选]") && shown.contains("[长风万里]"));

        View favourite = subject.findViewById(R.id.title_right_icon);
        favourite.performClick();
        // The id is matched with its quotes so that it only matches the value "800001" in the
        // answer text.
        assertTrue(AppDriver.until(() -> favourites().contains("\"800001\"")));
        // Waits for the icon to be enabled again before the second click; the wait's own result is
        // not asserted.
        AppDriver.until(favourite::isEnabled);
        favourite.performClick();
        boolean removed = AppDriver.until(() -> !favourites().contains("\"800001\""));
        // Stopped before the assertion, so the server also stops when the removal never shows.
        server.stop();
        assertTrue(removed);
    }

    /** The user's favourites as the stand-in lists them now. */
    private static String favourites() {
        // A one-element array lets the lambda store the answer in a local variable.
        final String[] list = {null};
        // Page 1 with up to 100 entries, enough to hold the test's single favourite.
        ApiClient.getInstance().getFavoriteList(1, 100, "", 1, content -> list[0] = content);
        // The request answers through its callback, so this polls until the answer has been
        // stored.
        AppDriver.until(() -> list[0] != null);
        return list[0];
    }
}
