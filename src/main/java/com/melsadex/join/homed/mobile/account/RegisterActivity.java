/*
 * One screen serves two flows, chosen by the intent's "type" extra that initViews reads;
 * initListeners reads it again, so it relies on initViews having run first. Type 2 swaps the
 * register form for the verify form and asks for a code for the intent's "username", while type 1
 * hands the code button to PhoneBindFragment's helper for the phone typed in. Submit either
 * validates the register fields and calls register, or passes the code to verifyDevice, which
 * signs in through smartLogin with that code. Every outcome is reported with a toast, and only a
 * successful registration sets a result.
 */
package com.melsadex.join.homed.mobile.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melsadex.join.homed.data.ApiClient;
import com.melsadex.join.homed.data.JsonUtils;
import com.melsadex.join.homed.data.ToastUtil;
import com.melsadex.join.homed.entity.BaseResponse;
import com.melsadex.join.homed.entity.Logininfo;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.base.BaseToolBarActivity;
import com.melsadex.join.protocol.a7.ServiceHelper;

import java.util.regex.Pattern;

import cn.melsadex.android.net.cache.JSONApiHelper;

/**
 * Type 1: registers a new account with a phone and the code sent to it (LoginActivity waits for
 * result 2 with "account" and "password").
 * Type 2: the account "username"/"pwd" signs in on a new device (login ret 9220) and must first
 * pass a code sent to its phone; the login with the code makes this device known, and the user
 * signs in again on the login screen.
 */
public class RegisterActivity extends BaseToolBarActivity {
    /** verifytype of account/user/get_verify_code for a login on a new device. */
    static final int VERIFY_NEW_DEVICE = 5;

    /**
     * Any value other than 2 shows the register form and takes the register path on submit, but
     * the code button uses the bind-phone helper only for exactly 1.
     */
    int type;
    EditText nameInput;
    EditText pwdInput;
    EditText confirmInput;
    EditText phoneInput;
    EditText codeInput;

