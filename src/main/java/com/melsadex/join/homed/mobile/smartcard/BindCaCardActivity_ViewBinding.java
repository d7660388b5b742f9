/*
 * Butter Knife binding for BindCaCardActivity: the constructor looks up the scan icon, the
 * card-number field and the bind button, and unbind clears them. The base class binds and clears
 * its own fields as well.
 */
package com.melsadex.join.homed.mobile.smartcard;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.internal.Utils;

import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.base.BaseToolBarActivity_ViewBinding;

public class BindCaCardActivity_ViewBinding<T extends BindCaCardActivity> extends BaseToolBarActivity_ViewBinding<T> {
    public BindCaCardActivity_ViewBinding(T target, View source) {
        super(target, source);

        // findRequiredViewAsType fails if the id is missing or the view has another type, so a
        // layout mismatch shows up when binding runs.
        target.mScanIcon = Utils.findRequiredViewAsType(source, R.id.image_scan, "field 'mScanIcon'", ImageView.class);
        target.mCaNumberEditText = Utils.findRequiredViewAsType(source, R.id.et_card, "field 'mCaNumberEditText'", EditText.class);
        target.bind = Utils.findRequiredViewAsType(source, R.id.btn_bind, "field 'bind'", Button.class);
    }

    @Override
    public void unbind() {
        T target = this.target;

        // The base class is unbound first; this class's three fields are nulled afterwards.
        super.unbind();

        target.mScanIcon = null;
        target.mCaNumberEditText = null;
        target.bind = null;

    }
}
