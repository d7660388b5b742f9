/*
 * Reads a list of image URLs and a start position from the fragment arguments and shows them in a
 * ViewPager whose pages are plain ImageViews filled by ImageLoader. The toolbar title is a 1-based
 * "n/total" counter. It is set once by hand for the start page, then by the page-change listener
 * on each swipe.
 */
package com.melsadex.join.homed.mobile.media;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melsadex.join.homed.data.ImageLoader;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.base.BaseToolBarFragment;

import java.util.ArrayList;

/**
 * Browses images one at a time, swiping between them, from the given position; the title says
 * which one of how many is shown.
 */
public class BrowseImageFragment extends BaseToolBarFragment {
    private ArrayList<String> urls;

    /**
     * Both values travel in the arguments bundle because arguments stay with the fragment when the
     * system re-creates it, while constructor parameters would be lost.
     */
    public static BrowseImageFragment newInstance(ArrayList<String> urls, int position) {
        BrowseImageFragment fragment = new BrowseImageFragment();
        Bundle args = new Bundle();
        args.putStringArrayList("urls", urls);
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.scr2_browse_image;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        urls = getArguments().getStringArrayList("urls");
        // A missing list becomes an empty one, so getCount returns 0 and the pager shows no pages
        // instead of failing on size().
        if (urls == null) {
            urls = new ArrayList<String>();
        }
        ViewPager pager = (ViewPager) mRootView.findViewById(R.id.pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the ImageView itself as the page key, so an identity
                // comparison is all the pager needs.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(container.getContext());
                ImageLoader.load(container.getContext(), urls.get(position), imageView);
                // The page has to be added to the container here, and destroyItem takes the same
                // object off again when the pager drops the page.
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setTitleText((position + 1) + "/" + urls.size());
            }
        });
        int position = getArguments().getInt("position", 0);
        // Selecting the start page does not fire onPageSelected when the pager is already on that
        // page (position 0), so the title is also set directly. For example, position 2 with 5
        // URLs shows "3/5".
        pager.setCurrentItem(position);
        setTitleText((position + 1) + "/" + urls.size());
    }
}
