/*
 * Looks up four required views by id in the fragment's inflated view and stores them in the
 * fragment's fields, then sets them back to null on unbind. findRequiredViewAsType throws if an id
 * is missing or the view has a different type, and the quoted field name goes into the error
 * message.
 */
package com.melsadex.join.homed.mobile.media;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.melsadex.widget.MultiStatusFrameLayout;

import com.flyco.tablayout.IPanelSlidingTabLayout;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.widget.ToolsBarView_3;

/**
 * Binds the @BindView fields of HomeChannelListFragment (ButterKnife finds it by name; the project
 * runs no annotation processor).
 */
public class HomeChannelListFragment_ViewBinding implements Unbinder {
  /**
   * Held until unbind; null afterwards marks the binding as already cleared.
   */
  private HomeChannelListFragment target;

  public HomeChannelListFragment_ViewBinding(HomeChannelListFragment target, View source) {
    this.target = target;
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.tools_bar, "field 'mToolbar'", ToolsBarView_3.class);
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.iPanelSlidingTabLayout, "field 'mTabLayout'", IPanelSlidingTabLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.channel_pager, "field 'mViewPager'", ViewPager.class);
    target.mStatusFrameLayout = Utils.findRequiredViewAsType(source, R.id.multiStatusFrameLayout, "field 'mStatusFrameLayout'", MultiStatusFrameLayout.class);
  }

  @Override
  public void unbind() {
    HomeChannelListFragment target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.mToolbar = null;
    target.mTabLayout = null;
    target.mViewPager = null;
    target.mStatusFrameLayout = null;
    // Dropping the reference lets the fragment be collected and makes any later unbind hit the
    // check above.
    this.target = null;
  }
}
