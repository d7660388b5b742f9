/*
 * Binds seven views of a HomeRecommendFragmentNew from its inflated layout and clears them again.
 * The constructor finds each view by id in source and stores it in the target's field, cast to the
 * stated class. unbind nulls the same seven fields and then the target reference, so a second call
 * throws IllegalStateException.
 */
package com.melsadex.join.homed.mobile;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.melsadex.widget.MultiStatusFrameLayout;

import com.flyco.tablayout.IPanelSlidingTabLayout;
import com.melsadex.join.homed.mobile.widget.ToolsBarView_3;
import com.melsadex.join.homed.mobile.widget.UpHideScrollView;

public class HomeRecommendFragmentNew_ViewBinding<T extends HomeRecommendFragmentNew> implements Unbinder {
  protected T target;

  public HomeRecommendFragmentNew_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup fails when the id is missing from source or the view is not of the stated class,
    // before any later field is set; the quoted text names the field in that error.
    target.mUpHideScrollView = Utils.findRequiredViewAsType(source, R.id.upHideScrollView, "field 'mUpHideScrollView'", UpHideScrollView.class);
    target.mToolsBarView = Utils.findRequiredViewAsType(source, R.id.toolsBarView, "field 'mToolsBarView'", ToolsBarView_3.class);
    target.mWrapTabLayoutView = Utils.findRequiredView(source, R.id.ll_wrap_tab_layout, "field 'mWrapTabLayoutView'");
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.iPanelSlidingTabLayout, "field 'mTabLayout'", IPanelSlidingTabLayout.class);
    target.mAllTypeEntryIcon = Utils.findRequiredViewAsType(source, R.id.img_all_type_entry, "field 'mAllTypeEntryIcon'", ImageView.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'mViewPager'", ViewPager.class);
    target.mStatusFrameLayout = Utils.findRequiredViewAsType(source, R.id.multiStatusFrameLayout, "field 'mStatusFrameLayout'", MultiStatusFrameLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target marks an unbind that already ran, so this check is what makes a repeat call
    // fail.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mUpHideScrollView = null;
    target.mToolsBarView = null;
    target.mWrapTabLayoutView = null;
    target.mTabLayout = null;
    target.mAllTypeEntryIcon = null;
    target.mViewPager = null;
    target.mStatusFrameLayout = null;

    // Dropping the target last means the fields above are only cleared while the reference is
    // still held.
    this.target = null;
  }
}
