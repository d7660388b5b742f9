/*
 * Drives the whole app end to end under Robolectric against the ServerStandIn started by
 * AppDriver. setUp grants storage and phone-state permissions, reports an active WiFi connection,
 * sets media lengths for ShadowMediaPlayer, logs in as demo and keeps the resulting main activity.
 * Tests open programs through the open helpers, which start them with ProgramLauncher and take the
 * next started activity; play builds on open, which builds on the typed open. Time moves only in
 * run steps (or in real sleeps where stated), and results are read as screen text through texts or
 * as server state through ask.
 */
package com.melsadex.join.homed.mobile.vodplayer;

import static com.melsadex.join.homed.AppDriver.call;
import static com.melsadex.join.homed.AppDriver.next;
import static com.melsadex.join.homed.AppDriver.run;
import static com.melsadex.join.homed.AppDriver.texts;
import static com.melsadex.join.homed.AppDriver.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.google.gson.JsonObject;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.AppDriver;
import com.melsadex.join.homed.download.DownloadManager;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.VodItem;
import com.melsadex.join.homed.mobile.dispatch.LinkHandler;
import com.melsadex.join.homed.mobile.dispatch.ProgramLauncher;
import com.melsadex.join.homed.mobile.pay.PackageFeeListActivity;
import com.melsadex.join.homed.mobile.widget.LiveMediaController;
import com.melsadex.join.homed.mobile.widget.RatioImageView;
import com.melsadex.join.mediaplayer.VideoSurface;
import com.melsadex.join.mobile.application.MobileApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import stubs.server.ServerStandIn;

