package com.melsadex.join.homed.qrcode.zbar;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melsadex.join.homed.mobile.R;

/**
 * Shown over the scan screen while the scanned code is being handled (a login on the TV, binding
 * a box): a progress mark and a line asking the user to wait.
 */
public class HandleQrcodeFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.misc_handle_qrcode, container, false);
    }
}
