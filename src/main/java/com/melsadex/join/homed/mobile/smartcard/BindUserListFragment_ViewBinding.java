/*
 * Butter Knife binding for BindUserListFragment that assigns the list and state views from the
 * source view and clears them in unbind. It implements Unbinder directly and keeps the target
 * itself.
 */
package com.melsadex.join.homed.mobile.smartcard;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.widget.PageStateLayout;

public class BindUserListFragment_ViewBinding<T extends BindUserListFragment> implements Unbinder {
    protected T target;

    public BindUserListFragment_ViewBinding(T target, View source) {
        this.target = target;

        target.mListView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'mListView'", ListView.class);
        target.mStateView = Utils.findRequiredViewAsType(source, R.id.page_state_layout, "field 'mStateView'", PageStateLayout.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind fails with IllegalStateException, because target is set to null at the
        // end of the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mListView = null;
        target.mStateView = null;

        this.target = null;
    }
}