/**
 * The players' jobs, run from the start: a WiFi network, media that the player can play (the
 * pre-roll ad, the video 100090, 15 s; any other program 6000 s), the password login of demo
 * through LoginActivity, then the main screen (its Mine page), from which programs are opened
 * through ProgramLauncher as the home lists do.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MobileApplication.class)
public class PlayerJobsTest {
    /**
     * Robolectric's application for this test, which the class config makes a MobileApplication.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ServerStandIn server;
    /**
     * The activity reached after login; every program, list page and link is launched from it and
     * picked up with next(main).
     */
    private Activity main;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED));
        // The dataSource field is read by reflection from the shadow's source object, so the
        // length depends only on that URL string.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(
                ReflectionHelpers.<String>getField(source, "dataSource").contains("programid=100090") ? 15000 : 6000000, 0));
        main = AppDriver.start(AppDriver.logIn("demo", "123456"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens a program as the home lists do; the player it starts. */
    private Activity open(int type, String programId, String seriesId) throws Exception {
        ProgramLauncher.builder(main, type, programId).setSeriesId(seriesId).build().start();
        // next(main) returns the activity started from main, here the player.
        return next(main);
    }

    /** A GET to the stand-in with the user's token (path and query after the address). */
    private static String ask(String pathAndQuery) throws Exception {
        // The token is appended with "&", so pathAndQuery must already carry a "?" query;
        // "favorite/get_list?pageidx=1&pagenum=20" becomes "...&pagenum=20&accesstoken=" plus the
        // token.
        return call(pathAndQuery + "&accesstoken=" + AppConfig.accessToken).toString();
    }

    /** Runs until the screen shows text (at most ms); what it shows. */
    private static String waitFor(View view, String text, long ms) {
        // Checks before each 100 ms step: with ms 3000 it runs at most 30 steps, and with ms 0 it
        // only reads the screen once.
        for (long t = 0; !texts(view).contains(text) && t < ms; t += 100) run(100);
        return texts(view);
    }

    /** The player opened for a program, once its pre-roll ad (15 s) shows. */
    private VodPlayerActivity open(String programId, String seriesId) throws Exception {
        VodPlayerActivity player = (VodPlayerActivity) open(2, programId, seriesId);
        // At most 50 steps of 100 ms, about 5 s; if the ad controller never shows, the player is
        // returned anyway and the caller's checks decide.
        for (int i = 0; i < 50 && player.adMediaController.getVisibility() != View.VISIBLE; i++) run(100);
        return player;
    }

    /** The player opened for a program, 17 s after its pre-roll ad shows: past the ad, playing. */
    private VodPlayerActivity play(String programId, String seriesId) throws Exception {
        VodPlayerActivity player = open(programId, seriesId);
        // Runs 17 s of app time past the 15 s ad, so the program itself is playing when this
        // returns.
        run(17000);
        return player;
    }

    @Test
    public void programsAndAnEpisodePlayAfterTheirPreRollAd() throws Exception {
        // Each row holds the program id, the series id or null, and the title expected in the
        // controller; only the third opens an episode through its series.
        String[][] programs = {{"100001", null, "长风万里"}, {"100003", null, "夜行者"}, {"100005", "300001", "晴天 第1集"}};
        for (String[] program : programs) {
            VodPlayerActivity player = open(program[0], program[1]);
            assertEquals(View.VISIBLE, player.adMediaController.getVisibility());
            String ad = waitFor(player.adMediaController, "秒后跳过广告", 2000);
            // The countdown is one or two digits, 0 to 19, inside the brackets that texts puts
            // around each text.
            assertTrue(ad, ad.matches(".*\\[1?\\d 秒后跳过广告\\].*"));   // the ad's own short clip
            run(17000);
            assertTrue(program[0], player.videoSurface.isPlaying());
            assertEquals(View.GONE, player.adMediaController.getVisibility());
            assertTrue(player.videoSurface.getCurrentPosition() > 0);
            assertEquals(program[2], ((TextView) player.findViewById(R.id.media_controller_tv_video_name)).getText().toString());
            // Finished before the next row, so each program gets a fresh player.
            player.finish();
        }
    }

    /** Back at once, before the ad's details arrive, then past the ad's end: the app runs on. */
    @Test
    public void leavingAProgramBeforeItsAdLeavesTheAppRunning() throws Exception {
        // Back is sent as soon as the player starts, before any run step.
        AppDriver.back(open(2, "100001", null));
        run(20000);
        // Twenty seconds later the main activity still shows its Mine page text.
        assertTrue(texts(main).contains("[我的收藏]"));
    }

    @Test
    public void favouritesGoOnAndOffInTheVodAndTheLivePlayer() throws Exception {
        Activity vod = open("100001", null);
        // Both players stay open at once; type 1 opens the live channel.
        Activity live = open(1, "4200000001", null);
        waitFor(live.getWindow().getDecorView(), "综合频道", 3000);
        int[] heart = new int[2];
        // Window coordinates of the live heart icon; the taps below land 5 px inside its top-left
        // corner.
        live.findViewById(R.id.channel_tv_favorite_icon).getLocationInWindow(heart);
        // Each round toggles both favourites once, so they are on, off and on again after rounds
        // one, two and three.
        for (String state : new String[]{"on", "off", "on"}) {
            vod.findViewById(R.id.add_favorite).performClick();
            for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {   // a tap on the live heart
                // Sent as raw touch events through the window's decor view, so the tap goes
                // through normal touch dispatch to whatever lies under that point.
                live.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, heart[0] + 5, heart[1] + 5, 0));
            }
            run(1000);
            String list = ask("favorite/get_list?pageidx=1&pagenum=20");
            main.findViewById(R.id.view_favorite).performClick();
            String page = waitFor(next(main).getWindow().getDecorView(), "综合频道", 3000);
            for (String program : new String[]{"100001", "长风万里", "4200000001", "综合频道"}) {
                // Each id and name must appear in the joined server list and page text exactly
                // when the round's state is on.
                assertEquals(state + ": " + list + page, state.equals("on"), (list + page).contains(program));
            }
        }
    }

    /** A drag back on the live bar, to half the event's time so far, plays the time-shift from there on (少儿频道: few events a day). */
    @Test
    public void aDragBackOnTheLiveBarStaysInTimeShiftAtTheDraggedTime() throws Exception {
        // Every stream lasts a day, so the live stream does not end during the test.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(86400000, 0));   // streams of a day
        Activity live = open(1, "4200000004", null);
        VideoSurface surface = (VideoSurface) live.findViewById(R.id.channel_player_videoSurface);
        for (int i = 0; i < 50 && !surface.isPlaying(); i++) run(100);
        // Wall-clock seconds, the unit the event list's start_time and end_time are compared in.
        long now = System.currentTimeMillis() / 1000;
        JsonObject event = call("media/event/get_list?chnlid=4200000004&starttime=" + now + "&endtime=" + (now + 1))
                .getAsJsonArray("event_list").get(0).getAsJsonObject();
        // start and total are in seconds, for the event that covers the current second.
        long start = event.get("start_time").getAsLong(), total = event.get("end_time").getAsLong() - start;
        // Sleeps in real time until the programme has run 300 s; one that started 120 s ago means
        // a sleep of 180 s.
        if (now - start < 300) Thread.sleep((300 - now + start) * 1000);   // a drag back needs the programme to have run a while
        now = System.currentTimeMillis() / 1000;
        ((LiveMediaController) live.findViewById(R.id.channel_player_media_controller)).show();
        SeekBar bar = (SeekBar) live.findViewById(R.id.media_controller_seek_bar);
        until(() -> bar.getProgress() > 0);   // the bar knows the programme's times
        // x sits at half the elapsed fraction of the track: 600 s into a 3600 s event, it is the
        // left padding plus one twelfth of the track width, 600 / 2 / 3600.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * (now - start) / 2f / total;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        // Treats progress as parts of 10000 of the event: progress 833 of a 3600 s event gives
        // start + 299 s, by integer division.
        long dragged = start + bar.getProgress() * total / 10000;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
        run(3000);
        long shown = surface.getPresentTime() / 1000;
        // Presentation time must fall at the dragged second or within the next 10 s.
        assertTrue(shown + " s, dragged to " + dragged + " s", shown >= dragged && shown < dragged + 10);
    }

    @Test
    public void twoCommentsPostAndAnEmptyOneIsRefused() throws Exception {
        Activity vod = open("100001", null);
        // Each row is the typed text and the toast expected; the blank " " must be refused.
        String[][] tries = {{"好看！", "发表成功"}, {" ", "您还未输入内容哦"}, {"再看一遍", "发表成功"}};
        for (String[] attempt : tries) {
            vod.findViewById(R.id.pop_view_comment).performClick();
            PopupWindow window = shadowOf(app).getLatestPopupWindow();
            ((EditText) window.getContentView().findViewById(R.id.input)).setText(attempt[0]);
            window.getContentView().findViewById(R.id.send).performClick();
            run(1000);
            assertEquals(attempt[1], ShadowToast.getTextOfLatestToast());
            // The popup stays open only when the trimmed text was empty.
            assertEquals(attempt[0].trim().isEmpty(), window.isShowing());
            window.dismiss();
        }
        String comments = ask("score/get_history_comment?id=100001&pageidx=1&pagenum=20");
        // The server's history for 100001 has a total of 3 and holds both posted texts.
        assertTrue(comments, comments.contains("\"total\":3") && comments.contains("好看！") && comments.contains("再看一遍"));
        String shown = waitFor(vod.findViewById(R.id.input_comment), "发表第4条评论", 3000);
        assertEquals("[发表第4条评论]", shown);
    }

    @Test
    public void aDownloadCompletesAndShowsOnTheOfflinePage() throws Exception {
        Activity vod = open("100001", null);
        vod.findViewById(R.id.add_download).performClick();
        VodItem item = DownloadManager.getInstance().getQueue().find("100001");
        // Waits in real time, at most 100 × 50 ms, rather than in run steps.
        for (int i = 0; i < 100 && item.status != VodItem.STATUS_DONE; i++) Thread.sleep(50);
        main.findViewById(R.id.view_download).performClick();
        String page = waitFor(next(main).getWindow().getDecorView(), "长风万里", 3000);
        // The offline row shows the title followed by its size.
        assertTrue(page, page.contains("[长风万里][1MB]"));
    }

    @Test
    public void seekingToTheMiddleLandsAtTheMiddle() throws Exception {
        VodPlayerActivity vod = play("100001", null);
        vod.mediaController.show();
        SeekBar bar = (SeekBar) vod.findViewById(R.id.media_controller_seek_bar);
        // The middle of the track, between the bar's left and right padding.
        float middle = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) / 2f;
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, middle, bar.getHeight() / 2f, 0));
        }
        run(1000);
        long position = vod.videoSurface.getCurrentPosition() / 1000;
        assertTrue(position + " s", Math.abs(position - 3000) < 30);   // the middle of 6000 s, within the thumb's width
    }

    @Test
    public void reopeningAProgramResumesAtTheSavedPosition() throws Exception {
        VodPlayerActivity vod = play("100001", null);
        // 1200000 ms is 1200 s.
        vod.videoSurface.seekTo(1200000);
        run(1000);
        AppDriver.back(vod);
        // Waits at most 50 steps until the server's info shows an off_time beginning with 120,
        // such as 1200 or 1201, saved when back was pressed.
        for (int i = 0; i < 50 && !ask("media/video/get_info?videoid=100001").contains("\"off_time\":120"); i++) run(100);
        vod = play("100001", null);
        long position = vod.videoSurface.getCurrentPosition() / 1000;
        // Resumed near 1200 s and played a few seconds after the ad; the accepted window is 1201
        // to 1209 s.
        assertTrue(position + " s", position >= 1201 && position < 1210);
    }

    /** A single video at its end goes on as autoplay says: to a recommendation, or here, with too few of them, a tip. */
    @Test
    public void aVideoPlayedToItsEndEndsWithoutAnEpisodeToGoOnTo() throws Exception {
        VodPlayerActivity vod = play("100003", null);
        // Two seconds before the end; the 5 s run plays past it.
        vod.videoSurface.seekTo(vod.videoSurface.getDuration() - 2000);
        run(5000);
        assertFalse(vod.videoSurface.isPlaying());
        assertEquals("暂无推荐影片", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPaidProgramStopsAtTheEndOfItsTrialAndOffersItsPackages() throws Exception {
        // Opened with the typed open, so nothing waits for an ad; the loop below waits for
        // playback itself.
        VodPlayerActivity vod = (VodPlayerActivity) open(2, "100002", null);
        for (int i = 0; i < 50 && !vod.videoSurface.isPlaying(); i++) run(100);
        assertTrue(vod.videoSurface.isPlaying());
        // Moves the main looper 360 s ahead in one jump.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(360));
        run(1000);
        assertFalse(vod.videoSurface.isPlaying());
        // With ms 0 the screen is read once, without stepping.
        String shown = waitFor(vod.getWindow().getDecorView(), "本片为付费视频，订阅后可继续观看", 0);
        assertTrue(shown, shown.contains("[本片为付费视频，订阅后可继续观看][订购]"));
        vod.findViewById(R.id.remind_button).performClick();
        Activity packages = next(vod);
        assertEquals(PackageFeeListActivity.class, packages.getClass());
        shown = waitFor(packages.getWindow().getDecorView(), "笑在一起", 3000);
        // The package list must show the package name and not the empty-list text.
        assertTrue(shown, shown.contains("笑在一起") && !shown.contains("[暂无套餐]"));
    }

    @Test
    public void aVideoLinkOpensTheVideo() throws Exception {
        // A type 3 link with a video id opens that video.
        LinkHandler.open(main, 3, "100003");
        String shown = waitFor(next(main).getWindow().getDecorView(), "夜行者", 3000);
        assertTrue(shown, shown.contains("[夜行者]"));
    }

    /** An event (yesterday's 晚间新闻 on 综合频道) plays from a type-4 link, then from 观看记录 and from 我的收藏. */
    @Test
    public void anEventPlaysFromALinkFromTheHistoryAndFromTheFavourites() throws Exception {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // Builds the id from a leading 1, yesterday's year, month and day as digits, and a
        // trailing 05.
        LinkHandler.open(main, 4, String.format("1%tY%<tm%<td05", yesterday));
        Activity vod = next(main);
        // 0 stands for the player just opened by the link; the other two rounds reopen the event
        // from the history and favourites pages.
        for (int list : new int[]{0, R.id.view_history, R.id.view_favorite}) {
            if (list != 0) {
                main.findViewById(list).performClick();
                Activity page = next(main);
                AppDriver.tap(page, "晚间新闻");
                vod = next(page);
            }
            VideoSurface surface = vod.findViewById(R.id.vod_player_videoSurface);
            for (int i = 0; i < 50 && !surface.isPlaying(); i++) run(100);
            // The title is followed by two spaces and more text, so only the opening bracket and
            // title are matched.
            assertTrue(list + texts(vod), surface.isPlaying() && texts(vod).contains("[晚间新闻  "));
            // Only the first round adds the event to favourites, which the favourites round then
            // relies on.
            if (list == 0) vod.findViewById(R.id.add_favorite).performClick();
            run(1000);
            AppDriver.back(vod);
        }
    }

    /** An event opened without a series id, as the search and rank lists open what they find, plays too. */
    @Test
    public void anEventOpenedWithoutASeriesIdPlays() throws Exception {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        Activity vod = open(4, String.format("1%tY%<tm%<td05", yesterday), null);
        VideoSurface surface = vod.findViewById(R.id.vod_player_videoSurface);
        for (int i = 0; i < 50 && !surface.isPlaying(); i++) run(100);
        assertTrue(texts(vod), surface.isPlaying() && texts(vod).contains("[晚间新闻  "));
    }

    /** 换台 lists the other channels; one tapped goes through its limits (体育频道: no lookback 11:58-17:58) and plays. */
    @Test
    @Config(qualifiers = "h2000dp")   // the list shows 换台 without scrolling
    public void theChannelSwitchListsTheChannels() throws Exception {
        Activity live = open(1, "4200000001", null);
        View list = live.findViewById(R.id.channel_liveView);
        String shown = waitFor(list, "[少儿频道]", 3000);
        // The three channels appear together, in this order, after the 换台 heading.
        assertTrue(shown, shown.indexOf("[体育频道][卫视高清][少儿频道]") > shown.indexOf("[换台]"));

        ArrayList<View> sports = new ArrayList<>();
        list.findViewsWithText(sports, "体育频道", View.FIND_VIEWS_WITH_TEXT);
        View row = sports.get(0);
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
        assertEquals("[体育频道]", waitFor(live.findViewById(R.id.channel_tv_name), "体育频道", 3000));
        run(1000);
        // Checks the hour two minutes ahead: at 11:58 that hour is 12 and the limit branch
        // applies, at 17:58 it is 18 and playback is expected, so 11:58 to 17:57 fall in the limit
        // branch.
        Calendar soon = Calendar.getInstance();
        soon.add(Calendar.MINUTE, 2);
        int hour = soon.get(Calendar.HOUR_OF_DAY);
        if (hour >= 12 && hour < 18) {
            assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("[此回看节目暂时限播]"));
        } else {
            assertTrue(((VideoSurface) live.findViewById(R.id.channel_player_videoSurface)).isPlaying());
        }
    }

    @Test
    @Config(qualifiers = "h2000dp")   // the details list shows its stills without scrolling
    public void thePostersShowTheirImages() throws Exception {
        VodPlayerActivity vod = open("100001", null);
        ((ViewGroup) vod.findViewById(R.id.pager)).getChildAt(0).performClick();
        View posters = next(vod).getWindow().getDecorView();
        List<ImageView> images = new ArrayList<>();
        run(3000);
        collectImages(posters, images);
        // More than one still must be found.
        assertTrue(images.size() > 1);
        for (ImageView image : images) {
            // Waits at most 5 s per image for Glide's bitmap drawable.
            for (int i = 0; i < 50 && !(image.getDrawable() instanceof GlideBitmapDrawable); i++) run(100);
            assertTrue(String.valueOf(image.getDrawable()), image.getDrawable() instanceof GlideBitmapDrawable);
        }
    }

    private static void collectImages(View view, List<ImageView> images) {
        // Only RatioImageView instances are collected, while the walk recurses into every
        // ViewGroup, depth first.
        if (view instanceof RatioImageView) images.add((ImageView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectImages(((ViewGroup) view).getChildAt(i), images);
        }
    }
}
