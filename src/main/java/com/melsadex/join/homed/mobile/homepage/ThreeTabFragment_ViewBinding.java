/*
 * Assigns the four annotated view fields of a ThreeTabFragment by looking up their ids in the
 * inflated layout, and sets them back to null on unbind.
 */
package com.melsadex.join.homed.mobile.homepage;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.melsadex.widget.MultiStatusFrameLayout;

import com.flyco.tablayout.IPanelSlidingTabLayout;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.widget.ToolsBarView_3;

public class ThreeTabFragment_ViewBinding<T extends ThreeTabFragment> implements Unbinder {
  protected T target;

  public ThreeTabFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup fails at once if the id is absent from source or the view has the wrong type, so
    // all four fields are non-null after construction.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.tools_bar, "field 'mToolbar'", ToolsBarView_3.class);
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.iPanelSlidingTabLayout, "field 'mTabLayout'", IPanelSlidingTabLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.channel_pager, "field 'mViewPager'", ViewPager.class);
    target.mStatusFrameLayout = Utils.findRequiredViewAsType(source, R.id.multiStatusFrameLayout, "field 'mStatusFrameLayout'", MultiStatusFrameLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because target is nulled at the end of the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mToolbar = null;
    target.mTabLayout = null;
    target.mViewPager = null;
    target.mStatusFrameLayout = null;

    this.target = null;
  }
}
