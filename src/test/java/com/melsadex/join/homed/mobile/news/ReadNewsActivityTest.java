/*
 * Checks ReadNewsActivity opened through ProgramLauncher for type 8 and id 700001 with demo logged
 * in. The first test waits for the article and its comment count, praises it, posts two comments
 * and then tries a blank one. The second test taps 刷新 and counts the list footers after the list
 * is rebuilt. The helper comment uses the activity held in the news field, so each test assigns
 * news before calling it. Both tests stop their server before their last assertions.
 */
package com.melsadex.join.homed.mobile.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melsadex.join.homed.AppDriver;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.dispatch.ProgramLauncher;
import com.melsadex.join.mobile.application.MobileApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ServerStandIn;

/** The news page opened through the launcher shows its article; praise works, comments post, an empty one is refused. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MobileApplication.class)
public class ReadNewsActivityTest {
    /**
     * Assigned by each test before comment is called; comment reads its views from it.
     */
    private Activity news;

    @Test
    public void showsTheArticlePraiseAndComments() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServerStandIn server = AppDriver.startServer();
        AppDriver.remember("123456");
        AppDriver.autoLogin();
        Intent open = ProgramLauncher.builder(app, 8, "700001").build().getIntent();
        news = Robolectric.buildActivity(ReadNewsActivity.class, open).setup().get();
        final View screen = news.getWindow().getDecorView();

        // 1跟帖 is the count the page shows once the article and its comments have loaded; each
        // posted comment should raise it by one.
        assertTrue(AppDriver.texts(screen), AppDriver.until(() -> AppDriver.texts(screen).contains("[1跟帖]")));
        String shown = AppDriver.texts(screen);
        // The source line is compared with its exact run of spaces between the source and the
        // time.
        assertTrue(shown, shown.contains("[城市新闻：新地铁线开通]") && shown.contains("[本台         2024-05-20 08:00]")
                && shown.contains("The new metro line opened today."));
        // The existing comment lies below the first screen, so it is reached with a swipe.
        assertNotNull(AppDriver.swipeTo(news, "Finally."));

        final TextView praised = (TextView) news.findViewById(R.id.up_text);
        news.findViewById(R.id.up_icon).performClick();
        // The praise count shown must rise to 1 once the click has been answered.
        assertTrue(AppDriver.until(() -> praised.getText().toString().equals("1")));

        final PopupWindow first = comment("第一条评论");
        assertTrue(AppDriver.texts(screen), AppDriver.until(() -> AppDriver.texts(screen).contains("[2跟帖]")));
        // Waits for the input popup to close before the toast is read.
        AppDriver.until(() -> !first.isShowing());
        // 发表成功 is expected as the latest toast once the first comment is posted.
        assertEquals("发表成功", ShadowToast.getTextOfLatestToast());
        comment("第二条评论");
        assertTrue(AppDriver.texts(screen), AppDriver.until(() -> AppDriver.texts(screen).contains("[3跟帖]")));
        shown = AppDriver.texts(screen);
        assertTrue(shown, shown.contains("[第一条评论]") && shown.contains("[第二条评论]"));

        // Text of spaces only; the page must refuse it with a toast and keep the input popup open.
        PopupWindow empty = comment("   ");
        // Stopped before the last asserts, so a failure there still stops the server.
        server.stop();
        assertEquals("您还未输入内容哦", ShadowToast.getTextOfLatestToast());
        assertTrue(empty.isShowing());
    }

    @Test
    public void refreshKeepsOneLoadMoreAndOneAdFooter() throws Exception {
        // each 刷新 must not add another load-more footer and another ad footer
        ServerStandIn server = AppDriver.startServer();
        AppDriver.remember("123456");
        AppDriver.autoLogin();
        Intent open = ProgramLauncher.builder(RuntimeEnvironment.getApplication(), 8, "700001").build().getIntent();
        news = Robolectric.buildActivity(ReadNewsActivity.class, open).setup().get();
        final View screen = news.getWindow().getDecorView();
        assertTrue(AppDriver.texts(screen), AppDriver.until(() -> AppDriver.texts(screen).contains("[1跟帖]")));
        final ListView list = (ListView) news.findViewById(R.id.listView);
        // The adapter loaded first is kept, so a new adapter object shows that the list was
        // rebuilt.
        final ListAdapter loaded = list.getAdapter();
        // Two footers after the first load: the load-more text and the ad.
        assertEquals(2, list.getFooterViewsCount());

        assertTrue(AppDriver.tap(news, "刷新"));
        assertTrue(AppDriver.until(() -> list.getAdapter() != loaded));   // the news came again and the list was rebuilt
        server.stop();
        // Still two after the rebuild, so the refresh did not add the footers again.
        assertEquals(2, list.getFooterViewsCount());   // the load-more text and the ad
    }

    /** Taps the comment bar, writes the text and taps send. */
    private PopupWindow comment(String text) {
        news.findViewById(R.id.popview_comment).performClick();
        // The popup the click just opened is the latest popup window, which holds the input and
        // send views.
        PopupWindow input = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((TextView) input.getContentView().findViewById(R.id.input)).setText(text);
        // The popup is returned so that callers can wait for it to close or check that it is still
        // showing.
        input.getContentView().findViewById(R.id.send).performClick();
        return input;
    }
}
