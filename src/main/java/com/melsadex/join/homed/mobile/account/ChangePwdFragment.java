/*
 * Collects the old password and the new one typed twice, checks them locally and posts them to
 * account/user/modify_pwd on the account server with the stored access token. The click handler
 * checks the old field first and then checkNewPassword, and calls changePassword only when both
 * pass, so one toast names the first problem found. Both passwords go through
 * CryptoUtils.encryptPassword before sending. The reply is parsed into BaseResponse and turned
 * into a toast, and success also leaves the page by going back.
 */
package com.melsadex.join.homed.mobile.account;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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
 * Changes the signed-in user's password: the old one and the new one twice.
 */
public class ChangePwdFragment extends BaseToolBarFragment {
    /**
     * Looked up in initData; the click handler reads them on each tap, so edits made up to the tap
     * count.
     */
    EditText oldInput;
    EditText newInput;
    EditText confirmInput;

    public static ChangePwdFragment newInstance(Context context) {
        return new ChangePwdFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.scr1_change_pwd;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        setTitleText("修改密码");
        oldInput = (EditText) mRootView.findViewById(R.id.old_pwd);
        newInput = (EditText) mRootView.findViewById(R.id.new_pwd);
        confirmInput = (EditText) mRootView.findViewById(R.id.confirm_pwd);
        mRootView.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String oldPwd = oldInput.getText().toString();
                String newPwd = newInput.getText().toString();
                // Computed before the old-password check but shown only after it, so an empty old
                // password is reported ahead of a mismatch.
                String error = checkNewPassword(newPwd, confirmInput.getText().toString());
                if (TextUtils.isEmpty(oldPwd)) {
                    showToast("请输入原密码！");
                } else if (error != null) {
                    showToast(error);
                } else {
                    changePassword(oldPwd, newPwd);
                }
            }
        });
    }

    /** Why the new password and its repetition are refused, or null when they may be sent. */
    static String checkNewPassword(String pwd, String confirm) {
        // Shared with FragmentFindPWD1. For example ("", "") gives the empty message and ("a1",
        // "a2") the mismatch message. Passwords are not trimmed, so a trailing space makes two
        // entries differ.
        if (pwd.isEmpty()) {
            return "请输入新密码！";
        }
        if (!pwd.equals(confirm)) {
            return "两次输入的新密码不一致！";
        }
        return null;
    }

    private void changePassword(String oldPwd, String newPwd) {
        RequestParams params = new RequestParams();
        params.put("accesstoken", AppConfig.accessToken);
        params.put("oldpwd", CryptoUtils.encryptPassword(oldPwd));
        params.put("newpwd", CryptoUtils.encryptPassword(newPwd));
        JSONApiHelper.callJSONAPI(getActivity(), JSONApiHelper.CallbackType.NoCache,
                AppConfig.accountServerUrl + "account/user/modify_pwd", params, new JSONApiHelper.StringResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        if (getActivity() == null) return;
                        BaseResponse resp = JsonUtils.fromJson(response, BaseResponse.class);
                        // A null or unparsable reply is reported as a network problem, apart from
                        // a server refusal; ret 9041 gets its own message asking to enter the old
                        // password again.
                        if (resp == null) {
                            showToast("网络异常，请检查网络设置！");
                        } else if (resp.ret == 0) {
                            showToast("密码修改成功！");
                            getActivity().onBackPressed();
                        } else if (resp.ret == 9041) {
                            showToast("原密码错误，请重新输入");
                        } else {
                            showToast("密码修改失败！");
                        }
                    }
                });
    }
}
