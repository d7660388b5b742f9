package com.melsadex.join.homed.mobile.widget;

import android.support.v4.view.PagerAdapter;

/**
 * Pager adapter that loops its pages: getCount reports far more pages than there are, and page n
 * shows item n % getRealCount(). Page indicators count the real items.
 */
public abstract class LoopPagerAdapter extends PagerAdapter {

    public abstract int getRealCount();
}
