/*
 * Binds a phone number to the signed-in account using a code the server sends to that number, and
 * holds the phone helpers that other account pages share. isPhoneNumber checks the format,
 * requestVerifyCode posts to account/user/get_verify_code, and bindCodeButton joins the two behind
 * a form's get-code button, which FragmentFindPWD1 also uses. On submit this page checks the
 * number and code, builds params with the access token and hands them to bindPhone. bindPhone adds
 * the number and code and posts account/user/bind_account. onBound runs after a successful bind
 * and here finishes the activity.
 */
package com.melsadex.join.homed.mobile.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.data.JsonUtils;
import com.melsadex.join.homed.data.ToastUtil;
import com.melsadex.join.homed.entity.BaseResponse;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.base.BaseToolBarFragment;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.http.RequestParams;

/**
 * Binds a phone number to the signed-in account (or, when one is bound, changes it) with a code
 * that the server sends to that number.
 */
public class PhoneBindFragment extends BaseToolBarFragment {
    /** verifytype of account/user/get_verify_code for binding a phone. */
    static final int VERIFY_BIND_PHONE = 2;

    /**
     * Set in initData; the submit handler reads phoneInput and codeInput at the time of the tap.
     */
    EditText phoneInput;
    EditText codeInput;
    Button codeButton;

    /**
     * bound only chooses the title and the current-number text; number is shown as given when
     * bound.
     */
    public static PhoneBindFragment newInstance(boolean bound, String number) {
        PhoneBindFragment fragment = new PhoneBindFragment();
        Bundle args = new Bundle();
        args.putBoolean("bind", bound);
        args.putString("number", number);
        fragment.setArguments(args);
        return fragment;
    }

    /** A phone is bound when the account holds an 11-digit number. */
    public static boolean isPhoneBound(String telephone) {
        // Only the length is checked here, so any 11 characters count; isPhoneNumber is the
        // stricter format test.
        return !TextUtils.isEmpty(telephone) && telephone.length() == 11;
    }

    static boolean isPhoneNumber(String phone) {
        // The whole string must be a 1 followed by ten digits: 13800000000 passes, while
        // 23800000000 or a ten-digit number fails. Callers trim first, because surrounding spaces
        // would fail the match.
        return phone.matches("^1\\d{10}$");
    }

    /**
     * Asks the server to send a code to the phone of account (a phone number: accountType 1); the
     * answer goes to listener (null when the request failed).
     */
    static void requestVerifyCode(String account, int accountType, int verifyType, JSONApiHelper.StringResponseListener listener) {
        RequestParams params = new RequestParams();
        params.put("accesstoken", AppConfig.accessToken);
        params.put("account", account);
        params.put("accounttype", "" + accountType);
        params.put("verifytype", "" + verifyType);
        JSONApiHelper.callJSONAPI(null, JSONApiHelper.CallbackType.NoCache,
                AppConfig.accountServerUrl + "account/user/get_verify_code", params, listener);
    }

    /** The "get code" button of a form: checks the number, asks for the code and says how it went. */
    static void bindCodeButton(final Button button, final EditText phoneInput, final int verifyType) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = phoneInput.getText().toString().trim();
                if (!isPhoneNumber(phone)) {
                    ToastUtil.show(button.getContext(), "请输入正确的手机号码！");
                    return;
                }
                // An invalid number returns before this point. From here until the reply the
                // button stays disabled, so repeated taps cannot send several requests.
                button.setEnabled(false);
                requestVerifyCode(phone, 1, verifyType, new JSONApiHelper.StringResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        BaseResponse resp = JsonUtils.fromJson(response, BaseResponse.class);
                        // Enabled again whatever the answer, so after a failure the user can ask
                        // for a new code straight away.
                        button.setEnabled(true);
                        ToastUtil.show(button.getContext(), resp != null && resp.ret == 0 ? "验证码已发送" : "获取验证码失败！");
                    }
                });
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.scr1_phone_bind;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Reads the bind flag set by newInstance or by MyCenterActivity.openPage.
        boolean bound = getArguments().getBoolean("bind");
        setTitleText(bound ? "更换手机号" : "绑定手机号");
        TextView current = (TextView) mRootView.findViewById(R.id.current_phone);
        current.setText(bound ? "当前绑定：" + getArguments().getString("number") : "未绑定手机号");
        phoneInput = (EditText) mRootView.findViewById(R.id.phone_input);
        codeInput = (EditText) mRootView.findViewById(R.id.code_input);
        codeButton = (Button) mRootView.findViewById(R.id.get_code);
        bindCodeButton(codeButton, phoneInput, VERIFY_BIND_PHONE);
        mRootView.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = phoneInput.getText().toString().trim();
                String code = codeInput.getText().toString().trim();
                if (!isPhoneNumber(phone)) {
                    showToast("请输入正确的手机号码！");
                } else if (TextUtils.isEmpty(code)) {
                    showToast("请输入验证码！");
                } else {
                    // The access token is added here rather than in bindPhone, so the params a
                    // caller passes to bindPhone decide who binds.
                    RequestParams params = new RequestParams();
                    params.put("accesstoken", AppConfig.accessToken);
                    bindPhone(params, phone, code);
                }
            }
        });
    }

    /** Sends account/user/bind_account with params (who binds) and the number and code. */
    void bindPhone(RequestParams params, String phone, String code) {
        params.put("account", phone);
        params.put("accounttype", "1");
        params.put("verifycode", code);
        JSONApiHelper.callJSONAPI(getActivity(), JSONApiHelper.CallbackType.NoCache,
                AppConfig.accountServerUrl + "account/user/bind_account", params, new JSONApiHelper.StringResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        if (getActivity() == null) return;
                        BaseResponse resp = JsonUtils.fromJson(response, BaseResponse.class);
                        // Outcomes match FragmentFindPWD1: a null reply is a network problem, ret
                        // 9219 a wrong code, anything else a plain failure; only ret 0 reaches
                        // onBound.
                        if (resp == null) {
                            showToast("网络异常，请检查网络设置！");
                        } else if (resp.ret == 0) {
                            showToast("绑定成功！");
                            onBound();
                        } else if (resp.ret == 9219) {
                            showToast("验证码错误，请重新输入");
                        } else {
                            showToast("绑定失败！");
                        }
                    }
                });
    }

    /**
     * Runs only after ret 0 and after the success toast. Because it is protected, a subclass can
     * override it to do something other than finishing the activity.
     */
    protected void onBound() {
        getActivity().finish();
    }
}
