package cn.melsadex.business.common.annualmeeting;

import static com.melsadex.join.homed.AppDriver.next;
import static com.melsadex.join.homed.AppDriver.tap;
import static com.melsadex.join.homed.AppDriver.texts;
import static com.melsadex.join.homed.AppDriver.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import cn.melsadex.business.common.R;

import com.melsadex.join.homed.AppDriver;
import com.melsadex.join.homed.mobile.MainActivity;
import com.melsadex.join.mediaplayer.VideoSurface;
import com.melsadex.join.mobile.application.MobileApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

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
        // next waits for the intent that the tap started, then builds and sets up that activity.
        final Activity room = next(main);
        until(() -> texts(room).contains("2018 年会现场直播"));
        server.stop();

        assertEquals(AnnualMeetingLiveActivity.class, room.getClass());
        assertEquals("4200851353", room.getIntent().getStringExtra("channelid"));
        assertTrue(texts(room), texts(room).contains("2018 年会现场直播"));
    }

    /** On mobile data the room plays once 继续播放 is tapped, and goes on playing when the connectivity changes. */
    @Test
    public void onMobileDataTheRoomPlaysOnThroughAConnectivityChange() throws Exception {
        // Any media source gets a duration and a 0 ms preparation delay, so the shadow player can
        // prepare and play it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(6000000, 0));
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With Wi-Fi disconnected and LTE active, the room sees mobile data, which is why the test
        // taps 继续播放 before it waits for playback.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        ServerStandIn server = AppDriver.startServer();
        AppDriver.logIn("demo", "123456");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main, "2018 Contoso年会现场直播");
        Activity room = next(main);
        tap(room, "继续播放");
        VideoSurface video = room.findViewById(R.id.videoview_video);
        until(video::isPlaying);
        // A connectivity broadcast with no change of state; run(1000) then gives the receivers a
        // second of looper time.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppDriver.run(1000);
        server.stop();

        // Fails if the video stopped or the poor-network text appeared; the message carries the
        // screen's texts.
        assertTrue(texts(room), video.isPlaying() && !texts(room).contains("网络不太给力"));
    }
}
