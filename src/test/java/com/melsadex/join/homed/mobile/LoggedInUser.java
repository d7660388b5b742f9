package com.melsadex.join.homed.mobile;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.mobile.account.LoginActivity;
import com.melsadex.join.homed.mobile.dispatch.ProgramLauncher;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import stubs.server.ServerStandIn;

/**
 * A user from the start, for the player jobs: the server stand-in, a WiFi network, media that the
 * player can play (the pre-roll ad, the video 100004, 15 s; any other program 6000 s), the
 * password login of demo through LoginActivity, then the main screen (its Mine page), from which
 * programs are opened through ProgramLauncher as the home lists do.
 */
public class LoggedInUser {
    public final Application app = RuntimeEnvironment.getApplication();
    public final ServerStandIn server = new ServerStandIn();
    public final Activity main;
    private final Map<Activity, ActivityController<? extends Activity>> screens = new HashMap<>();

    public LoggedInUser() throws Exception {
        AppConfig.setServerAddress(app, "http://127.0.0.1:" + server.start(0) + "/");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(
                ReflectionHelpers.<String>getField(source, "dataSource").contains("programid=100004") ? 15000 : 6000000, 0));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.input_account)).setText("demo");
        ((EditText) login.findViewById(R.id.input_password)).setText("123456");
        login.findViewById(R.id.login).performClick();
        main = follow(login, 15000);
    }

    /** Opens a program as the home lists do; the player it starts. */
    public Activity open(int type, String programId, String seriesId) throws Exception {
        ProgramLauncher.builder(main, type, programId).setSeriesId(seriesId).build().start();
        return follow(main, 0);
    }

    /** The activity that from starts (within ms of running), created, started and resumed. */
    public Activity follow(Activity from, long ms) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        for (long waited = 0; next == null && waited < ms; waited += 100) {
            run(100);
            next = shadowOf(from).getNextStartedActivity();
        }
        assertNotNull("nothing started from " + from, next);
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
        screens.put(screen.get(), screen);
        return screen.get();
    }

    /** The user presses back on a screen, which then goes away. */
    public void back(Activity screen) {
        screen.onBackPressed();
        screens.get(screen).pause().stop().destroy();
    }

    /** Lets the main looper run for ms (its clock moves on by as much), with time for the stand-in to answer. */
    public static void run(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Runs until the screen shows text (at most ms); what it shows. */
    public static String waitFor(View view, String text, long ms) throws InterruptedException {
        String shown = texts(view);
        for (long t = 0; !shown.contains(text) && t < ms; t += 100) {
            run(100);
            shown = texts(view);
        }
        return shown;
    }

    /** The texts of the visible views, each in brackets. */
    public static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) return "";
        StringBuilder texts = new StringBuilder();
        if (view instanceof TextView) texts.append('[').append(((TextView) view).getText()).append(']');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    /** A GET to the stand-in with the user's token (path and query after the address). */
    public String ask(String pathAndQuery) throws Exception {
        try (InputStream in = new URL(AppConfig.serverUrl + pathAndQuery + "&accesstoken=" + AppConfig.accessToken).openStream()) {
            return new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        }
    }
}
