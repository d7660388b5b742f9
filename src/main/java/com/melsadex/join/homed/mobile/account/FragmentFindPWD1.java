/*
 * Resets a forgotten password using a phone number, a code sent to that phone and a new password
 * typed twice. The get-code button is wired by PhoneBindFragment.bindCodeButton with verify type
 * 3, so the code request and the reset use the same accountInput field. On submit the phone format
 * is checked first, then the code, then ChangePwdFragment.checkNewPassword; the first failure is
 * toasted and nothing is sent. resetPassword posts to account/user/reset_pwd with the phone as the
 * account and no access token.
 */
package com.melsadex.join.homed.mobile.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.data.JsonUtils;
import com.melsadex.join.homed.entity.BaseResponse;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.base.BaseToolBarFragment;
import com.melsadex.join.homed.util.CryptoUtils;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.http.RequestParams;

/**
 * Finding a lost password (from the login screen): the bound phone number, the code sent to it and
 * a new password twice.
 */
public class FragmentFindPWD1 extends BaseToolBarFragment {
    /** verifytype of account/user/get_verify_code for resetting a password. */
    static final int VERIFY_FIND_PWD = 3;

    EditText accountInput;
    EditText codeInput;
    EditText newInput;
    EditText confirmInput;

    @Override
    protected int getLayoutId() {
        return R.layout.scr1_find_pwd;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        setTitleText("找回密码");
        accountInput = (EditText) mRootView.findViewById(R.id.account_input);
        codeInput = (EditText) mRootView.findViewById(R.id.code_input);
        newInput = (EditText) mRootView.findViewById(R.id.new_pwd);
        confirmInput = (EditText) mRootView.findViewById(R.id.confirm_pwd);
        // The button reads the phone field when it is tapped, not when it is wired, so a number
        // typed later is the one used.
        PhoneBindFragment.bindCodeButton((Button) mRootView.findViewById(R.id.get_code), accountInput, VERIFY_FIND_PWD);
        mRootView.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = accountInput.getText().toString().trim();
                String code = codeInput.getText().toString().trim();
                String pwd = newInput.getText().toString();
                // Computed up front but shown only after the phone and code checks have passed.
                String error = ChangePwdFragment.checkNewPassword(pwd, confirmInput.getText().toString());
                if (!PhoneBindFragment.isPhoneNumber(phone)) {
                    showToast("请输入正确的手机号码！");
                } else if (TextUtils.isEmpty(code)) {
                    showToast("请输入验证码！");
                } else if (error != null) {
                    showToast(error);
                } else {
                    resetPassword(phone, code, pwd);
                }
            }
        });
    }

    private void resetPassword(String phone, String code, String pwd) {
        RequestParams params = new RequestParams();
        params.put("account", phone);
        // Account type 1 marks the account as a phone number, the same type bindCodeButton uses
        // when it asks for the code.
        params.put("accounttype", "1");
        params.put("verifycode", code);
        // Only the new password goes through CryptoUtils.encryptPassword; the code is sent as
        // typed, after trimming.
        params.put("newpwd", CryptoUtils.encryptPassword(pwd));
        JSONApiHelper.callJSONAPI(getActivity(), JSONApiHelper.CallbackType.NoCache,
                AppConfig.accountServerUrl + "account/user/reset_pwd", params, new JSONApiHelper.StringResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        if (getActivity() == null) return;
                        BaseResponse resp = JsonUtils.fromJson(response, BaseResponse.class);
                        // A null reply means there was no parsable answer. Ret 9219 gets a
                        // wrong-code message, as in PhoneBindFragment.bindPhone, and success
                        // finishes the hosting activity.
                        if (resp == null) {
                            showToast("网络异常，请检查网络设置！");
                        } else if (resp.ret == 0) {
                            showToast("密码已重置，请用新密码登录");
                            getActivity().finish();
                        } else if (resp.ret == 9219) {
                            showToast("验证码错误，请重新输入");
                        } else {
                            showToast("重置密码失败！");
                        }
                    }
                });
    }
}
