/*
 * Binds a BaseToolBarFragment's title bar views from its root view, and later clears them. The
 * constructor fills each field from a required view id. unbind nulls those fields, then drops the
 * target.
 */
package com.melsadex.join.homed.mobile.base;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melsadex.join.homed.mobile.R;

public class BaseToolBarFragment_ViewBinding<T extends BaseToolBarFragment> implements Unbinder {
    protected T target;

    public BaseToolBarFragment_ViewBinding(T target, View source) {
        this.target = target;

        // Each lookup is required: Butter Knife throws if the id is absent from source or the view
        // is not of the given class, and the quoted text names the field in that error.
        target.mTitleText = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'mTitleText'", TextView.class);
        target.mTitleBackLayout = Utils.findRequiredView(source, R.id.title_back_layout, "field 'mTitleBackLayout'");
        target.mTitleBackText = Utils.findRequiredViewAsType(source, R.id.title_back, "field 'mTitleBackText'", TextView.class);
        target.mTitleRight = Utils.findRequiredViewAsType(source, R.id.title_right, "field 'mTitleRight'", TextView.class);
        target.mTitleRightIcon = Utils.findRequiredViewAsType(source, R.id.title_right_icon, "field 'mTitleRightIcon'", ImageView.class);
    }

    @Override public void unbind() {
        T target = this.target;
        // The target is nulled at the end of the first unbind, so a second call throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mTitleText = null;
        target.mTitleBackLayout = null;
        target.mTitleBackText = null;
        target.mTitleRight = null;
        target.mTitleRightIcon = null;

        this.target = null;
    }
}
