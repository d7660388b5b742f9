package com.melsadex.join.homed;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.melsadex.join.homed.mobile.SplashActivity;
import com.melsadex.join.mobile.application.MobileApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.server.ServerStandIn;

/**
 * The README's start command (mvn test -Dtest=StartApp): starts the server stand-in, launches
 * SplashActivity as the launcher would, follows the screens it opens and prints what each shows.
 * Surefire's default patterns leave it out of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MobileApplication.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        ServerStandIn server = AppDriver.startServer(Integer.getInteger("port", 0));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        Activity screen = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        for (int shown = 0; screen != null && shown < 4; shown++) {
            final Activity from = screen;
            Intent next = AppDriver.until(() -> shadowOf(from).getNextStartedActivity());
            System.out.println("== " + screen.getClass().getSimpleName() + ": " + AppDriver.texts(screen));
            screen = next == null ? null : AppDriver.start(next);
        }
        server.stop();
    }
}
