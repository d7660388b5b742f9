package com.melsadex.join.homed.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.melsadex.join.homed.AppDriver;
import com.melsadex.join.homed.mobile.vodplayer.VodPlayerActivity;
import com.melsadex.join.homed.mobile.widget.AdImageSwitcher;
import com.melsadex.join.mobile.application.MobileApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import stubs.server.ServerStandIn;

/** The home page's ads (推广 poster 3041, the slots 3042 under its sections) open the programs that they point at. */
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

    /** The ad slot under 点播 on 推荐, then the one on the 点播 page (under 电影), each opens its program. */
    @Test
    @Config(qualifiers = "h2000dp")   // 推荐 shows 点播's slot without scrolling
    public void theSectionAdsOpenTheirPrograms() throws Exception {
        ServerStandIn server = AppDriver.startServer();
        AppDriver.remember("123456");
        AppDriver.autoLogin();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager tabs = main.findViewById(R.id.home_pager);
        for (String tab : new String[]{"推荐", "点播"}) {
            for (int i = 0; i < tabs.getAdapter().getCount(); i++) if (tab.equals(tabs.getAdapter().getPageTitle(i))) tabs.setCurrentItem(i);
            int slots = tab.equals("推荐") ? 1 : 2;
            List<View> ads = AppDriver.until(() -> { List<View> a = shownAds(main.getWindow().getDecorView(), new ArrayList<>()); return a.size() == slots ? a : null; });
            assertTrue(ads.get(slots - 1).performClick());
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(VodPlayerActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(tab.equals("推荐") ? "100001" : "100003", next.getStringExtra("EXTRA_PROGRAM_ID"));
        }
        server.stop();
    }

    private static List<View> shownAds(View view, List<View> ads) {
        if (view.getVisibility() != View.VISIBLE) return ads;
        if (view instanceof AdImageSwitcher) ads.add(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) shownAds(((ViewGroup) view).getChildAt(i), ads);
        return ads;
    }
}
