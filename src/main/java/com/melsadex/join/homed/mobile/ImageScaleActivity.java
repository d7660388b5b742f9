package com.melsadex.join.homed.mobile;

import android.os.Bundle;
import android.webkit.WebSettings;

import com.melsadex.join.homed.js.WebViewActivity;

/**
 * A picture (extra "url") fitted to the screen, which the user can pinch to zoom; back as in
 * WebViewActivity.
 */
public class ImageScaleActivity extends WebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebSettings settings = webView.getSettings();
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
    }
}