    @Override
    protected int getLayoutId() {
        return R.layout.scr1_register;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        // A missing extra counts as 1, a registration.
        type = getIntent().getIntExtra("type", 1);
        nameInput = (EditText) findViewById(R.id.username_input);
        pwdInput = (EditText) findViewById(R.id.new_pwd);
        confirmInput = (EditText) findViewById(R.id.confirm_pwd);
        phoneInput = (EditText) findViewById(R.id.phone_input);
        codeInput = (EditText) findViewById(R.id.code_input);
        if (type == 2) {
            setTitleText("身份验证");
            findViewById(R.id.register_form).setVisibility(View.GONE);
            findViewById(R.id.verify_form).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.verify_tip)).setText("账号 " + getIntent().getStringExtra("username")
                    + " 在新设备上登录，请输入发送到绑定手机的验证码");
        } else {
            setTitleText("注册");
        }
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        final Button codeButton = (Button) findViewById(R.id.get_code);
        if (type == 1) PhoneBindFragment.bindCodeButton(codeButton, phoneInput, PhoneBindFragment.VERIFY_BIND_PHONE);
        else codeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled until the answer comes; the response re-enables it whatever the
                // outcome, and a null parse result counts as a failure.
                codeButton.setEnabled(false);
                PhoneBindFragment.requestVerifyCode(getIntent().getStringExtra("username"), loginAccountType(),
                        VERIFY_NEW_DEVICE, new JSONApiHelper.StringResponseListener() {
                            @Override
                            public void onResponse(String response) {
                                BaseResponse resp = JsonUtils.fromJson(response, BaseResponse.class);
                                codeButton.setEnabled(true);
                                showToast(resp != null && resp.ret == 0 ? "验证码已发送到绑定手机" : "获取验证码失败！");
                            }
                        });
            }
        });
        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 2 checks nothing here but the code, and verifyDevice checks that for
                // emptiness itself.
                if (type == 2) {
                    verifyDevice(codeInput.getText().toString().trim());
                    return;
                }
                String name = nameInput.getText().toString().trim();
                String phone = phoneInput.getText().toString().trim();
                String code = codeInput.getText().toString().trim();
                // Checks run in this order and stop at the first message: name, password pair,
                // phone, code; e.g. the name "ab" passes the pattern but fails the length check,
                // so the passwords are never looked at.
                String error = checkUsername(name);
                if (error == null) error = ChangePwdFragment.checkNewPassword(pwdInput.getText().toString(),
                        confirmInput.getText().toString());
                if (error == null && !PhoneBindFragment.isPhoneNumber(phone)) error = "请输入正确的手机号码！";
                if (error == null && TextUtils.isEmpty(code)) error = "请输入验证码！";
                if (error != null) {
                    showToast(error);
                } else {
                    // The password goes as typed, untrimmed, the same text the check accepted.
                    register(name, pwdInput.getText().toString(), phone, code);
                }
            }
        });
    }

    /** The login's account type of the name: 3 for a phone number, else 2 (a user name). */
    int loginAccountType() {
        // Decided by the intent's "username": "13812345678" (a 1 then ten digits) gives 3,
        // "user01" gives 2.
        return Pattern.matches("^1[0-9]{10}$", getIntent().getStringExtra("username")) ? 3 : 2;
    }

    /** Why a user name is refused, or null (the rule of AddMemberFragment). */
    static String checkUsername(String name) {
        if (TextUtils.isEmpty(name)) return "用户名不能为空！";
        // The pattern runs before the lengths: "1abc" is refused for its first character, while
        // "abc" passes it and is refused as too short; 4 to 14 characters inclusive pass.
        if (!Pattern.matches("^[a-zA-Z][a-zA-Z0-9_]*$", name)) return "用户名必须以字母开头且只能包含字母数字下划线";
        if (name.length() < 4) return "用户名不能少于4个字符";
        if (name.length() > 14) return "用户名不能超过14个字符";
        return null;
    }

    private void register(final String name, final String pwd, String phone, String code) {
        ApiClient.getInstance().register(name, pwd, phone, code, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String response) {
                BaseResponse resp = JsonUtils.fromJson(response, BaseResponse.class);
                // A null parse result, no usable answer, is shown as a network problem rather than
                // a refusal.
                if (resp == null) {
                    showToast("网络异常，请检查网络设置！");
                } else if (resp.ret == 0) {
                    showToast("注册成功！");
                    Intent data = new Intent();
                    data.putExtra("account", name);
                    // The plain password is handed back, not encrypted, for the caller to sign in
                    // with.
                    data.putExtra("password", pwd);
                    setResult(2, data);
                    finish();
                } else if (resp.ret == 9203) {
                    showToast("注册失败，该用户名已被使用！");
                } else if (resp.ret == 9219) {
                    showToast("验证码错误，请重新输入");
                } else {
                    showToast("注册失败！");
                }
            }
        });
    }

    private void verifyDevice(String code) {
        if (TextUtils.isEmpty(code)) {
            showToast("请输入验证码！");
            return;
        }
        // Signs in with the account type from loginAccountType, the intent's "username" and "pwd"
        // and the code; success only finishes the screen, with no result, so the user signs in
        // again.
        ApiClient.getInstance().smartLogin(this, "yuj", loginAccountType(), getIntent().getStringExtra("username"),
                getIntent().getStringExtra("pwd"), code, Logininfo.class, new ServiceHelper.Callback<Logininfo>() {
                    @Override
                    public void onResult(boolean success, Logininfo obj) {
                        // A null answer falls through to the generic failure message.
                        if (obj != null && obj.getRet() == 0) {
                            showToast("验证通过，请重新登录");
                            finish();
                        } else if (obj != null && obj.getRet() == 9219) {
                            showToast("验证码错误，请重新输入");
                        } else {
                            showToast("验证失败！");
                        }
                    }
                });
    }

    void showToast(String text) {
        ToastUtil.show(this, text);
    }
}
