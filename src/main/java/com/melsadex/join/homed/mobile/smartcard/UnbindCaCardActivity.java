/*
 * Lets the signed-in user unbind the smart card on their account after confirming an SMS code sent
 * to their bound phone. Each time the screen resumes it reloads the user info into the shared
 * userInfo field. checkCardBinding then fills the card and phone labels and, when either value is
 * unusable, shows a blocking dialog. Both buttons share one click listener, and each click does
 * nothing until checkCardBinding passes, so neither action can run before userInfo has loaded.
 * Requesting a code is throttled per phone number through preferences and starts a 60 second
 * countdown on the button; unbinding posts the entered code and, on success, shows a dialog that
 * closes the screen.
 */
package com.melsadex.join.homed.mobile.smartcard;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.melsadex.android.net.http.RequestParams;
import cn.melsadex.android.net.cache.JSONApiHelper;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.data.ApiClient;
import com.melsadex.join.homed.data.JsonUtils;
import com.melsadex.join.homed.entity.BaseResponse;
import com.melsadex.join.homed.entity.UserInfoObject;
import com.melsadex.join.homed.mobile.ChangeInfoActivity;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.account.PhoneBindFragment;
import com.melsadex.join.homed.mobile.base.BaseToolBarActivity;
import com.melsadex.join.homed.mobile.widget.MessageDialog;
import com.melsadex.join.homed.widget.DialogResultListener;
import com.melsadex.join.mobile.application.MobileApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

@Deprecated
public class UnbindCaCardActivity extends BaseToolBarActivity {
    public final String logTag = "UnbindCaCardActivity";
    TextView cardNumberView;
    TextView phoneView;
    TextView requestCodeButton;
    EditText smsCodeEdit;
    View phoneLayout;
    View smsLayout;
    EditText nameEdit;
    TextView cancelBindButton;

    /**
     * Seconds since the epoch of the last successful code request, set in requestVerifyCode; the
     * click handler only writes it to the log.
     */
    long lastRequestTime = 0;
    /**
     * Null until the first user-info response arrives, and checkCardBinding returns false while it
     * is null.
     */
    private UserInfoObject userInfo;
    /**
     * One 60 second countdown ticking every second, reused for each code request; the button stays
     * disabled until onFinish re-enables it.
     */
    private CountDownTimer verifyTimer = new CountDownTimer(60 * 1000L, 1000L) {

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction, so 42800 ms left shows as 42.
            requestCodeButton.setText(String.format(Locale.getDefault(), "%s后重新获取", millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            requestCodeButton.setText("重新获取验证码");
            // Re-enables the button that the request-code click disabled.
            requestCodeButton.setEnabled(true);
        }
    };

    @Override
    protected void initContent(Bundle savedInstanceState) {
        super.initContent(savedInstanceState);
        setTitleText("解绑智能卡");
        cardNumberView = (TextView) findViewById(R.id.scard);
        phoneView = (TextView) findViewById(R.id.phone);
        requestCodeButton = (TextView) findViewById(R.id.request_verify_code);
        smsCodeEdit = (EditText) findViewById(R.id.sms);
        nameEdit = (EditText) findViewById(R.id.name);
        phoneLayout = findViewById(R.id.phoneview);
        smsLayout = findViewById(R.id.smsview);
        cancelBindButton = (TextView) findViewById(R.id.cancelbind);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_unbind_ca_card;
    }

    /**
     * A non-cancelable tip can be closed only through the dialog's own buttons; every tip uses the
     * same fragment tag.
     */
    public void showTip(String info, boolean cancelable) {
        MessageDialog dialog = MessageDialog.newInstance(105, info);
        dialog.setCancelable(cancelable);
        dialog.show(getSupportFragmentManager(), "tipDialog");
    }

    /**
     * Returns true only when the focused view is an EditText and the touch lands outside its
     * window rectangle. The comparisons are strict, so a touch exactly on an edge counts as
     * outside. In that case it takes focus away from the field and lets a later touch focus it
     * again.
     */
    public boolean clearFocusOnOutsideTouch(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                return false;
            } else {
                v.setFocusable(false);
                v.setFocusableInTouchMode(true);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (clearFocusOnOutsideTouch(v, event)) {
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null)
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
            return super.dispatchTouchEvent(event);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(event)) {
            return true;
        }
        return onTouchEvent(event);
    }

