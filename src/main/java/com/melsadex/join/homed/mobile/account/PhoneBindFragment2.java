package com.melsadex.join.homed.mobile.account;

import android.os.Bundle;

import com.melsadex.join.homed.util.CryptoUtils;

import cn.melsadex.android.net.http.RequestParams;

/**
 * The phone binding that login asks for (ret 9102) before an account without a phone may sign in:
 * nobody is signed in, so the account's name and password say who binds. When bound, the result 3
 * makes LoginActivity sign in again.
 */
public class PhoneBindFragment2 extends PhoneBindFragment {

    public static PhoneBindFragment2 newInstance(String userName, String password) {
        PhoneBindFragment2 fragment = new PhoneBindFragment2();
        Bundle args = new Bundle();
        args.putString("username", userName);
        args.putString("password", password);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        setTitleText("绑定手机号");
    }

    @Override
    void bindPhone(RequestParams params, String phone, String code) {
        params.put("accesstoken", "");
        params.put("username", getArguments().getString("username"));
        params.put("pwd", CryptoUtils.encryptPassword(getArguments().getString("password")));
        super.bindPhone(params, phone, code);
    }

    @Override
    protected void onBound() {
        getActivity().setResult(3);
        getActivity().finish();
    }
}
