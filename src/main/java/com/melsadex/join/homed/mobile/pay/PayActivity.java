/*
 * Shows one order, lets the user pick a payment mode and sends the pay request for it. initViews
 * builds one radio button per mode name and checks the first. The pay button turns the checked
 * button back into a mode number and calls pay, which first stores the order and mode in the "pay"
 * preferences and then posts the request. The answer either hands the payment page to
 * UnionPayActivity and closes this screen, or writes the reason in the status line.
 */
package com.melsadex.join.homed.mobile.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.entity.PayInfoObject;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.base.BaseToolBarActivity;

import org.json.JSONException;
import org.json.JSONObject;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.http.RequestParams;

/**
 * Pays one order (extras order_id, order_fee in cents, package_name) through the billing service
 * of the fee server. The order becomes paid only when the billing service says so: an answer
 * with a payment page (pay_info.url) opens it in UnionPayActivity, any other answer leaves the
 * order unpaid and says why. The order and the chosen mode are kept in the "pay" preferences,
 * where WXPayEntryActivity reads them when a payment returns.
 */
public class PayActivity extends BaseToolBarActivity {
    /**
     * Read once from the "order_id" extra in initViews; pay both sends it and stores it.
     */
    private String orderId;
    private TextView statusView;
    private RadioGroup payTypes;

    @Override
    protected int getLayoutResId() {
        return R.layout.scr2_pay;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        setTitleText("支付");
        orderId = getIntent().getStringExtra("order_id");
        ((TextView) findViewById(R.id.order_name)).setText(getIntent().getStringExtra("package_name"));
        ((TextView) findViewById(R.id.order_num)).setText("订单号: " + orderId);
        ((TextView) findViewById(R.id.order_price)).setText("￥" + getIntent().getIntExtra("order_fee", 0) / 100.0);
        statusView = (TextView) findViewById(R.id.pay_status);
        payTypes = (RadioGroup) findViewById(R.id.pay_types);
        for (int i = 0; i < PayHistoryDetailActivity.payTypeNames.length; i++) {
            RadioButton button = new RadioButton(this);
            // Button ids start at 1 rather than 0, so index i is recovered as id - 1. For example,
            // mode 0 (账户余额) gets id 1, and the third name (微信支付) gets id 3 and mode 2.
            button.setId(i + 1);
            button.setText(PayHistoryDetailActivity.payTypeNames[i]);
            payTypes.addView(button);
        }
        // Checking id 1 selects the first mode, so the pay button has a checked choice from the
        // start; with none checked the id would be -1 and the mode -2.
        payTypes.check(1);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        findViewById(R.id.pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turns the checked button id back into the mode index, which is also that mode's
                // entry in payTypeNames.
                pay(payTypes.getCheckedRadioButtonId() - 1);
            }
        });
    }

    private void pay(int payMode) {
        // commit() writes the preferences synchronously before the request is sent, so the order
        // and mode are already stored when a payment returns.
        getSharedPreferences("pay", 0).edit().putString("order_id", orderId)
                .putString("package_name", getIntent().getStringExtra("package_name"))
                .putInt("order_type", payMode).commit();
        RequestParams params = new RequestParams();
        params.put("accesstoken", AppConfig.accessToken);
        params.put("orderid", orderId);
        params.put("paymode", "" + payMode);
        statusView.setText("正在支付…");
        JSONApiHelper.callJSONAPI(this, JSONApiHelper.CallbackType.NoCache, AppConfig.feeServerUrl + "feemanager/ordermanager/pay",
                params, new JSONApiHelper.StringResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        PayInfoObject payInfo = null;
                        try {
                            payInfo = response == null ? null : new Gson().fromJson(response, PayInfoObject.class);
                        } catch (JsonParseException e) {
                            e.printStackTrace();
                        }
                        // A null response and an answer Gson cannot parse both end here and are
                        // reported as a connection failure.
                        if (payInfo == null) {
                            statusView.setText("未支付: 连接服务器异常");
                            return;
                        }
                        // Only ret 0 with a pay_info string is tried; pay_info is itself JSON text
                        // and is parsed again to find its url.
                        if (payInfo.getRet() == 0 && payInfo.getPay_info() != null) {
                            try {
                                JSONObject info = new JSONObject(payInfo.getPay_info());
                                if (info.has("url")) {
                                    Intent intent = new Intent(PayActivity.this, UnionPayActivity.class);
                                    intent.putExtra("unionFrom", info.getString("url"));
                                    startActivity(intent);
                                    // finish() drops this screen, so leaving the payment page does
                                    // not come back to the pay form.
                                    finish();
                                    return;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Reached for a ret error, for pay_info without a url, or for pay_info
                        // that is not valid JSON; each case shows the server's ret_msg.
                        statusView.setText("未支付: " + payInfo.getRet_msg());
                    }
                });
    }
}
