/*
 * Builds on the toolbar binding. The superclass constructor binds its views first, then this class
 * binds five more: pull-to-refresh, list, page state and the floating text and its container.
 * unbind follows the same layering, clearing the base fields before these five.
 */
package com.melsadex.join.homed.mobile.media;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.base.BaseToolBarActivity_ViewBinding;
import com.melsadex.join.homed.mobile.widget.PageStateLayout;

import in.srain.cube.views.ptr.PtrHTFrameLayout;

/**
 * Binds the list, state and float views on top of the toolbar bindings from the base class
 * (ButterKnife finds it by name; the project runs no annotation processor).
 */
public class ProgramListActivity_ViewBinding<T extends ProgramListActivity> extends BaseToolBarActivity_ViewBinding<T> {

    public ProgramListActivity_ViewBinding(T target, View source) {
        // The base class binds first, so the toolbar fields are set before these lookups, and a
        // missing id in either part throws from findRequiredViewAsType.
        super(target, source);
        target.mPtrFrameLayout = Utils.findRequiredViewAsType(source, R.id.ptrFrameLayout, "field 'mPtrFrameLayout'", PtrHTFrameLayout.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
        target.mStateLayout = Utils.findRequiredViewAsType(source, R.id.pageStateLayout, "field 'mStateLayout'", PageStateLayout.class);
        target.mFloatText = Utils.findRequiredViewAsType(source, R.id.tv_floatText, "field 'mFloatText'", TextView.class);
        target.mFloatView = Utils.findRequiredViewAsType(source, R.id.rl_floatView, "field 'mFloatView'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        // The target is read into a local first so the five fields below can still be cleared
        // after super.unbind() has run.
        T target = this.target;
        super.unbind();

        target.mPtrFrameLayout = null;
        target.mRecyclerView = null;
        target.mStateLayout = null;
        target.mFloatText = null;
        target.mFloatView = null;
    }
}
