package cn.melsadex.business.common.annualsummary;

import static com.melsadex.join.homed.AppDriver.call;
import static com.melsadex.join.homed.AppDriver.until;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import cn.melsadex.business.common.R;

import com.melsadex.join.homed.AppDriver;
import com.melsadex.join.mobile.application.MobileApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

import stubs.server.ServerStandIn;

/** The yearly summary gives the user who watched more the higher title. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MobileApplication.class, shadows = SummaryLogActivityTest.TextOnBitmapCanvas.class)
public class SummaryLogActivityTest {

    /** The page pictures hold their texts, so that what a page shows can be read. */
    @Implements(Canvas.class)
    public static class TextOnBitmapCanvas extends ShadowLegacyCanvas {
        /**
         * Only this drawText overload is replaced. It records just the start..end range, in
         * brackets, into the shadow's description, which the bitmap's description returns at the
         * end of the test.
         */
        @Implementation
        protected void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
            appendDescription("[" + text.subSequence(start, end) + "]");
        }
    }

    @Test
    public void theUserWhoWatchedMoreHasTheHigherTitle() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());   // the phone plays its music
        ServerStandIn server = AppDriver.startServer();
        // demo watched two films this year, alice one
        String demo = call("account/login?account=demo&pwd=123456").get("access_token").getAsString();
        String alice = call("account/login?account=alice&pwd=alice123").get("access_token").getAsString();
        // Each history/add records one watched film; demo gets two and the second account one.
        call("history/add?id=100001&offtime=600&accesstoken=" + demo);
        call("history/add?id=100003&offtime=600&accesstoken=" + demo);
        call("history/add?id=100002&offtime=600&accesstoken=" + alice);

        // Each row holds the account, its password and its expected title, in brackets as the
        // shadow records it.
        String[][] users = {{"demo", "123456", "[骨灰粉]"}, {"alice", "alice123", "[路人]"}};
        for (String[] user : users) {
            AppDriver.logIn(user[0], user[1]);
            final Activity summary = Robolectric.buildActivity(SummaryLogActivity.class).setup().get();
            // The music flag becoming visible is taken as the summary having loaded.
            until(() -> summary.findViewById(R.id.music_flag).getVisibility() == View.VISIBLE);
            // turn to the overview page
            View book = summary.findViewById(R.id.curl);
            long t = SystemClock.uptimeMillis();
            // A drag from 10 px inside the right edge to x = 10 at y = 100 over 100 ms turns the
            // page from right to left.
            book.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, book.getWidth() - 10, 100, 0));
            book.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 100, 0));
            book.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 100, 0));
            // Moves the looper clock on by 1 s so the curl animation can finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // the page turns all the way
            View screen = summary.getWindow().getDecorView();
            Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            // Drawing the decor view into a fresh bitmap sends every text through drawText above.
            screen.draw(new Canvas(shot));
            String page = shadowOf(shot).getDescription();
            assertTrue(user[0] + ": " + page, page.contains(user[2]));
        }
        server.stop();
    }
}
