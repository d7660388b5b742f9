package com.melsadex.join.homed.mobile;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The open player screens. A player adds itself when it is created and removes itself when it is
 * destroyed; cleanUp() then finishes every earlier player, so that opening a program from inside a
 * player (a recommendation, an episode, a channel) leaves one player on the back stack, not a pile.
 */
public class ActivityStackManager {
    private static List<Activity> activities;

    public static void init() {
        if (activities == null) {
            activities = new ArrayList<>();
        }
    }

    public static void addActivity(Activity activity) {
        init();
        activities.remove(activity);
        activities.add(activity);
    }

    /** Finishes every player but the one added last. */
    public static void cleanUp() {
        init();
        while (activities.size() > 1) {
            Activity activity = activities.remove(0);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    public static void removeActivity(Activity activity) {
        if (activities != null) {
            activities.remove(activity);
        }
    }
}
