/*
 * Shows a list of image addresses as ViewPager pages. instantiateItem builds an ImageView for each
 * position, loads its image and adds it to the container; destroyItem removes it again. Every page
 * shares one click path to the poster listener.
 */
package com.melsadex.join.homed.mobile.vodplayer.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melsadex.join.homed.data.ImageLoader;

import java.util.List;

/**
 * Still images in a ViewPager, each page 0.4 of the pager's width so that several show at once.
 * A tap on any still hands the whole list to the poster click listener.
 */
public class PosterAdapter extends PagerAdapter {

    public interface OnPosterClickListener {
        void onPosterClick(View v, List<String> items);
    }

    private final List<String> urls;
    private OnPosterClickListener listener;

    public PosterAdapter(List<String> urls) {
        this.urls = urls;
    }

    public void setOnPosterClickListener(OnPosterClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public float getPageWidth(int position) {
        // Each page takes 0.4 of the pager's width, so about two and a half stills are visible at
        // once.
        return 0.4f;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView view = new ImageView(container.getContext());
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Padding of 4 raw pixels on each side (not scaled by density) leaves a gap between
        // neighbouring stills.
        view.setPadding(4, 0, 4, 0);
        ImageLoader.load(urls.get(position), view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The listener gets the tapped view and the whole list, not the tapped
                    // position.
                    listener.onPosterClick(v, urls);
                }
            }
        });
        // The same view object is added and returned, because isViewFromObject matches page and
        // key by identity.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
