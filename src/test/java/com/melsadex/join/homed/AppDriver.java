package com.melsadex.join.homed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melsadex.join.homed.data.ApiClient;
import com.melsadex.join.homed.data.PrefsManager;
import com.melsadex.join.homed.database.AccountRecord;
import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.mobile.MainActivity;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.account.LoginActivity;
import com.melsadex.join.homed.mobile.dispatch.AutoLogin;
import com.melsadex.join.homed.util.CryptoUtils;
import com.melsadex.join.mobile.application.MobileApplication;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Map;
import java.util.Scanner;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import cn.melsadex.android.net.cache.JSONApiHelper;
import stubs.server.ServerStandIn;

/**
 * Drives the app as a user does under Robolectric: the server stand-in, the start-up's logins (the
 * login screen, the guest login, the remembered password of demo), the main looper, taps on what a
 * screen shows, the screens that a tap opens, what they show, and requests of the stand-in's other side.
 */
public final class AppDriver {
    private static final Map<Activity, ActivityController<? extends Activity>> screens = new WeakHashMap<>();

    private AppDriver() {
    }

    /**
     * Starts the stand-in on a free port and points the app at it, with no one logged in. Screens
     * are in touch mode, as a phone's are, so no list row is selected.
     */
    public static ServerStandIn startServer() throws Exception {
        return startServer(0);
    }

