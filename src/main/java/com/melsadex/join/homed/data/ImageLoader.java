package com.melsadex.join.homed.data;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import cn.melsadex.android.net.imgcache.ImageFetcher;

/**
 * Loads posters and icons into ImageViews over Glide (memory and disk cache). Each load runs in
 * the context of the view it fills. The callers reach the same loads under several names, and
 * some through the instance that getInstance/from/get return.
 */
public class ImageLoader {
    private static final ImageLoader INSTANCE = new ImageLoader();

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    public static ImageLoader getInstance(Context context) {
        return INSTANCE;
    }

    public static ImageLoader from(Context context) {
        return INSTANCE;
    }

    public static ImageLoader get(Context context) {
        return INSTANCE;
    }

    /** Loads url into view, showing placeholder (0: none) while loading and error (0: none) when it fails. */
    public static void load(Context context, String url, int placeholder, int error, ImageView view) {
        DrawableRequestBuilder<String> request = with(view).load(url);
        if (placeholder != 0) {
            request = request.placeholder(placeholder);
        }
        if (error != 0) {
            request = request.error(error);
        }
        request.into(view);
    }

    public static void load(Context context, String url, ImageView view) {
        load(context, url, 0, 0, view);
    }

    public static void load(String url, ImageView view) { load(null, url, 0, 0, view); }
    public static void loadImage(String url, ImageView view) { load(null, url, 0, 0, view); }
    public static void loadImage(Context context, String url, ImageView view) { load(context, url, 0, 0, view); }
    public static void display(String url, ImageView view) { load(null, url, 0, 0, view); }
    public static void display(Context context, String url, ImageView view) { load(context, url, 0, 0, view); }
    public static void displayImage(String url, ImageView view) { load(null, url, 0, 0, view); }
    public static void displayImage(Context context, String url, ImageView view) { load(context, url, 0, 0, view); }

    public static void displayWithDefault(Context context, String url, int placeholder, int error, ImageView view) {
        load(context, url, placeholder, error, view);
    }

    public static void loadWithPlaceholder(Context context, String url, int placeholder, int error, ImageView view) {
        load(context, url, placeholder, error, view);
    }

    /** A live (real-time) poster changes all the time: it is fetched anew, past both caches. */
    public static void loadRealtimeImage(Context context, String url, ImageView view) {
        with(view).load(url).skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE).into(view);
    }

    public static void displayRealtime(Context context, String url, ImageView view) { loadRealtimeImage(context, url, view); }
    public static void loadLiveImage(Context context, String url, ImageView view) { loadRealtimeImage(context, url, view); }

    /** Shows a drawable resource, replacing any load still pending for the view. */
    public static void loadResource(int resId, ImageView view) {
        with(view).load(resId).into(view);
    }

    public static void displayResource(int resId, ImageView view) { loadResource(resId, view); }
    public static void loadImageRes(int resId, ImageView view) { loadResource(resId, view); }

    /**
     * Glide in the context of the view's screen. A screen already closed (a reply that came after
     * it) loads in the application's instead, as Glide takes no load for a destroyed activity.
     */
    private static RequestManager with(ImageView view) {
        Context context = view.getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) context = ((ContextWrapper) context).getBaseContext();
        return Glide.with(context instanceof Activity && ((Activity) context).isDestroyed() ? context.getApplicationContext() : view.getContext());
    }

    /** Empties the memory cache now and the disk cache on a background thread. Call on the main thread. */
    public static void clearCache(Context context) {
        final Glide glide = Glide.get(context);
        glide.clearMemory();
        new Thread(new Runnable() {
            @Override
            public void run() {
                glide.clearDiskCache();
            }
        }).start();
    }

    /** A fetcher that fades images in; Glide sizes its own memory cache, so cacheSizePercent is not used. */
    public static ImageFetcher createFetcher(Context context, int cacheSizePercent) {
        return new ImageFetcher(context);
    }
}
