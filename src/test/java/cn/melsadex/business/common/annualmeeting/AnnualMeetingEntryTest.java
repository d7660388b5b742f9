package cn.melsadex.business.common.annualmeeting;

import static com.melsadex.join.homed.AppDriver.next;
import static com.melsadex.join.homed.AppDriver.tap;
import static com.melsadex.join.homed.AppDriver.texts;
import static com.melsadex.join.homed.AppDriver.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.melsadex.join.homed.AppDriver;
import com.melsadex.join.homed.mobile.MainActivity;
import com.melsadex.join.mobile.application.MobileApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.ServerStandIn;

/** The annual-meeting item of the home page opens the live room of its channel. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MobileApplication.class)
public class AnnualMeetingEntryTest {

    @Test
    public void homeItemOpensTheLiveRoom() throws Exception {
        ServerStandIn server = AppDriver.startServer();
        AppDriver.logIn("demo", "123456");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main, "2018 Contoso年会现场直播");
        final Activity room = next(main);
        until(() -> texts(room).contains("2018 年会现场直播"));
        server.stop();

        assertEquals(AnnualMeetingLiveActivity.class, room.getClass());
        assertEquals("4200851353", room.getIntent().getStringExtra("channelid"));
        assertTrue(texts(room), texts(room).contains("2018 年会现场直播"));
    }
}
