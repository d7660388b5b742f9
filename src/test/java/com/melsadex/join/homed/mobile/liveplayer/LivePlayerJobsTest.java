package com.melsadex.join.homed.mobile.liveplayer;

import static com.melsadex.join.homed.mobile.LoggedInUser.run;
import static com.melsadex.join.homed.mobile.LoggedInUser.texts;
import static com.melsadex.join.homed.mobile.LoggedInUser.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.melsadex.join.homed.mobile.LoggedInUser;
import com.melsadex.join.mobile.application.MobileApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;

/** The live player's jobs, run by a user logged in through LoginActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MobileApplication.class)
public class LivePlayerJobsTest {
    private LoggedInUser user;

    @Before
    public void setUp() throws Exception {
        user = new LoggedInUser();
    }

    @After
    public void tearDown() {
        user.server.stop();
    }

    /** 换台 lists the other channels; one tapped goes through its limits (体育频道: no lookback 11:58-17:58) and plays. */
    @Test
    @Config(qualifiers = "h2000dp")   // the list shows 换台 without scrolling
    public void theChannelSwitchListsTheChannels() throws Exception {
        LivePlayerActivity live = (LivePlayerActivity) user.open(1, "4200000001", null);
        String shown = waitFor(live.listView, "[少儿频道]", 3000);
        assertTrue(shown, shown.indexOf("[体育频道][卫视高清][少儿频道]") > shown.indexOf("[换台]"));

        ArrayList<View> sports = new ArrayList<>();
        live.listView.findViewsWithText(sports, "体育频道", View.FIND_VIEWS_WITH_TEXT);
        View row = sports.get(0);
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
        waitFor(live.channelNameView, "体育频道", 3000);
        run(1000);
        assertEquals("体育频道", live.channelNameView.getText().toString());
        Calendar soon = Calendar.getInstance();
        soon.add(Calendar.MINUTE, 2);
        int hour = soon.get(Calendar.HOUR_OF_DAY);
        Dialog limit = ShadowDialog.getLatestDialog();
        if (hour >= 12 && hour < 18) {
            assertTrue(texts(limit.getWindow().getDecorView()).contains("[此回看节目暂时限播]"));
        } else {
            assertTrue(live.videoSurface.isPlaying());
        }
    }
}