    /**
     * Minimum gap in milliseconds between code requests for the same phone, checked against the
     * time stored in the "verify" preferences.
     */
    static final long VERIFY_EXPIRY = 60 * 1000;

    /**
     * Expects userInfo to be loaded, because the caller has already passed checkCardBinding.
     * Example: a code saved at time T and a new tap at T+30000 gives a delta of 30000, which is
     * under 60000, so only a tip is shown. A phone with no stored time reads 0, so the delta is
     * huge and the request goes ahead.
     */
    public void requestVerifyCode(String phone) {
        //此处加上获取时间间隔的判断
        SharedPreferences sharedPreferences = getSharedPreferences("verify", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor;
        editor = sharedPreferences.edit();
        // Keyed by the phone number, so the throttle applies per number and outlasts this
        // activity.
        Long saveTime = sharedPreferences.getLong(phone, 0);
        long deltaTime = System.currentTimeMillis() - saveTime;
        if (deltaTime < VERIFY_EXPIRY) {
            showTip("获取太频繁，请稍后再试!", false);
            // Re-enables the button, which the click handler disabled before calling this method.
            requestCodeButton.setEnabled(true);
            return;
        }
        String name = nameEdit.getText().toString().trim();
        String url = AppConfig.serverUrl + "account/user/get_verify_code";
        RequestParams params = new RequestParams();
        params.put("accesstoken", AppConfig.accessToken);
        params.put("verifytype", "4");
        params.put("account", phone);
        params.put("accounttype", "1");
        params.put("cacard", userInfo.getCacard());
        params.put("name", name);
        JSONApiHelper.callJSONAPI(MobileApplication.application, JSONApiHelper.CallbackType.NoCache, url, params, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String content) {
                // A null body is reported as a network error. A body that parses to null or has a
                // non-zero ret is reported as a failed request. Both paths re-enable the button.
                if (content != null) {
                    BaseResponse baseResponse = JsonUtils.fromJson(content, BaseResponse.class);
                    if (baseResponse != null && baseResponse.ret == 0) {
                        lastRequestTime = System.currentTimeMillis() / 1000;
                        // The send time is stored only after the server accepts the request, so a
                        // failed request does not start the throttle window.
                        editor.putLong(phone, System.currentTimeMillis()).commit();
                        verifyTimer.start();
                    } else {
                        showTip("获取验证码失败！", false);
                        requestCodeButton.setEnabled(true);
                    }
                } else {
                    showTip("网络异常，请检查网络设置！", false);
                    requestCodeButton.setEnabled(true);
                }
            }
        });
    }

    /**
     * Posts the token, the typed code and a fixed account type. A null parse silently re-enables
     * the cancel button so the user can tap it again.
     */
    private void unbindCaCard(final String code, String cardNumber) {
        String url = AppConfig.serverUrl + "account/user/cancel_bind";
        RequestParams params = new RequestParams();
        params.put("accesstoken", AppConfig.accessToken);
        params.put("verifycode", code);//验证码
        params.put("accounttype", "3");
        JSONApiHelper.callJSONAPI(this, JSONApiHelper.CallbackType.NoCache, url, params, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String content) {
                BaseResponse baseResponse = JsonUtils.fromJson(content, BaseResponse.class);
                if (baseResponse == null) {
                    cancelBindButton.setEnabled(true);
                    return;
                }
                if (baseResponse.ret == 0) {
                    // Stops the countdown so it no longer rewrites the button after a successful
                    // unbind.
                    if (verifyTimer != null)
                        verifyTimer.cancel();

                    onUnbindSuccess();
                    final MessageDialog dialog = MessageDialog.newInstance(100);
                    dialog.show(getSupportFragmentManager(), "解除绑定成功！");
                    dialog.setCancelable(false);
                    // Runs the pending show transaction at once, so the dialog is already added
                    // when the setters below are called.
                    UnbindCaCardActivity.this.getSupportFragmentManager().executePendingTransactions();
                    dialog.setTexts("已成功解绑智能卡", "", "确定", "");
                    dialog.setButtonVisibility(View.VISIBLE, View.GONE, View.VISIBLE, View.GONE);
                    dialog.setOnResultListener(new DialogResultListener() {
                        @Override
                        public void onResult(int code) {
                            // Only result code 103 finishes the activity; any other code leaves
                            // the screen open.
                            if (code == 103) {
                                UnbindCaCardActivity.this.finish();
                            }
                        }
                    });
                } else {
                    // Server codes 9219 and 9106 get their own messages; any other non-zero ret
                    // gets a generic failure tip.
                    if (baseResponse.ret == 9219) {
                        showTip("验证码错误，请重新输入", false);
                    } else if (baseResponse.ret == 9106) {
                        showTip("用户姓名和智能卡号不匹配，请重新输入", false);
                    } else {
                        showTip("解绑失败！", false);
                    }
                    // Re-enabled on every error branch, because the click handler disabled the
                    // button when it sent the request.
                    cancelBindButton.setEnabled(true);
                }
            }
        });
    }

    private void onUnbindSuccess() {
    }

    /**
     * Branches on the clicked view's id. checkCardBinding runs first on both paths, which also
     * refreshes the labels and may raise its blocking dialog.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.cancelbind:
                    if (checkCardBinding()) {
                        //提交申请
                        String cacard = userInfo.getCacard(); //智能卡号
                        String name = nameEdit.getText().toString().trim();
                        String code = smsCodeEdit.getText().toString().trim();
                        String encodeName = name;
                        //特意处理一下中文情况
                        try {
                            // If UTF-8 encoding throws, encodeName stays the raw trimmed name;
                            // below it is only tested for emptiness.
                            encodeName = URLEncoder.encode(name, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        final String strCode = requestCodeButton.getText().toString().trim();
                        Log.i(logTag, "RequestCodeTime:  " + lastRequestTime + "    currenttime: " + (System.currentTimeMillis() / 1000) + " dec:  " + (System.currentTimeMillis() / 1000 - lastRequestTime));
                        // The button reads exactly this label only before any code has been
                        // requested. The countdown text and the retry text both differ from it, so
                        // they pass this check.
                        if (strCode.equals("获取验证码")) {
                            showTip("请先点击获取验证码", false);
                            return;
                        }
                        if (TextUtils.isEmpty(code)) {
                            showTip("验证码不能为空", false);
                            return;
                        }
                        // Accepts exactly four digits, so "123" or "12a4" shows the wrong-code
                        // tip.
                        if (code.length() != 4 || !TextUtils.isDigitsOnly(code)) {
                            showTip("验证码错误，请重新输入", false);
                            return;
                        }
                        if (TextUtils.isEmpty(cacard)) {
                            showTip("智能卡号不能为空", false);
                            return;
                        }
                        if (cacard.length() != 16) {
                            showTip("智能卡号错误", false);
                            return;
                        }
                        if (TextUtils.isEmpty(encodeName)) {
                            showTip("用户姓名不能为空", false);
                            return;
                        }
                        unbindCaCard(code, cacard);
                        // Disabled once the request is sent; the failure paths in unbindCaCard
                        // turn it back on.
                        cancelBindButton.setEnabled(false);
                    }
                    break;
                case R.id.request_verify_code:
                    if (checkCardBinding()) {
                        String cacard = userInfo.getCacard(); //智能卡号
                        String name = nameEdit.getText().toString().trim();
                        if (TextUtils.isEmpty(cacard)) {
                            showTip("智能卡号不能为空！", false);
                            cardNumberView.requestFocus();
                            return;
                        }
                        if (cacard.length() != 16) {
                            showTip("无效的智能卡号", false);
                            cardNumberView.requestFocus();
                            return;
                        }
                        if (TextUtils.isEmpty(name)) {
                            showTip("用户姓名不能为空！", false);
                            nameEdit.requestFocus();
                            return;
                        }
                        if (userInfo == null || TextUtils.isEmpty(userInfo.getTelephone()) || userInfo.getTelephone().length() != 11) {
                            showTip("手机号码错误！", false);
                            return;
                        }
                        // Disabled before the request is sent. Failure paths re-enable it, and on
                        // success the countdown's onFinish does.
                        requestCodeButton.setEnabled(false);
                        requestVerifyCode(userInfo.getTelephone());
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        loadUserInfo();
        super.onResume();
    }

    private void loadUserInfo() {
        // A null body leaves the previous userInfo in place; otherwise the parsed object replaces
        // it and is checked at once.
        ApiClient.getInstance().getUserInfo("", new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String content) {
                if (content != null) {
                    userInfo = JsonUtils.fromJson(content, UserInfoObject.class);
                    checkCardBinding();
                }
            }
        });
    }

    /**
     * Returns true only when userInfo is loaded with ret 0, a 16-character card number and an
     * 11-character phone number. Because it runs after each load and each click, its blocking
     * dialog can appear again every time.
     */
    private boolean checkCardBinding() {
        if (userInfo == null) {
            return false;
        }
        if (userInfo.getRet() != 0) {
            return false;
        }
        cardNumberView.setText(String.format(Locale.getDefault(), "智能卡号：%s", userInfo.getCacard()));
        phoneView.setText(String.format(Locale.getDefault(), "手机号：%s", userInfo.getTelephone()));

        phoneLayout.setVisibility(View.VISIBLE);
        smsLayout.setVisibility(View.VISIBLE);
        // The card check comes before the phone check, so an account with neither gets the
        // bind-card dialog, whose confirm closes this screen.
        if (TextUtils.isEmpty(userInfo.getCacard()) || userInfo.getCacard().length() != 16) {
            final MessageDialog dialog = MessageDialog.newInstance(100);
            dialog.show(getSupportFragmentManager(), "cacard invalid");
            dialog.setCancelable(false);
            UnbindCaCardActivity.this.getSupportFragmentManager().executePendingTransactions();
            dialog.setTexts("您的账号还未绑定智能卡，请先绑定！", "", "确定", "");
            dialog.setButtonVisibility(View.VISIBLE, View.GONE, View.VISIBLE, View.GONE);
            dialog.setOnResultListener(new DialogResultListener() {
                @Override
                public void onResult(int code) {
                    if (code == 103) {
                        UnbindCaCardActivity.this.finish();
                    }
                }
            });
            return false;
        }

        if (TextUtils.isEmpty(userInfo.getTelephone()) || userInfo.getTelephone().length() != 11) {
            final MessageDialog dialog = MessageDialog.newInstance(100);
            dialog.show(getSupportFragmentManager(), "no bind phone");
            dialog.setCancelable(false);
            UnbindCaCardActivity.this.getSupportFragmentManager().executePendingTransactions();
            dialog.setTexts("您需要先绑定手机号码！", "不绑定", "", "现在去");
            dialog.setButtonVisibility(View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE);
            dialog.setOnResultListener(new DialogResultListener() {
                @Override
                public void onResult(int code) {
                    // Code 102 leaves through onBackPressed. Code 104 opens ChangeInfoActivity
                    // with type 1 and a "data" bundle holding the phone's bound flag and number.
                    if (code == 102) {
                        UnbindCaCardActivity.this.onBackPressed();
                        return;
                    }
                    if (code == 104) {
                        Intent intent = new Intent(UnbindCaCardActivity.this, ChangeInfoActivity.class);
                        intent.putExtra("type", 1);
                        Bundle b = new Bundle();
                        b.putBoolean("bind", PhoneBindFragment.isPhoneBound(userInfo.getTelephone()));
                        b.putString("number", userInfo.getTelephone());
                        intent.putExtra("data", b);
                        startActivity(intent);
                    }
                }
            });
            return false;
        }
        return true;
    }

    @Override
    protected void initListeners() {

        super.initListeners();
        requestCodeButton.setOnClickListener(listener);
        cancelBindButton.setOnClickListener(listener);
    }

    @Override
    protected void onDestroy() {
        // Cancelled here so no tick runs after the activity is destroyed.
        verifyTimer.cancel();
        super.onDestroy();
    }

}
