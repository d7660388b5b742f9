package com.melsadex.join.homed.mobile.vodplayer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.TouristLogin;
import com.melsadex.join.homed.TouristLoginManager;
import com.melsadex.join.mobile.application.MobileApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import stubs.server.ServerStandIn;

/** The on-demand player opened for a program shows that program's details from the server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MobileApplication.class)
public class VodPlayerActivityTest {

    @Test
    public void showsTheProgramItWasOpenedFor() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServerStandIn server = new ServerStandIn();
        AppConfig.setServerAddress(app, "http://127.0.0.1:" + server.start(0) + "/");
        final boolean[] loggedIn = {false};
        TouristLoginManager.getInstance(app).login(new TouristLogin.TouristLoginCallback() {
            @Override
            public void onComplete() {
                loggedIn[0] = true;
            }

            @Override
            public void onFailure() {
            }
        });
        for (int i = 0; i < 250 && !loggedIn[0]; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        VodPlayerActivity player = Robolectric.buildActivity(VodPlayerActivity.class,
                VodPlayerActivity.createIntent(app, 2, "100001", null, 0, null, 0)).setup().get();
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < 150 && texts.indexOf("长风万里") < 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            texts.setLength(0);
            collect(player.getWindow().getDecorView(), texts);
        }
        server.stop();

        assertTrue(texts.toString(), texts.indexOf("长风万里") >= 0);
        assertTrue(texts.toString(), texts.indexOf("1.5万次播放") >= 0);
    }

    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) texts.append('[').append(((TextView) view).getText()).append(']');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
