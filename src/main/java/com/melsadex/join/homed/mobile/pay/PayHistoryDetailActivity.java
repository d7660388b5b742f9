package com.melsadex.join.homed.mobile.pay;

import android.os.Bundle;
import android.widget.TextView;

import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.base.BaseToolBarActivity;
import com.melsadex.join.homed.util.DateFormatter;

/**
 * One record of the consumption list: what was bought, for how much, how it was paid and how long
 * it lasts. The extras are those MyOrderFragment puts.
 */
public class PayHistoryDetailActivity extends BaseToolBarActivity {

    /** The names of the payment modes, by the payment_mode of an order. */
    public static final String[] payTypeNames = { "账户余额", "支付宝", "微信支付", "银联支付" };

    @Override
    protected int getLayoutResId() {
        return R.layout.scr2_text_page;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        setTitleText("消费详情");
        int mode = getIntent().getIntExtra("payment_mode", 0);
        ((TextView) findViewById(R.id.text)).setText("订单号: " + getIntent().getStringExtra("order_id")
                + "\n产品: " + getIntent().getStringExtra("package_name")
                + "\n金额: ￥" + getIntent().getIntExtra("order_fee", 0) / 100.0
                + "\n支付方式: " + (mode < payTypeNames.length ? payTypeNames[mode] : "")
                + "\n有效期: " + DateFormatter.formatDate(getIntent().getLongExtra("order_time", 0)) + "至"
                + DateFormatter.formatDate(getIntent().getLongExtra("expired_time", 0)));
    }
}
