package com.melsadex.join.homed;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The pages of a purchase: each page that opens the payment marks itself, and once the payment
 * has succeeded {@link #clear()} closes them so that the user is back where the purchase began.
 */
public class PageTracker {
    private static final Map<String, WeakReference<Activity>> pages = new LinkedHashMap<>();

    public static synchronized void track(Activity activity, String name) {
        pages.put(name, new WeakReference<>(activity));
    }

    public static void trackPage(Activity activity, String name) {
        track(activity, name);
    }

    /** Finishes the marked pages that are still open and forgets them. */
    public static synchronized void clear() {
        for (WeakReference<Activity> page : pages.values()) {
            Activity activity = page.get();
            if (activity != null && !activity.isFinishing()) activity.finish();
        }
        pages.clear();
    }
}
