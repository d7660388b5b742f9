package com.melsadex.join.homed.mobile.control;

import static com.melsadex.join.homed.AppDriver.logIn;
import static com.melsadex.join.homed.AppDriver.next;
import static com.melsadex.join.homed.AppDriver.start;
import static com.melsadex.join.homed.AppDriver.swipeTo;
import static com.melsadex.join.homed.AppDriver.tap;
import static com.melsadex.join.homed.AppDriver.texts;
import static com.melsadex.join.homed.AppDriver.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.AppDriver;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.account.LoginActivity;
import com.melsadex.join.homed.mobile.dispatch.ChannelLauncher;
import com.melsadex.join.homed.mobile.liveplayer.LivePlayerActivity;
import com.melsadex.join.homed.mobile.vodplayer.VodPlayerActivity;
import com.melsadex.join.homed.util.CryptoUtils;
import com.melsadex.join.homed.websocket.ConnectionManager;
import com.melsadex.join.mobile.application.MobileApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.http.RequestParams;
import stubs.server.ServerStandIn;
import stubs.server.ServerStandInTest.Phone;

/**
 * The push connection of a logged-in phone: casting to the home's box, pulling from it, a home
 * without a box, and the session messages that log the phone out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MobileApplication.class)
public class PushConnectionTest {
    private ServerStandIn server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // one push connection per process: each test is a new start of the app
        Field one = ConnectionManager.class.getDeclaredField("instance");
        one.setAccessible(true);
        one.set(null, null);
        PushDispatcher.instance = null;
        // the server address is set (as in the settings) after the push connection's class is loaded
        server = AppDriver.startServer();
    }

    @After
    public void tearDown() {
        if (PushDispatcher.instance != null) PushDispatcher.instance.stop();
        server.stop();
    }

    @Test
    public void firstPushOfAChannelAndOfAProgramPlaysOnTheBox() throws Exception {
        start(logIn("demo", "123456"));
        awaitConnected();
        final AtomicInteger synced = new AtomicInteger();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getBooleanExtra("multi_screen_sync", false)) synced.incrementAndGet();
            }
        }, new IntentFilter("com.melsadex.mobile.action.pushscreen"));

        LivePlayerActivity live = Robolectric.buildActivity(LivePlayerActivity.class,
                ChannelLauncher.buildLiveIntent(app, "4200000002", "", 0L)).setup().get();
        live.findViewById(R.id.media_controller_icon_push_portrait).performClick();
        assertTrue(until(() -> synced.get() == 1));
        Phone tv = remote();
        assertEquals(4200000002L, boxPlays(tv).get("channelid").getAsLong());

        VodPlayerActivity vod = Robolectric.buildActivity(VodPlayerActivity.class,
                VodPlayerActivity.createIntent(app, 2, "100001", null, 0, null, 0)).setup().get();
        vod.findViewById(R.id.media_controller_icon_push_portrait).performClick();
        assertTrue(until(() -> synced.get() == 2));
        JsonObject playing = boxPlays(tv);
        assertEquals(2, playing.get("actiontype").getAsInt());
        assertEquals(100001L, playing.get("videoid").getAsLong());
    }

    @Test
    public void aSeriesTappedInTheRemotesSearchPlaysItsFirstEpisodeOnTheBox() throws Exception {
        Activity pad = openRemote();
        pad.findViewById(R.id.search_edit).performClick();
        EditText search = (EditText) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.edit);
        search.setText("晴天");
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        tap(until(() -> pad.findViewById(R.id.list)), "晴天");
        Phone tv = remote();
        assertTrue(until(() -> boxPlays(tv).has("videoid")));
        assertEquals(100005L, boxPlays(tv).get("videoid").getAsLong());
    }

    /** On a phone's screen, the key pad's lower keys are reached with a swipe: 频道- zaps the box, 切换遥控方式 moves on to the digits. */
    @Test
    public void theRemotesLowerKeysAreReachedWithASwipe() throws Exception {
        Activity pad = openRemote();
        Phone tv = remote();
        long channel = boxPlays(tv).get("channelid").getAsLong();
        assertNotNull(swipeTo(pad, "音量-"));
        tap(swipeTo(pad, "频道-"), "频道-");
        assertTrue(until(() -> boxPlays(tv).get("channelid").getAsLong() != channel));
        tap(swipeTo(pad, "切换遥控方式"), "切换遥控方式");
        assertTrue(until(() -> texts(pad).contains("[1][2][3]")));
    }

    @Test
    public void firstPullOpensThePlayerOnWhatTheBoxPlaysAtItsPosition() throws Exception {
        Activity main = start(logIn("demo", "123456"));
        // each new push connection clears the cast target (CastController.reset), so the pull waits for it
        awaitConnected();
        // another device of the home has the box play a video from 120 s
        Phone tv = remote();
        tv.send("f02|{\"actiontype\":10102,\"dstdeviceid\":\"900001\",\"playstatus\":2,\"parameter\":[{\"videoid\":100003,\"offtime\":120}]}");
        tv.next(10152);

        tap(until(() -> swipeTo(main, "拉屏")), "拉屏");
        Intent player = until(() -> started(VodPlayerActivity.class));
        assertNotNull(player);
        assertEquals("100003", player.getStringExtra("EXTRA_PROGRAM_ID"));
        assertTrue(player.getLongExtra("EXTRA_OFF_TIME", 0) >= 120);
    }

    @Test
    public void aPullSentBeforeThePushConnectionIsUpIsKeptUntilTheServerRedirectedIt() throws Exception {
        logIn("demo", "123456");
        // the pull row's action, with no connection open yet: sending opens it
        CastController.getInstance(app).sendAction(10101L);
        Intent player = until(() -> started(LivePlayerActivity.class));
        assertNotNull(player);
        assertEquals("4200000001", player.getStringExtra(LivePlayerActivity.CHANNEL_ID));
    }

    @Test
    public void aPullWithoutABoxSaysSoAndStaysLoggedIn() throws Exception {
        Activity main = start(logIn("bob", "bob123"));
        awaitConnected();
        tap(until(() -> swipeTo(main, "拉屏")), "拉屏");
        assertTrue(until(() -> "没有可以多屏互动的设备".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(1, AppConfig.loginState);
        assertNull(started(LoginActivity.class));
    }

    @Test
    public void aLoginOnASecondPhoneOrAPasswordChangedElsewhereLogsThisPhoneOut() throws Exception {
        String pwd = CryptoUtils.encryptPassword("123456");
        start(logIn("demo", "123456"));
        awaitConnected();
        call("account/login", "account", "demo", "pwd", pwd, "accounttype", "2", "devicetype", "3", "deviceno", "SECOND-PHONE", "isforce", "1");
        assertLoggedOut("账号已在其他同类型设备登录！");

        start(logIn("demo", "123456"));
        awaitConnected();
        // on a device of another kind (a browser): this phone stays in until the password changes there
        String token = call("account/login", "account", "demo", "pwd", pwd).get("access_token").getAsString();
        call("account/user/modify_pwd", "accesstoken", token, "oldpwd", pwd, "newpwd", CryptoUtils.encryptPassword("654321"));
        assertLoggedOut("此账号密码已被修改，请重新登录！");
    }

    /** The push server's 99901 comes just before it closes; the reconnect must not drop it. */
    @Test
    public void aSessionTheRestartedServerNoLongerKnowsLogsThePhoneOut() throws Exception {
        start(logIn("demo", "123456"));
        awaitConnected();
        // the server restarts on its address and has forgotten every session; the phone reconnects with its token
        int port = new URL(AppConfig.serverAddress).getPort();
        server.stop();
        server = new ServerStandIn();
        server.start(port);
        assertLoggedOut("当前账号已被登出，请重新登录！");
    }

    /** demo's remote, opened from 我的 with a swipe, once the phone is connected. */
    private Activity openRemote() throws Exception {
        Activity main = start(logIn("demo", "123456"));
        awaitConnected();
        tap(until(() -> swipeTo(main, "遥控器")), "遥控器");
        return next(main);
    }

    /** Waits until the push server has taken the phone in (its answer 1002 marks the box on). */
    private void awaitConnected() {
        assertTrue(until(() -> app.getSharedPreferences(AppConfig.prefsName, Context.MODE_PRIVATE).getInt("stb_on", 0) == 1));
    }

    private void assertLoggedOut(String message) {
        Intent login = until(() -> started(LoginActivity.class));
        assertNotNull(login);
        assertTrue(login.getBooleanExtra("force_logout", false));
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        assertEquals(-1, AppConfig.loginState);
    }

    /** A second push connection of the session, as another device of the home would hold. */
    private Phone remote() throws InterruptedException {
        Phone tv = new Phone(AppConfig.webSocketUrl + "chat?userid=" + AppConfig.userId + "&accesstoken="
                + AppConfig.accessToken + "&deviceid=REMOTE&devicetype=3");
        assertTrue(tv.connectBlocking(5, TimeUnit.SECONDS));
        return tv;
    }

    /** What the box plays: its answer to a pull. */
    private static JsonObject boxPlays(Phone tv) throws InterruptedException {
        tv.send("f02|{\"actiontype\":10101,\"dstdeviceid\":\"900001\"}");
        for (JsonObject f; (f = tv.frames.poll(5, TimeUnit.SECONDS)) != null; ) {
            if (f.get("actiontype").getAsInt() < 10) return f;
        }
        throw new AssertionError("the box did not answer");
    }

    /** A request sent the way the app's screens send theirs, and its answer. */
    private JsonObject call(String path, String... pairs) {
        RequestParams params = new RequestParams();
        for (int i = 0; i + 1 < pairs.length; i += 2) params.put(pairs[i], pairs[i + 1]);
        final AtomicReference<String> answer = new AtomicReference<>();
        JSONApiHelper.callJSONAPI(app, JSONApiHelper.CallbackType.NoCache, AppConfig.accountServerUrl + path, params,
                new JSONApiHelper.StringResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        answer.set(response);
                    }
                });
        JsonObject o = JsonParser.parseString(until(answer::get)).getAsJsonObject();
        assertEquals(o.toString(), 0, o.get("ret").getAsInt());
        return o;
    }

    /** The next activity started of the class, or null; others started before it are passed over. */
    private Intent started(Class<?> cls) {
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) return i;
        }
        return null;
    }
}
