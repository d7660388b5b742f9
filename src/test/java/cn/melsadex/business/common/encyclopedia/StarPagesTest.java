package cn.melsadex.business.common.encyclopedia;

import static com.melsadex.join.homed.AppDriver.next;
import static com.melsadex.join.homed.AppDriver.start;
import static com.melsadex.join.homed.AppDriver.swipeTo;
import static com.melsadex.join.homed.AppDriver.tap;
import static com.melsadex.join.homed.AppDriver.texts;
import static com.melsadex.join.homed.AppDriver.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.melsadex.business.common.R;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.AppDriver;
import com.melsadex.join.homed.mobile.MyHomeActivity;
import com.melsadex.join.homed.mobile.dispatch.ProgramLauncher;
import com.melsadex.join.mobile.application.MobileApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ServerStandIn;

/** The star pages: a star opens from both players and from ProgramLauncher; following and unfollowing; its works tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MobileApplication.class)
public class StarPagesTest {
    /**
     * Started in setUp and stopped in tearDown, which JUnit runs even when a test fails.
     */
    private ServerStandIn server;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
        AppDriver.logIn("demo", "123456");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aStarOpensFromThePlayersAndTheFavouritesAndIsFollowedAndUnfollowed() throws Exception {
        // Keeps the star screen from the last loop pass (the VR player's) for the checks after the
        // loop.
        Activity star = null;
        // the series 晴天 in the player and in the VR player (vendor 40008): its star's fellow actor 张远
        for (String vendor : new String[]{null, "40008"}) {
            // Both passes launch the same program and series, so the same star id s1 is expected
            // from each player.
            Activity player = start(ProgramLauncher.builder(RuntimeEnvironment.getApplication(), 2, "100005")
                    .setSeriesId("300001").setVendorCode(vendor).build().getIntent());
            // swipeTo swipes until the actor's name is whole on screen, until retries that, and
            // tap then taps the returned view's text or its nearest clickable parent.
            tap(until(() -> swipeTo(player, "张远")), "张远");
            star = next(player);
            assertEquals(StarDetailActivity.class, star.getClass());
            assertEquals("s1", star.getIntent().getStringExtra("EXTRA_STAR_ID"));
        }
        // A final copy of star for the lambdas below.
        final Activity page = star;
        until(() -> texts(page).contains("[张远]"));
        // on a phone's screen, a swipe up on the star's header brings 详情 into view
        assertNotNull(until(() -> swipeTo(page, "中文名：张远")));
        ViewPager pager = (ViewPager) page.findViewById(R.id.viewPager);
        // instantiateItem returns the fragment of pager page 0, whose view holds the details that
        // must not read 暂无数据.
        String details = texts(((Fragment) pager.getAdapter().instantiateItem(pager, 0)).getView());
        assertFalse(details, details.contains("暂无数据"));
        star.findViewById(R.id.ll_star_follow).performClick();
        // The success toast shows that the follow request was answered.
        until(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));

        // in the favourites, a tap opens it through ProgramLauncher
        Activity favourites = start(new Intent(RuntimeEnvironment.getApplication(), MyHomeActivity.class).putExtra("type", 102));
        tap(favourites, "张远");
        assertEquals("s1", next(favourites).getIntent().getStringExtra("EXTRA_STAR_ID"));

        final FragmentActivity followed = (FragmentActivity) start(new Intent(RuntimeEnvironment.getApplication(), MyFollowStarActivity.class));
        until(() -> texts(followed).contains("[张远]"));
        tap(followed, "取消关注");
        // The unfollow confirmation is a DialogFragment. The test waits until it is added under
        // its tag, then taps 确定 in the dialog's own window, which the activity's decor view
        // doesn't hold.
        until(() -> followed.getSupportFragmentManager().findFragmentByTag("cancelFollowDialog") != null);
        tap(((DialogFragment) followed.getSupportFragmentManager().findFragmentByTag("cancelFollowDialog")).getDialog()
                .getWindow().getDecorView(), "确定");
        until(() -> "取消成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, AppDriver.call("favorite/get_list?type=13&accesstoken=" + AppConfig.accessToken).get("total").getAsInt());
    }

    @Test
    public void eachWorksTabListsOnlyItsKind() throws Exception {
        // ProgramLauncher with type 13 and id s2 opens the star page directly.
        Activity star = start(ProgramLauncher.builder(RuntimeEnvironment.getApplication(), 13, "s2").build().getIntent());
        ViewPager pager = (ViewPager) star.findViewById(R.id.viewPager);
        // tab, a work it lists, a work of the other kind
        for (String[] tab : new String[][]{{"电影", "[长风万里]", "晴天"}, {"电视剧", "[共3集]", "长风万里"}}) {
            tap(star, tab[0]);
            // After the tap, getCurrentItem is the tab's page; its fragment's view is read.
            final View shown = ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
            // the pager scrolls to the tab on the screen's frames, which Robolectric doesn't draw
            until(() -> {
                // Each poll moves the scroller on one step; the wait ends when the page's left
                // edge equals the pager's scroll x and the expected work shows.
                pager.computeScroll();
                return texts(shown).contains(tab[1]) && shown.getLeft() == pager.getScrollX();
            });
            // Strips the brackets, since swipeTo matches the plain text.
            assertNotNull(swipeTo(star, tab[1].substring(1, tab[1].length() - 1)));
            // For example, the 电影 tab must show 长风万里 and must not show 晴天.
            assertTrue(texts(shown), texts(shown).contains(tab[1]) && !texts(shown).contains(tab[2]));
        }
    }
}
