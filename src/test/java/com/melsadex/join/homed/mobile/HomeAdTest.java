package com.melsadex.join.homed.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.melsadex.join.homed.AppDriver;
import com.melsadex.join.homed.mobile.vodplayer.VodPlayerActivity;
import com.melsadex.join.homed.mobile.widget.AdImageSwitcher;
import com.melsadex.join.mobile.application.MobileApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import stubs.server.ServerStandIn;

/**
 * The home page's ads (推广 poster 3041, the slots 3042 under its sections) open the programs that
 * they point at; its lists scroll on a phone's screen, and a pull at the top reloads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MobileApplication.class)
public class HomeAdTest {
    private ServerStandIn server;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
        AppDriver.remember("123456");
        AppDriver.autoLogin();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theAdOpensItsProgram() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final View screen = main.getWindow().getDecorView();
        boolean shown = AppDriver.until(() -> AppDriver.texts(screen).contains("[推广]"));
        assertTrue(AppDriver.texts(screen), shown);

        assertTrue(AppDriver.tap(screen, "推广"));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(VodPlayerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("100003", next.getStringExtra("EXTRA_PROGRAM_ID"));
    }

    /**
     * On a phone's screen, a swipe on 推荐 reaches the ad slot under 点播 and the last section, and
     * one on the 点播 page its slot under 电影 and 笑在一起; each slot opens its program.
     */
    @Test
    public void theSectionAdsOpenTheirPrograms() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View screen = main.getWindow().getDecorView();
        ViewPager tabs = main.findViewById(R.id.home_pager);
        AppDriver.until(tabs::getAdapter);
        for (String tab : new String[]{"推荐", "点播"}) {
            choose(tabs, tab);
            View ad = AppDriver.until(() -> AppDriver.swipeUntil(screen, () -> AppDriver.shown(screen, AdImageSwitcher.class::isInstance)));
            assertTrue(ad.performClick());
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(VodPlayerActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(tab.equals("推荐") ? "100001" : "100003", next.getStringExtra("EXTRA_PROGRAM_ID"));
            assertNotNull(AppDriver.swipeTo(main, tab.equals("推荐") ? "归途" : "笑在一起"));
        }
    }

    /** A pull down at the top of 推荐 reloads the page. */
    @Test
    public void aPullAtTheTopOfTheRecommendedPageReloadsIt() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View screen = main.getWindow().getDecorView();
        ListView list = (ListView) AppDriver.until(() -> AppDriver.shown(screen, ListView.class::isInstance));
        AppDriver.until(list::getAdapter);
        AppDriver.run(2000);
        ListAdapter built = list.getAdapter();
        AppDriver.swipe(screen, screen.getHeight() / 3f, screen.getHeight() * 2 / 3f);
        // the pull's header scrolls by the looper's clock, which an idle looper holds still: so
        // the looper runs task by task, its clock moving on by 1 ms a task
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (long end = System.currentTimeMillis() + 20000; list.getAdapter() == built && System.currentTimeMillis() < end; ) {
            if (looper.getNextScheduledTaskTime().toMillis() <= SystemClock.uptimeMillis()) looper.runOneTask();
            ShadowSystemClock.advanceBy(Duration.ofMillis(1));
            Thread.sleep(1);
        }
        assertNotSame(built, list.getAdapter());
    }

    /** The 卫视 list of the 频道 tab reaches its end with a swipe. */
    @Test
    public void theChannelTabsListReachesItsEnd() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.titlebar_textview2).performClick();
        ViewPager tabs = AppDriver.until(() -> main.findViewById(R.id.channel_pager));
        // as a user would, 卫视 is chosen once the page shows its first list (央视's)
        assertNotNull(AppDriver.until(() -> AppDriver.swipeTo(main, "综合频道")));
        choose(tabs, "卫视");
        assertNotNull(AppDriver.until(() -> AppDriver.swipeTo(main, "没有更多了")));
    }

    /** A 点播 page whose programs the server fails to give after the user has left the app. */
    @Test
    public void aPageLeftBeforeItsLoadFailsCrashesNothing() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ViewPager tabs = main.get().findViewById(R.id.home_pager);
        AppDriver.until(tabs::getAdapter);
        AppDriver.run(1000);
        server.stop();
        choose(tabs, "点播");
        main.pause().stop().destroy();
        AppDriver.run(2000);
    }

    /** Turns the pager to the page of that title. */
    private static void choose(ViewPager tabs, String title) {
        for (int i = 0; i < tabs.getAdapter().getCount(); i++) if (title.equals(tabs.getAdapter().getPageTitle(i))) tabs.setCurrentItem(i, false);
    }
}
