/*
 * Finds the four views of CheckCACardActivity by id after the base toolbar bindings, and sets them
 * to null again on unbind.
 */
package com.melsadex.join.homed.mobile.smartcard;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.base.BaseToolBarActivity_ViewBinding;

public class CheckCACardActivity_ViewBinding<T extends CheckCACardActivity> extends BaseToolBarActivity_ViewBinding<T> {

    public CheckCACardActivity_ViewBinding(T target, View source) {
        super(target, source);
        // Butterknife's required lookups throw when the id is absent, so the layout must contain
        // all four ids.
        target.bindFlag = Utils.findRequiredView(source, R.id.iconBindFlag, "field 'bindFlag'");
        target.mCaCardText = Utils.findRequiredViewAsType(source, R.id.tv_ca_card, "field 'mCaCardText'", TextView.class);
        target.mBindTip = Utils.findRequiredViewAsType(source, R.id.tv_bind_tip, "field 'mBindTip'", TextView.class);
        target.mBindBtn = Utils.findRequiredViewAsType(source, R.id.btn_bind, "field 'mBindBtn'", Button.class);
    }

    @Override
    public void unbind() {
        // Copied to a local first, so the fields below can still be cleared whatever super.unbind
        // does to this.target.
        T target = this.target;
        super.unbind();

        target.bindFlag = null;
        target.mCaCardText = null;
        target.mBindTip = null;
        target.mBindBtn = null;
    }
}
