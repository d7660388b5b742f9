package com.melsadex.join.homed.mobile.pay;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.base.BaseToolBarActivity;

/**
 * The payment page of the billing service (extra "unionFrom": its URL), shown in a web view where
 * the user pays.
 */
public class UnionPayActivity extends BaseToolBarActivity {

    @Override
    protected int getLayoutResId() {
        return R.layout.scr2_web;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        setTitleText("支付");
        WebView webView = (WebView) findViewById(R.id.web);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("unionFrom"));
    }
}
