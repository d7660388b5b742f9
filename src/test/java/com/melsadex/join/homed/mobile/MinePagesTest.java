package com.melsadex.join.homed.mobile;

import static com.melsadex.join.homed.AppDriver.next;
import static com.melsadex.join.homed.AppDriver.swipeTo;
import static com.melsadex.join.homed.AppDriver.tap;
import static com.melsadex.join.homed.AppDriver.texts;
import static com.melsadex.join.homed.AppDriver.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.GridView;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.AppDriver;
import com.melsadex.join.homed.util.CryptoUtils;
import com.melsadex.join.mobile.application.MobileApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Scanner;
import java.util.Set;

import stubs.server.ServerStandIn;

/** The Mine pages of a logged-in user: the home's members, parent control, 给家人 and feedback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MobileApplication.class)
public class MinePagesTest {
    private ServerStandIn server;

    @Before
    public void setUp() throws Exception {
        // The server must be up before logIn, which talks to it.
        server = AppDriver.startServer();
        AppDriver.logIn("demo", "123456");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void membersAndParentControlListTheHomesUsers() throws Exception {
        AppConfig.parentControlFlag = 1;   // as the login leaves it for a user with parent control
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The click on titlebar_textview4 brings up the page that holds the entries swiped to
        // below.
        main.findViewById(R.id.titlebar_textview4).performClick();
        for (String page : new String[]{"家庭成员", "家长控制"}) {
            // until keeps calling swipeTo until it gives a result, and page is then tapped on that
            // result, so the entry is tapped only once it has been scrolled into reach.
            tap(until(() -> swipeTo(main, page)), page);
            // next gives the activity that the tap started from main, here the members list of the
            // page just tapped.
            final Activity members = next(main);
            // xiaoming arriving marks the list as loaded, so the assertion after it does not run
            // against an empty screen.
            until(() -> texts(members).contains("xiaoming"));
            // texts wraps each shown text in brackets, so "[demo]" matches only a whole entry and
            // not a longer name containing it.
            assertTrue(texts(members), texts(members).contains("[demo]") && texts(members).contains("[alice]"));
        }
    }

    /** 添加 under 家庭成员: each new member gets a password of its own, which the toast shows. */
    @Test
    public void eachAddedMemberGetsThePasswordShown() throws Exception {
        // A set, so that two equal passwords would collapse into one entry and fail the size check
        // at the end.
        Set<String> passwords = new HashSet<>();
        for (String name : new String[]{"grandma", "grandpa"}) {
            // Each member gets its own fresh ChangeInfoActivity opened with type 5, the page this
            // test adds members through.
            Activity add = Robolectric.buildActivity(ChangeInfoActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), ChangeInfoActivity.class).putExtra("type", 5)).setup().get();
            ((EditText) add.findViewById(R.id.input_nick)).setText(name);
            tap(add, "下一步");
            // until polls until the latest toast starts with 添加成功 and returns that toast's text,
            // so an older toast is never taken as this member's.
            String shown = until(() -> ShadowToast.getTextOfLatestToast() != null
                    && ShadowToast.getTextOfLatestToast().startsWith("添加成功") ? ShadowToast.getTextOfLatestToast() : null);
            // The password is whatever follows the full-width colon; a toast ending in "：x" yields
            // "x".
            String password = shown.substring(shown.indexOf('：') + 1);
            passwords.add(password);
            // the password is taken: the login asks only for a phone, as for any account without one
            assertEquals(9102, AppDriver.call("account/login?account=" + name + "&pwd=" + CryptoUtils.encryptPassword(password)).get("ret").getAsInt());
            // Clearing the toasts keeps the first member's 添加成功 from satisfying the wait for the
            // second.
            ShadowToast.reset();
        }
        // A size of 2 proves that grandma and grandpa were given different passwords.
        assertEquals(passwords.toString(), 2, passwords.size());
    }

    /** Answers that come after their screen was closed: 我的's balance, and a share's. */
    @Test
    public void answersAfterTheScreenIsClosedAreDropped() throws Exception {
        // The controller is kept, not just the activity, so the screen can be driven through
        // pause, stop and destroy.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // One second lets the main screen's own start-up requests settle before the tab is opened.
        AppDriver.run(1000);
        main.get().findViewById(R.id.titlebar_textview4).performClick();
        // The screen is destroyed straight after the click, so the answers to its requests come in
        // with no screen left.
        main.pause().stop().destroy();
        // The test has no assertion; it passes as long as the late answers delivered during these
        // two seconds throw nothing.
        AppDriver.run(2000);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyHomeActivity.class)
                .putExtra("type", 112).putExtra("id", "100003").putExtra("name", "夜行者");
        // The same order for a share screen: the share is requested, then the screen is destroyed
        // before the answer comes.
        ActivityController<MyHomeActivity> share = Robolectric.buildActivity(MyHomeActivity.class, intent).setup();
        share.get().findViewById(R.id.share).performClick();
        share.pause().stop().destroy();
        AppDriver.run(2000);
    }

    @Test
    public void giveToFamilyListsTheProgramsShared() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyHomeActivity.class);
        intent.putExtra("type", 112);
        intent.putExtra("id", "100003");
        intent.putExtra("name", "夜行者");
        Activity share = Robolectric.buildActivity(MyHomeActivity.class, intent).setup().get();
        ((EditText) share.findViewById(R.id.reason)).setText("周末一起看");
        share.findViewById(R.id.share).performClick();
        // The share screen finishes only after the share went through, so the listing opened next
        // already holds it.
        until(share::isFinishing);

        // The type 113 screen lists what was shared, including the reason typed with it.
        intent = new Intent(RuntimeEnvironment.getApplication(), MyHomeActivity.class).putExtra("type", 113);
        final Activity given = Robolectric.buildActivity(MyHomeActivity.class, intent).setup().get();
        // The program's name arriving shows the list has loaded; the reason is then checked on the
        // same screen.
        until(() -> texts(given).contains("夜行者"));
        assertTrue(texts(given), texts(given).contains("周末一起看"));
    }

    @Test
    public void feedbackSendsTwoChosenPicturesWithItsText() throws Exception {
        // the phone's gallery holds two pictures
        File[] files = {new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.jpg"),
                new File(RuntimeEnvironment.getApplication().getCacheDir(), "b.jpg")};
        // Each file holds "picture " plus its name, the text that is compared with what the server
        // later serves.
        for (File f : files) Files.write(f.toPath(), ("picture " + f.getName()).getBytes("UTF-8"));
        // The provider reads this static array in query, so it is filled before the provider is
        // registered.
        Gallery.pictures = files;
        // Registered under MediaStore.AUTHORITY, the Gallery answers the app's queries for the
        // phone's pictures.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);

        Activity settings = Robolectric.buildActivity(MyHomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyHomeActivity.class).putExtra("type", 110)).setup().get();
        tap(settings, "意见反馈");
        // The page that 意见反馈 started is built through a controller so that it can be paused and
        // resumed below.
        ActivityController<ChangeInfoActivity> page = Robolectric.buildActivity(ChangeInfoActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup();
        final Activity feedback = page.get();
        ((EditText) feedback.findViewById(R.id.feedback_input)).setText("画面卡顿");
        tap(feedback, "添加图片");
        Activity album = next(feedback);
        GridView grid = (GridView) album.findViewById(R.id.myGrid);
        // Each of the first two grid cells has its toggle clicked, choosing a.jpg and b.jpg in the
        // order of the provider's rows.
        for (int i = 0; i < 2; i++) grid.getChildAt(i).findViewById(R.id.misc_album_toggle).performClick();
        tap(album, "完成");
        // Pausing and resuming stands for coming back to the feedback page from the album; the
        // picture count is checked only after that.
        page.pause().resume();
        assertEquals(2, ((ViewGroup) feedback.findViewById(R.id.pictures)).getChildCount());

        feedback.findViewById(R.id.submit).performClick();
        // The page finishes once the submit has gone through, so the server already holds the
        // feedback when it is read back.
        until(feedback::isFinishing);
        // Entry 0 of the list is taken as the feedback just sent, the only one this test sends.
        JsonObject sent = AppDriver.call("feedback/get_list?accesstoken=" + AppConfig.accessToken).getAsJsonArray("list").get(0).getAsJsonObject();
        assertEquals("画面卡顿", sent.get("content").getAsString());
        JsonArray pictures = sent.getAsJsonArray("pictures");
        assertEquals(2, pictures.size());
        for (int i = 0; i < 2; i++) {
            // Each picture URL is fetched from the server, and the files are compared in the order
            // they were chosen.
            try (InputStream in = new URL(pictures.get(i).getAsString()).openStream()) {
                // The delimiter \A makes the Scanner return the whole stream as one token.
                assertEquals("picture " + files[i].getName(), new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            }
        }
    }

    /** The phone's gallery (the media store): the pictures given, without thumbnails. */
    public static class Gallery extends ContentProvider {
        /**
         * Shared by the test and query; with the URI check first, a query on any other URI never
         * reads it.
         */
        static File[] pictures;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor gets the caller's projection as its columns, and every row holds an id
            // then a path, so the projection must have two columns; MatrixCursor rejects a row of
            // any other length.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Only the external images URI gets rows, ids counted from 1, so for two pictures the
            // ids are "1" and "2"; any other URI, such as a thumbnail one, gets an empty cursor.
            for (int i = 0; uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) && i < pictures.length; i++) {
                cursor.addRow(new Object[]{"" + (i + 1), pictures[i].getPath()});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // The remaining overrides do nothing: the gallery is only read.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
