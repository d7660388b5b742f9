/*
 * ButterKnife view binding for ValidateIDCardFragment. It assigns the ID field and the validate
 * button by resource id, failing when either is missing or of the wrong type, and unbind sets both
 * fields back to null after the base unbind.
 */
package com.melsadex.join.homed.mobile.smartcard;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.internal.Utils;

import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.base.BaseToolBarFragment_ViewBinding;

public class ValidateIDCardFragment_ViewBinding<T extends ValidateIDCardFragment> extends BaseToolBarFragment_ViewBinding<T> {
    public ValidateIDCardFragment_ViewBinding(T target, View source) {
        super(target, source);
        target.mIDCardEt = Utils.findRequiredViewAsType(source, R.id.et_IDCard, "field 'mIDCardEt'", EditText.class);
        target.mValidateBtn = Utils.findRequiredViewAsType(source, R.id.btn_validate, "field 'mValidateBtn'", Button.class);
    }

    @Override
    public void unbind() {
        // Keeps its own reference to the fragment before super.unbind runs, and uses it below to
        // null the two fields.
        T target = this.target;
        super.unbind();

        target.mIDCardEt = null;
        target.mValidateBtn = null;
    }
}
