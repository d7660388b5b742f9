/*
 * Butter Knife binding for BindDeviceMangerActivity: it looks up the option container and the four
 * option rows as plain Views after the base class binds, and nulls them in unbind after the base
 * class clears its own fields.
 */
package com.melsadex.join.homed.mobile.smartcard;

import android.view.View;

import butterknife.internal.Utils;

import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.base.BaseToolBarActivity_ViewBinding;

public class BindDeviceMangerActivity_ViewBinding<T extends BindDeviceMangerActivity> extends BaseToolBarActivity_ViewBinding<T> {
    public BindDeviceMangerActivity_ViewBinding(T target, View source) {
        super(target, source);

        // findRequiredView fails if an id is absent from the inflated layout, so every option id
        // must exist even when its row starts hidden.
        target.mSelectOptionView = Utils.findRequiredView(source, R.id.ll_select_option, "field 'mSelectOptionView'");
        target.mOptionQrCode = Utils.findRequiredView(source, R.id.option_qrCode, "field 'mOptionQrCode'");
        target.mOptionBindUserList = Utils.findRequiredView(source, R.id.option_bind_user, "field 'mOptionBindUserList'");
        target.mOptionCaCard = Utils.findRequiredView(source, R.id.option_bind_ca_card, "field 'mOptionCaCard'");
        target.mOptionAdminEntry = Utils.findRequiredView(source, R.id.option_admin, "field 'mOptionAdminEntry'");
    }

    @Override
    public void unbind() {
        T target = this.target;

        super.unbind();

        target.mSelectOptionView = null;
        target.mOptionQrCode = null;
        target.mOptionBindUserList = null;
        target.mOptionCaCard = null;
        target.mOptionAdminEntry = null;

    }
}
