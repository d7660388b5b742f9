package com.melsadex.join.homed.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.TouristLogin;
import com.melsadex.join.homed.TouristLoginManager;
import com.melsadex.join.homed.data.ApiClient;
import com.melsadex.join.homed.data.PrefsManager;
import com.melsadex.join.homed.database.AccountRecord;
import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.mobile.dispatch.AutoLogin;
import com.melsadex.join.mobile.application.MobileApplication;

import cn.melsadex.android.net.cache.JSONApiHelper;

import java.time.Duration;
import java.util.concurrent.Callable;

import stubs.server.ServerStandIn;

/**
 * What the screen tests share: the server stand-in, the start-up's logins (the guest login, and
 * the remembered password of the account "demo" logging in again), the type tree as the home page
 * loads it, running the looper until a screen shows what is waited for, and the texts it shows.
 */
public final class ScreenRun {
    private ScreenRun() {
    }

    public static ServerStandIn startServer(Application app) throws Exception {
        ServerStandIn server = new ServerStandIn();
        AppConfig.setServerAddress(app, "http://127.0.0.1:" + server.start(0) + "/");
        PrefsManager.getInstance(app).clearLogin();
        AppConfig.clearSession(app, false);
        return server;
    }

    public static void loginAsGuest(Application app) {
        final boolean[] done = {false};
        TouristLoginManager.getInstance(app).login(new TouristLogin.TouristLoginCallback() {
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

    public static void loginAsUser(Application app) {
        JsonObject login = new JsonObject();
        login.addProperty("user_id", 10001L);
        PrefsManager.getInstance(app).putInt("login", 1);
        PrefsManager.getInstance(app).saveLoginInfo(login);
        dbHelper.getInstance(app).saveAccount(new AccountRecord("demo", 10001L, "123456", "0000-00-00", "501", "", 3, 1, 6));
        app.getSharedPreferences("APP_LOGIN", Context.MODE_PRIVATE).edit().putBoolean("autologin", true).commit();
        final int[] status = {0};
        new AutoLogin((s, username, pwd) -> status[0] = s).autoLogin();
        until(() -> status[0] != 0);
    }

    public static void loadTypes() {
        final boolean[] done = {false};
        ApiClient.getInstance().getTypeList("0", JSONApiHelper.CallbackType.ForceUpdate, content -> {
            MobileApplication.setTypeRoot(new Gson().fromJson(content, TypeListObject.class).getType_list().get(0));
            done[0] = true;
        });
        until(() -> done[0]);
    }

    /** Runs the main looper (and the network threads) until the condition holds or 15 s pass. */
    public static boolean until(Callable<Boolean> condition) {
        long deadline = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call() && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(10);
            }
            return condition.call();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Taps the visible text as a finger would: the nearest view from the text up that takes taps,
     * or the list row that holds it. False when no such text is shown.
     */
    public static boolean tap(View root, String text) {
        View view = find(root, text);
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

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The texts of the visible text views under the view, each in brackets. */
    public static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        collect(view, texts);
        return texts.toString();
    }

    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append('[').append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