    public static ServerStandIn startServer(int port) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServerStandIn server = new ServerStandIn();
        AppConfig.setServerAddress(app, "http://127.0.0.1:" + server.start(port) + "/");
        PrefsManager.getInstance(app).clearLogin();
        AppConfig.clearSession(app, false);
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        return server;
    }

    /** Types the account and password on the login screen and taps login. */
    public static LoginActivity tapLogin(LoginActivity login, String account, String password) {
        ((EditText) login.findViewById(R.id.input_account)).setText(account);
        ((EditText) login.findViewById(R.id.input_password)).setText(password);
        login.findViewById(R.id.login).performClick();
        return login;
    }

    /** Logs in on the login screen as typed there; the main screen that it leads to (its intent). */
    public static Intent logIn(String account, String password) {
        LoginActivity login = tapLogin(Robolectric.buildActivity(LoginActivity.class).setup().get(), account, password);
        until(login::isFinishing);
        assertEquals(1, AppConfig.loginState);
        Intent main = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        return main;
    }

    /** The session that LoginActivity stores after a password login, taken from the stand-in; its token. */
    public static String signIn(String account, String password) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PrefsManager.getInstance(app).putInt("login", 1);
        PrefsManager.getInstance(app).saveLoginInfo(call("account/login?account=" + account + "&pwd=" + CryptoUtils.encryptPassword(password)));
        AppConfig.setLoggedIn(app, true);
        return AppConfig.accessToken;
    }

    /** The guest login that the start-up runs without an account session. */
    public static void loginAsGuest() {
        final boolean[] done = {false};
        TouristLoginManager.getInstance(RuntimeEnvironment.getApplication()).login(new TouristLogin.TouristLoginCallback() {
            @Override
            public void onComplete() {
                done[0] = true;
            }

            @Override
            public void onFailure() {
            }
        });
        until(() -> done[0]);
    }

    /** The account session of demo (10001) with the password remembered, as a login leaves it for the next start. */
    public static void remember(String password) {
        Application app = RuntimeEnvironment.getApplication();
        JsonObject login = new JsonObject();
        login.addProperty("access_token", "OLD-TOKEN");
        login.addProperty("user_id", 10001L);
        PrefsManager.getInstance(app).putInt("login", 1);
        PrefsManager.getInstance(app).putInt("identity", 1);
        PrefsManager.getInstance(app).saveLoginInfo(login);
        dbHelper.getInstance(app).saveAccount(new AccountRecord("demo", 10001L, password, "0000-00-00", "501", "", 3, 1, password.length()));
        app.getSharedPreferences("APP_LOGIN", Context.MODE_PRIVATE).edit().putBoolean("autologin", true).commit();
    }

    /** The start-up's login (AutoLogin) run to its end; its status. */
    public static int autoLogin() {
        final int[] status = {0};
        new AutoLogin((s, username, pwd) -> status[0] = s).autoLogin();
        until(() -> status[0] != 0);
        return status[0];
    }

    /** The type tree as the home page loads it. */
    public static void loadTypes() {
        final boolean[] done = {false};
        ApiClient.getInstance().getTypeList("0", JSONApiHelper.CallbackType.ForceUpdate, content -> {
            MobileApplication.setTypeRoot(new Gson().fromJson(content, TypeListObject.class).getType_list().get(0));
            done[0] = true;
        });
        until(() -> done[0]);
    }

    /** Lets the main looper run for ms (its clock moves on by as much), with time for the stand-in to answer. */
    public static void run(long ms) {
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Runs the main looper until what gives a value that is not null or false, for up to 20 s; its last value. */
    public static <T> T until(Callable<T> what) {
        long deadline = System.currentTimeMillis() + 20000;
        try {
            T value;
            while (((value = what.call()) == null || Boolean.FALSE.equals(value)) && System.currentTimeMillis() < deadline) {
                run(100);
            }
            return value;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts that the screen shows, each in [ ]. */
    public static String texts(Activity screen) {
        return texts(screen.getWindow().getDecorView());
    }

    public static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) return "";
        StringBuilder texts = new StringBuilder();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append('[').append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    /**
     * Waits until the screen shows text, then taps it as a finger would: the nearest view from the
     * text up that takes taps, or the list row that holds it. Whether a tap was taken.
     */
    public static boolean tap(Activity screen, String text) {
        return tap(screen.getWindow().getDecorView(), text);
    }

    public static boolean tap(View screen, String text) {
        View view = until(() -> find(screen, text));
        assertNotNull(text, view);
        for (; view != null; view = view.getParent() instanceof View ? (View) view.getParent() : null) {
            if (view.hasOnClickListeners()) return view.performClick();
            if (view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                return list.performItemClick(view, position, list.getItemIdAtPosition(position));
            }
        }
        return false;
    }

    /**
     * Swipes up the middle of the screen, as a finger would, until it shows text whole within its
     * window (at most 30 swipes); the view that shows it.
     */
    public static View swipeTo(Activity screen, String text) {
        View window = screen.getWindow().getDecorView();
        return swipeUntil(window, () -> shown(window, v -> {
            Rect shown = new Rect();
            return v instanceof TextView && text.contentEquals(((TextView) v).getText())
                    && v.getGlobalVisibleRect(shown) && shown.height() == v.getHeight();
        }));
    }

    /** The first view from view down that shows within the window and that what takes, if any. */
    public static View shown(View view, Predicate<View> what) {
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) return null;
        if (what.test(view)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shown(((ViewGroup) view).getChildAt(i), what);
            if (found != null) return found;
        }
        return null;
    }

    /** Swipes up the middle of view until what gives a value that is not null or false (at most 30 swipes); its last value. */
    public static <T> T swipeUntil(View view, Callable<T> what) {
        try {
            T value;
            for (int i = 0; ((value = what.call()) == null || Boolean.FALSE.equals(value)) && i < 30; i++) {
                swipe(view, view.getHeight() * 2 / 3f, view.getHeight() / 3f);
                run(500);
            }
            return value;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A finger drags down the middle of view from y to toY and rests before it lifts, so nothing flings. */
    public static void swipe(View view, float y, float toY) {
        float x = view.getWidth() / 2f;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, y + (toY - y) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, x, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, toY, 0));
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

    /** The intent of the screen that from starts next, waiting for it. */
    public static Intent started(Activity from) {
        Intent next = until(() -> shadowOf(from).getNextStartedActivity());
        assertNotNull("nothing started from " + from, next);
        return next;
    }

    /** The screen that from opens next, started as the system starts it. */
    public static Activity next(Activity from) throws ClassNotFoundException {
        return start(started(from));
    }

    /** Starts the screen that the intent names: created, started and resumed. */
    public static Activity start(Intent intent) throws ClassNotFoundException {
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        screens.put(screen.get(), screen);
        return screen.get();
    }

    /** The user presses back on a screen that start opened, which then goes away. */
    public static void back(Activity screen) {
        screen.onBackPressed();
        screens.get(screen).pause().stop().destroy();
    }

    /** A request of the server's other side (what the operator or a test reads back). */
    public static JsonObject call(String pathAndQuery) throws Exception {
        try (InputStream in = new URL(AppConfig.serverUrl + pathAndQuery).openStream()) {
            return JsonParser.parseString(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getAsJsonObject();
        }
    }
}
