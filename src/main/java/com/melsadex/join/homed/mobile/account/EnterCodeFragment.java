/*
 * Reads a login code typed by the user and sends it with the signed-in user's id to
 * ApiClient.qrcodeLogin. The submit handler refuses an empty code first and then a signed-out
 * user, so the request goes out only when both checks pass. A reply with ret 0 toasts success and
 * finishes the hosting activity. Any other reply, including one that fails to parse, asks the user
 * to check the code.
 */
package com.melsadex.join.homed.mobile.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.data.ApiClient;
import com.melsadex.join.homed.data.JsonUtils;
import com.melsadex.join.homed.entity.BaseResponse;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.base.BaseToolBarFragment;

import cn.melsadex.android.net.cache.JSONApiHelper;

/**
 * Typing in the login code that the TV shows, instead of scanning its QR code: confirms the TV's
 * login as the signed-in user, as QRZbarActivity does for a scanned code.
 */
public class EnterCodeFragment extends BaseToolBarFragment {
    EditText codeInput;

    @Override
    protected int getLayoutId() {
        return R.layout.scr1_enter_code;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        setTitleText("输入登录码");
        codeInput = (EditText) mRootView.findViewById(R.id.code_input);
        mRootView.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = codeInput.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    showToast("请输入登录码！");
                } else if (!isLoggedIn()) {
                    showToast("请先登录！");
                } else {
                    confirmLogin(code);
                }
            }
        });
    }

    private void confirmLogin(String code) {
        // The code is trimmed before this call, so spaces around it never reach the server.
        ApiClient.getInstance().qrcodeLogin(code, "" + AppConfig.userId, "1", new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String response) {
                if (getActivity() == null) return;
                BaseResponse resp = JsonUtils.fromJson(response, BaseResponse.class);
                if (resp != null && resp.ret == 0) {
                    showToast("电视已登录！");
                    // finish closes the whole activity instead of going back one step as the other
                    // pages here do.
                    getActivity().finish();
                } else {
                    showToast("登录失败，请检查登录码");
                }
            }
        });
    }
}
