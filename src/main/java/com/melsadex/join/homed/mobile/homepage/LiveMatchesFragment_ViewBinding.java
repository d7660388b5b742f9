/*
 * Binds the four required views of a LiveMatchesFragment from its inflated layout and clears them
 * again. The constructor finds each view by id in source and stores it in the target's field, cast
 * to the stated class. unbind nulls the same four fields and then the target, so calling it twice
 * throws IllegalStateException.
 */
package com.melsadex.join.homed.mobile.homepage;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.melsadex.widget.MultiStatusFrameLayout;

import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.widget.ToolsBarView_3;

import in.srain.cube.views.ptr.PtrHTFrameLayout;

public class LiveMatchesFragment_ViewBinding<T extends LiveMatchesFragment> implements Unbinder {
  protected T target;

  public LiveMatchesFragment_ViewBinding(T target, View source) {
    this.target = target;

    // A missing id or a view of the wrong type fails here, before later fields are set; the quoted
    // text names the field in that error.
    target.mToolsBarView = Utils.findRequiredViewAsType(source, R.id.tools_bar, "field 'mToolsBarView'", ToolsBarView_3.class);
    target.mPtrHTFrameLayout = Utils.findRequiredViewAsType(source, R.id.ptrHTFrameLayout, "field 'mPtrHTFrameLayout'", PtrHTFrameLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.mStatusFrameLayout = Utils.findRequiredViewAsType(source, R.id.multiStatusFrameLayout, "field 'mStatusFrameLayout'", MultiStatusFrameLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mToolsBarView = null;
    target.mPtrHTFrameLayout = null;
    target.recyclerView = null;
    target.mStatusFrameLayout = null;

    this.target = null;
  }
}
