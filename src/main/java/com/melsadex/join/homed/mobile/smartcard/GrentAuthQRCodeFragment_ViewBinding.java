/*
 * Finds the fragment's QR image view by id, and clears it on unbind. Since target is set to null
 * after the first unbind, a second call throws IllegalStateException.
 */
package com.melsadex.join.homed.mobile.smartcard;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melsadex.join.homed.mobile.R;

public class GrentAuthQRCodeFragment_ViewBinding<T extends GrentAuthQRCodeFragment> implements Unbinder {
    protected T target;

    public GrentAuthQRCodeFragment_ViewBinding(T target, View view) {
        this.target = target;

        target.mQrCode = Utils.findRequiredViewAsType(view, R.id.img_qr_code, "field 'mQrCode'", ImageView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mQrCode = null;
        this.target = null;
    }
}
