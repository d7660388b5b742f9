/*
 * Asks the user for an ID card number and, if the server confirms it, binds a device to the
 * account. The identifiers passed to newInstance are read back in initViews. A local IdCardUtils
 * check runs on every edit to enable or disable the button, and again when the button is tapped. A
 * valid number goes to verifyIdentity with the stored userId; on ret 0, bindDevice binds deviceNo
 * and, on success, records it in AppConfig.deviceNo. The button is disabled while a request is
 * pending and re-enabled on each failure path; after a successful bind it stays disabled with its
 * in-progress label.
 */
package com.melsadex.join.homed.mobile.smartcard;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;

import cn.melsadex.android.net.cache.JSONApiHelper;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.data.ApiClient;
import com.melsadex.join.homed.data.IdCardUtils;
import com.melsadex.join.homed.data.JsonUtils;
import com.melsadex.join.homed.data.ToastUtil;
import com.melsadex.join.homed.entity.BaseResponse;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.base.BaseToolBarFragment;
import com.melsadex.join.homed.mobile.dispatch.Logger;
import com.melsadex.join.protocol.a7.ServiceHelper;

/**
 * 验证身份证
 */
public class ValidateIDCardFragment extends BaseToolBarFragment {


    /**
     * Filled from the fragment arguments in initViews.
     */
    String userId;
    int deviceType;
    String deviceId;
    String deviceNo;

    @BindView(R.id.et_IDCard)
    EditText mIDCardEt;
    @BindView(R.id.btn_validate)
    Button mValidateBtn;


    /**
     * The bundle keys written here must match the keys initViews reads.
     */
    public static ValidateIDCardFragment newInstance(String userId, String deviceid,String deviceNo, int devicetype) {
        ValidateIDCardFragment fragment = new ValidateIDCardFragment();
        Bundle bundle = new Bundle();
        bundle.putString("userId", userId);
        bundle.putInt("type", devicetype);
        bundle.putString("deviceid", deviceid);
        bundle.putString("deviceNo", deviceNo);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_validate_ca_manger;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        setTitleText("超级管理员设置");
        mTitleBackText.setText("返回");
        // Starts disabled until the text watcher sees a number that passes IdCardUtils.isValid.
        mValidateBtn.setEnabled(false);
    }

    @Override
    protected void initViews() {
        super.initViews();
        userId = getArguments().getString("userId");
        deviceType = getArguments().getInt("type");
        deviceId = getArguments().getString("deviceid");
        deviceNo = getArguments().getString("deviceNo");
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        mIDCardEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Validates the whole current text rather than the changed span, so deleting a
                // character can disable the button again.
                boolean valid = IdCardUtils.isValid(mIDCardEt.getText().toString());
                mValidateBtn.setEnabled(valid);
            }
        });

        mValidateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checked again at click time before any network call is made.
                boolean valid = IdCardUtils.isValid(mIDCardEt.getText().toString());
                if (valid) {
                    verifyIdCard();
                } else {
                    ToastUtil.show(mContext, "身份证号不合法");
                }
            }
        });
    }

    private void verifyIdCard() {
        // Disabled before the request so it cannot be sent twice; the response paths decide
        // whether it comes back.
        mValidateBtn.setEnabled(false);
        mValidateBtn.setText("验证中...");
        String idInput = mIDCardEt.getText().toString();
        ApiClient.getInstance().verifyIdentity(null, idInput, 7, userId, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String content) {
                BaseResponse response = JsonUtils.fromJson(content, BaseResponse.class);
                // A body that cannot be parsed, or that is absent, is reported as the server being
                // unreachable.
                if (response == null) {
                    mValidateBtn.setEnabled(true);
                    mValidateBtn.setText("验证");
                    showToast("无法访问到服务器");
                    Logger.error("content is empty");
                    return;
                }
                if (response.ret == 0) {//验证成功，绑定设备
                    bindDevice();
                } else {
                    mValidateBtn.setEnabled(true);
                    mValidateBtn.setText("验证");
                    showToast("你输入的身份证和系统的不匹配，请重新输入，或致电客户、线下营业厅修改身份证");
                    Logger.info("no match ");
                }
            }
        });
    }

    private void bindDevice() {
        // Every argument is fixed except deviceNo, which comes from the fragment arguments.
        ApiClient.getInstance().bindDevice(3, "", AppConfig.accessToken, "", "", deviceNo, BaseResponse.class, new ServiceHelper.ResultCallback<BaseResponse>() {
            @Override
            public void onResult(boolean success, BaseResponse baseResponse) {
                if (baseResponse != null) {
                    if (baseResponse.ret == 0) {//绑定成功
                        showToast("绑定成功");
                        AppConfig.deviceNo = deviceNo;
                    } else {
                        String message;
                        // Code 9236 gets its own message; any other failure appends the server's
                        // message text.
                        if (baseResponse.ret == 9236) {
                            message = "TV端绑定设备个数达到上限";
                        } else {
                            message = "绑定失败，请稍后重试 " + baseResponse.message;
                        }
                        showToast(message);
                        mValidateBtn.setEnabled(true);
                        mValidateBtn.setText("验证");
                    }
                } else {
                    // A null response only restores the button, with no toast shown.
                    mValidateBtn.setEnabled(true);
                    mValidateBtn.setText("验证");
                }
            }
        });
    }
}
