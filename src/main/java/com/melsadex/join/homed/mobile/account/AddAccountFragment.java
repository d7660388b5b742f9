/*
 * Creates an account in a home from a name and a password typed twice. The inputs are checked
 * first by RegisterActivity's name rule and then by ChangePwdFragment's password rule, and the
 * first error found is toasted. Valid input is posted to account/user/add with the token and home
 * id from the arguments. The password goes through CryptoUtils first, and the name is used as both
 * user name and nickname. On success the user is told to log in with the new name and the screen
 * closes; on failure the message depends on the answer.
 */
package com.melsadex.join.homed.mobile.account;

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
 * Shown by QRZbarActivity when someone who is not signed in scans a home's QR code: makes a new
 * account in that home with the access token the code carries (as AddMemberFragment adds a member).
 */
public class AddAccountFragment extends BaseToolBarFragment {
    EditText nameInput;
    EditText pwdInput;
    EditText confirmInput;

    /**
     * The token as the code carried it and the home id; addAccount reads both from the arguments.
     */
    public static AddAccountFragment newInstance(String accessToken, int homeId) {
        AddAccountFragment fragment = new AddAccountFragment();
        Bundle args = new Bundle();
        args.putString("accesstoken", accessToken);
        args.putInt("homeid", homeId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.scr1_register;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        setTitleText("加入家庭");
        nameInput = (EditText) mRootView.findViewById(R.id.username_input);
        pwdInput = (EditText) mRootView.findViewById(R.id.new_pwd);
        confirmInput = (EditText) mRootView.findViewById(R.id.confirm_pwd);
        mRootView.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed before checking and sending, so surrounding spaces never reach the
                // server.
                String name = nameInput.getText().toString().trim();
                String error = RegisterActivity.checkUsername(name);
                // The password is checked only when the name passed, so one error shows at a time.
                if (error == null) error = ChangePwdFragment.checkNewPassword(pwdInput.getText().toString(),
                        confirmInput.getText().toString());
                if (error != null) {
                    showToast(error);
                } else {
                    // The password is sent untrimmed, as typed.
                    addAccount(name, pwdInput.getText().toString());
                }
            }
        });
    }

    private void addAccount(final String name, String pwd) {
        RequestParams params = new RequestParams();
        // A grant code (GrentAuthQRCodeFragment) carries the token as "TOKEN" + token.
        params.put("accesstoken", getArguments().getString("accesstoken").replaceFirst("^TOKEN", ""));
        // The home id is sent as a decimal string.
        params.put("homeid", "" + getArguments().getInt("homeid"));
        params.put("username", name);
        // The user name doubles as the nickname.
        params.put("nickname", name);
        // The password is not sent as typed; CryptoUtils transforms it first.
        params.put("pwd", CryptoUtils.encryptPassword(pwd));
        JSONApiHelper.callJSONAPI(getActivity(), JSONApiHelper.CallbackType.NoCache,
                AppConfig.accountBaseUrl + "account/user/add", params, new JSONApiHelper.StringResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        // The answer can arrive after the fragment has left its activity; nothing
                        // is shown then.
                        if (getActivity() == null) return;
                        BaseResponse resp = JsonUtils.fromJson(response, BaseResponse.class);
                        if (resp != null && resp.ret == 0) {
                            showToast("已加入家庭，请用 " + name + " 登录");
                            getActivity().finish();
                        } else {
                            // No parsed answer reads as a network problem, and ret 9203 means the
                            // name is taken. Any other ret appends the server's message to the
                            // generic failure text: ret 1 with message "x" gives "添加失败！x".
                            showToast(resp == null ? "网络异常，请检查网络设置！" : resp.ret == 9203 ? "添加失败，该用户名已被使用！" : "添加失败！" + resp.message);
                        }
                    }
                });
    }
}
