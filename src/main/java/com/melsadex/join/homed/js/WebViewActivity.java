/*
 * Builds its layout in code: an optional title above a WebView that fills the rest, with
 * JavaScript and DOM storage on. The URL comes from the intent and passes through
 * AppConfig.resolveHost before loading. Back first walks the page history, then leaves, opening
 * the main screen when the activity was started with "home" false. Subclasses reach the view
 * through webView once super.onCreate has run.
 */
package com.melsadex.join.homed.js;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.mobile.BaseActivity;
import com.melsadex.join.homed.mobile.MainActivity;

/**
 * A web page in a WebView: extra "url" (an ad's page comes as "ad_url"), "name" shown as the title
 * when "show_title" is true. Started with "home" false (from outside the main screen, e.g. the
 * splash ad), back from the first page opens MainActivity.
 */
public class WebViewActivity extends BaseActivity {
    protected WebView webView;

    /**
     * "home" is not put, so its default of true applies and back will not open MainActivity.
     */
    public static void start(Context context, String url, String name, boolean showTitle) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("name", name);
        intent.putExtra("show_title", showTitle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        String name = getIntent().getStringExtra("name");
        // show_title defaults to true, so the title is left out only on an explicit false or an
        // empty name.
        if (getIntent().getBooleanExtra("show_title", true) && !TextUtils.isEmpty(name)) {
            TextView title = new TextView(this);
            title.setText(name);
            title.setTextSize(18);
            int pad = (int) AppConfig.dpToPx(12);
            title.setPadding(pad, pad, pad, pad);
            root.addView(title);
        }
        webView = new WebView(this);
        // MATCH_PARENT height in a vertical LinearLayout lets the page fill the space below the
        // title.
        root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to a browser.
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("url");
        // The ad extra is read only when "url" is absent; a missing or empty URL leaves the view
        // blank.
        if (url == null) url = getIntent().getStringExtra("ad_url");
        if (!TextUtils.isEmpty(url)) webView.loadUrl(AppConfig.resolveHost(url));
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
            return;
        }
        // home defaults to true, so only an explicit false starts MainActivity in a fresh, cleared
        // task before this activity finishes.
        if (!getIntent().getBooleanExtra("home", true)) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Destroys the WebView before the activity itself is torn down.
        webView.destroy();
        super.onDestroy();
    }
}
