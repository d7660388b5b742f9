/*
 * Lets the user edit the server address. The input is filled from AppConfig.serverAddress when the
 * page opens. The submit button stores the trimmed text through AppConfig.setServerAddress,
 * confirms with a toast and leaves the page through the activity's back handling.
 */
package com.melsadex.join.homed.mobile.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.base.BaseToolBarFragment;

/**
 * The domain setting: the server address that every request of the app goes to (AppConfig).
 */
public class DomainSetFragment extends BaseToolBarFragment {
    EditText serverInput;

    @Override
    protected int getLayoutId() {
        return R.layout.scr1_domain_set;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        setTitleText("服务器设置");
        serverInput = (EditText) mRootView.findViewById(R.id.server_input);
        serverInput.setText(AppConfig.serverAddress);
        mRootView.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Surrounding whitespace is removed before the address goes to AppConfig, which
                // also receives the activity as its context.
                String address = serverInput.getText().toString().trim();
                AppConfig.setServerAddress(getActivity(), address);
                showToast("服务器地址已保存");
                // Returns to the previous screen the way the system back key would, after the
                // toast is queued.
                getActivity().onBackPressed();
            }
        });
    }
}
