package com.melsadex.join.homed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melsadex.join.homed.data.PrefsManager;
import com.melsadex.join.homed.mobile.MainActivity;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.account.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import stubs.server.ServerStandIn;

/**
 * Drives the app as a user does under Robolectric: the server stand-in, the login screen, taps on
 * what a screen shows, the screens that a tap opens, and what they show.
 */
public final class AppDriver {
    private AppDriver() {
    }

    /** Starts the stand-in on a free port and points the app at it, with no one logged in. */
    public static ServerStandIn startServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServerStandIn server = new ServerStandIn();
        AppConfig.setServerAddress(app, "http://127.0.0.1:" + server.start(0) + "/");
        PrefsManager.getInstance(app).clearLogin();
        AppConfig.clearSession(app, false);
        return server;
    }

    /** Logs in on the login screen as typed there; it leads to the main screen. */
    public static void logIn(String account, String password) {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.input_account)).setText(account);
        ((EditText) login.findViewById(R.id.input_password)).setText(password);
        login.findViewById(R.id.login).performClick();
        await(login::isFinishing);
        assertEquals(1, AppConfig.loginState);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    /** Lets the main thread run until done (the requests answer on other threads), for up to 15 s. */
    public static void await(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The texts that the screen shows, each in [ ]. */
    public static String texts(Activity screen) {
        return texts(screen.getWindow().getDecorView());
    }

    public static String texts(View screen) {
        StringBuilder texts = new StringBuilder();
        StartApp.collect(screen, texts);
        return texts.toString();
    }

    /** Waits until the screen shows text, then taps it (the nearest view that takes a tap, or its row of a list). */
    public static void tap(Activity screen, String text) {
        tap(screen.getWindow().getDecorView(), text);
    }

    public static void tap(View screen, String text) {
        await(() -> find(screen, text) != null);
        View view = find(screen, text);
        assertNotNull(text, view);
        while (!view.hasOnClickListeners() && !(view.getParent() instanceof AdapterView) && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        if (!view.hasOnClickListeners() && view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            list.performItemClick(view, list.getPositionForView(view), 0);
        } else {
            view.performClick();
        }
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The screen that from opened next, started as the system starts it. */
    public static Activity next(Activity from) throws ClassNotFoundException {
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertNotNull(next[0]);
        return start(next[0]);
    }

    /** Starts the screen that the intent names. */
    public static Activity start(Intent intent) throws ClassNotFoundException {
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
    }

    /** A request of the server's other side (what the operator or a test reads back). */
    public static JsonObject call(String pathAndQuery) throws Exception {
        try (InputStream in = new URL(AppConfig.serverUrl + pathAndQuery).openStream()) {
            return JsonParser.parseString(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getAsJsonObject();
        }
    }
}
