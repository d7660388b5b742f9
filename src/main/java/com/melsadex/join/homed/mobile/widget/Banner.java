/*
 * Image carousel built on a ViewPager with a circle page indicator, showing a title, an image and
 * one badge state per slide. setData stores three parallel lists and rebuilds the pager. With two
 * or more slides the adapter reports Integer.MAX_VALUE pages and maps each position to a slide by
 * modulo, so the carousel appears endless. A Handler posts scrollTask to advance one page every
 * delayTime milliseconds, and any page scroll restarts that countdown. At init the pager's
 * scroller is replaced through reflection, so page transitions use a configurable duration.
 */
package com.melsadex.join.homed.mobile.widget;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Scroller;
import android.widget.TextView;

import com.melsadex.join.homed.data.ImageLoader;
import com.melsadex.join.homed.mobile.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class Banner extends FrameLayout {

    private ViewPager viewPager;
    private CirclePageIndicator indicator;


    /**
     * Parallel lists indexed by slide; setData accepts them only when all three have the same
     * size.
     */
    private List<String> titles = new ArrayList<>();
    private List<String> imageUrls = new ArrayList<>();
    private List<Integer> labels = new ArrayList<>();
    /**
     * Read by scrollTask; while false the task skips advancing but still reposts itself.
     */
    private boolean autoScrolling = true;

    /**
     * Scratch value for scrollTask, reloaded from the pager on each run.
     */
    private int currentPosition = 0;
    private BannerPagerAdapter pagerAdapter;
    private ViewPager.OnPageChangeListener pageChangeListener;

    /**
     * Created on the thread that constructs the view, so scrollTask runs on that thread.
     */
    private android.os.Handler handler = new android.os.Handler();

    private OnBannerListener listener;

    /**
     * Auto-scroll interval in milliseconds, 6000 by default.
     */
    private int delayTime = 6 * 1000;

    public interface OnBannerListener {
        void onBannerClick(int position);
    }

    public Banner(Context context) {
        super(context);
        init();
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Banner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Inflates the layout into this view so the pager and indicator become children; viewPager
        // must be assigned before replaceScroller uses it.
        inflate(getContext(), R.layout.home_viewpager_with_circle_indicator,this);
        viewPager = (ViewPager) findViewById(R.id.pager);
        indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        replaceScroller();
    }

    /**
     * Stays null if reflection fails, in which case getDuration returns 0 and the duration setters
     * do nothing.
     */
    private BannerScroller scroller;

    // Swaps the ViewPager's private scroller so the page switch duration can be controlled
    private void replaceScroller() {
        // Each of the three reflection failures is only printed, leaving the pager's own scroller
        // in place.
        try {
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            scroller = new BannerScroller(viewPager.getContext());
            scrollerField.set(viewPager, scroller);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    private class BannerPagerAdapter extends LoopPagerAdapter {

        public BannerPagerAdapter() {
        }

        @Override
        public int getCount() {
            // Zero slides give zero pages and one slide a single static page; more slides give a
            // practically endless count for wrap-around.
            if (imageUrls == null || imageUrls.size() == 0) return 0;
            if (imageUrls.size() == 1) return 1;
            return Integer.MAX_VALUE;
        }

        @Override
        public int getRealCount() {
            if (imageUrls == null) return 0;
            return imageUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.widget_banner_item,
                    container, false);
            // Maps the virtual page to a slide, e.g. with 3 slides position 10001 gives slide 2.
            final int realPosition = position % getRealCount();
            ImageView img = (ImageView) view.findViewById(R.id.img);
            TextView name = (TextView) view.findViewById(R.id.name);
            TextView tv_label = (TextView) view.findViewById(R.id.tv_label);
            ImageView imgLabelSubject = (ImageView) view.findViewById(R.id.img_label_subject);
            ImageView imgLabelPlayback = (ImageView) view.findViewById(R.id.img_label_playback);
            name.setText(titles.get(realPosition));

            ImageLoader.loadImage(imageUrls.get(realPosition), img);
            // The label code picks the badge: 1 shows the playback icon, 2 the text label, 3 the
            // subject icon, and any other value none.
            switch (labels.get(realPosition)) {
                case 1:
                    tv_label.setVisibility(GONE);
                    imgLabelSubject.setVisibility(GONE);
                    imgLabelPlayback.setVisibility(VISIBLE);
                    break;
                case 2:
                    tv_label.setVisibility(VISIBLE);
                    imgLabelSubject.setVisibility(GONE);
                    imgLabelPlayback.setVisibility(GONE);
                    break;
                case 3:
                    tv_label.setVisibility(GONE);
                    imgLabelSubject.setVisibility(VISIBLE);
                    imgLabelPlayback.setVisibility(GONE);
                    break;
                default:
                    tv_label.setVisibility(GONE);
                    imgLabelSubject.setVisibility(GONE);
                    imgLabelPlayback.setVisibility(GONE);
                    break;
            }

            // realPosition is captured, so the listener receives the slide index rather than the
            // virtual page.
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onBannerClick(realPosition);
                    }
                }
            });
            // Returns the view itself as the page key, which is what the identity check in
            // isViewFromObject expects.
            container.addView(view, 0);
            return view;
        }
    }

    private void setupPager() {
        // A fresh adapter is created on every setData call.
        pagerAdapter =  new BannerPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        if (imageUrls.size() == 1) {
            indicator.setVisibility(GONE);
        } else if (imageUrls.size() > 1) {
            // Start near the middle, aligned to the first item, so the user can scroll both ways
            viewPager.setCurrentItem(10000 - 10000 % pagerAdapter.getRealCount());
        }
        // Drops the listener from a previous setupPager, so repeated setData calls do not stack
        // listeners.
        viewPager.removeOnPageChangeListener(pageChangeListener);
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Any scroll, manual or automatic, cancels and reposts scrollTask, so the next
                // automatic advance comes a full delayTime after the last movement.
                startAutoScroll();
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        viewPager.addOnPageChangeListener(pageChangeListener);
        indicator.setViewPager(viewPager);
    }

    private boolean autoScrollEnabled = true;

    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            if (autoScrolling) {
                // With no adapter or a single slide it returns before reposting, which ends the
                // loop.
                if (pagerAdapter == null) return;
                if (pagerAdapter.getRealCount() == 1) return;

                currentPosition  = viewPager.getCurrentItem();
                currentPosition++;
                // On reaching the last virtual page it jumps without animation to page 0, which
                // maps to slide 0.
                if (currentPosition == pagerAdapter.getCount() - 1) {
                    currentPosition = 0;
                    viewPager.setCurrentItem(currentPosition,false);
                } else {
                    viewPager.setCurrentItem(currentPosition);
                }
            }
            // Reposts itself even while autoScrolling is false, so the loop keeps running until
            // stopAutoScroll removes it.
            handler.postDelayed(this, delayTime);
        }
    };


    /**
     * Ignored until setData has built the adapter; stopAutoScroll first removes any pending post,
     * so only one scrollTask is queued.
     */
    public void startAutoScroll() {
        if (pagerAdapter == null) return;
        if (autoScrollEnabled) {
            stopAutoScroll();
            autoScrolling = true;
            handler.postDelayed(scrollTask, delayTime);
        }
    }

    /**
     * Removes pending scrollTask posts; startAutoScroll must be called again to resume.
     */
    public void stopAutoScroll() {
        autoScrolling = false;
        handler.removeCallbacks(scrollTask);
    }


    public int getCurrentItem() {
        return viewPager.getCurrentItem();
    }

    /**
     * Returns 0 when the custom scroller could not be installed.
     */
    public int getDuration() {
        return scroller != null ? scroller.getScrollDuration() : 0;
    }

    public void setCurrentItem(int item) {
        viewPager.setCurrentItem(item);
    }

    /**
     * A null list is ignored silently, and mismatched sizes are logged while the previous data is
     * kept. The lists are kept by reference, and later changes to them show up only as pages are
     * instantiated again.
     */
    public void setData(List<String> mTitles, List<String> imageUrl, List<Integer> labelList) {
        if (mTitles == null || imageUrl == null || labelList == null) return;
        if (mTitles.size() != imageUrl.size() || mTitles.size() != labelList.size()) {
            com.melsadex.join.homed.mobile.dispatch.Logger.log("Banner","banner mTitles size !=imageUrl size,or mTitles size !=mLabelList size");
        } else {
            this.imageUrls = imageUrl;
            this.titles = mTitles;
            this.labels = labelList;
            setupPager();
        }
    }

    /**
     * Takes effect from the next post of scrollTask.
     */
    public void setDelayedTime(int time) {
        delayTime = time;
    }

    public void setDuration(int duration) {
        if (scroller != null) {
            scroller.setScrollDuration(duration);
        }
    }

    public void setOnBannerListener(OnBannerListener listener) {
        this.listener = listener;
    }

    /**
     * When true, the five-argument startScroll uses the duration the ViewPager asks for instead of
     * scrollDuration.
     */
    public void setUseDefaultDuration(boolean duration) {
        if (scroller != null) {
            scroller.setUseDefaultDuration2(duration);
        }
    }

    /**
     * Scroller installed into the ViewPager; both startScroll forms pick the animation length
     * here.
     */
    public static class BannerScroller extends Scroller {

        private int scrollDuration = 1000;
        private boolean useDefaultDuration;

        public BannerScroller(Context context) {
            super(context);
        }

        public int getScrollDuration() {
            return scrollDuration;
        }

        public void setScrollDuration(int scrollDuration) {
            this.scrollDuration = scrollDuration;
        }

        public void setUseDefaultDuration2(boolean useDefaultDuration) {
            this.useDefaultDuration = useDefaultDuration;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            // The four-argument form always uses scrollDuration, 1000 ms by default, whatever
            // useDefaultDuration says.
            super.startScroll(startX, startY, dx, dy, this.scrollDuration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, this.useDefaultDuration ? duration : scrollDuration);
        }
    }
}
