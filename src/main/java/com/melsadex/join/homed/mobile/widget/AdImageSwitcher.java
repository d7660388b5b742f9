package com.melsadex.join.homed.mobile.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.melsadex.join.homed.data.ImageLoader;
import com.melsadex.join.homed.entity.AdListResp;
import com.melsadex.join.homed.mobile.dispatch.LinkHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Ad banner that shows the images of an ad list one after another, in a loop, while it is on
 * screen. A tap opens what the shown ad links to.
 */
public class AdImageSwitcher extends ImageView {

    private final Handler handler = new Handler();
    private final List<String> urls = new ArrayList<>();
    private final List<AdListResp.AdItem> ads = new ArrayList<>();
    private int index;
    private long intervalMillis;

    private final Runnable switcher = new Runnable() {
        @Override
        public void run() {
            index = (index + 1) % urls.size();
            showCurrent();
        }
    };

    public AdImageSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> {
            if (index < ads.size()) LinkHandler.open(getContext(), ads.get(index).link_type, ads.get(index).url);
        });
    }

    /**
     * Shows the ads' images, each for the given number of seconds; a tap opens the shown one's link.
     */
    public void setImageUrls(List<AdListResp.AdItem> ads, int seconds) {
        urls.clear();
        this.ads.clear();
        this.ads.addAll(ads);
        for (AdListResp.AdItem ad : ads) {
            urls.add(ad.ad_url);
        }
        intervalMillis = seconds * 1000L;
        index = 0;
        handler.removeCallbacks(switcher);
        if (!urls.isEmpty()) {
            showCurrent();
        }
    }

    private void showCurrent() {
        ImageLoader.loadImage(getContext(), urls.get(index), this);
        if (urls.size() > 1 && isAttachedToWindow()) {
            handler.postDelayed(switcher, intervalMillis);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (urls.size() > 1) {
            handler.postDelayed(switcher, intervalMillis);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(switcher);
        super.onDetachedFromWindow();
    }
}
