package com.melsadex.join.homed.mobile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melsadex.join.homed.AppConfig;

/**
 * The smart-services page of the operator (AppConfig.appsAddress + "wisdom/index.html") in a
 * WebView. While the page has a history to go back in, the main screen's tab bar is hidden through
 * the history listener; back then goes back in the page (goBack returns true).
 */
public class HomeWisdomFragment extends BaseFragment {
    private WebView webView;
    private MainActivity.TitleBarListener historyListener;

    public void setHistoryListener(MainActivity.TitleBarListener listener) {
        historyListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                if (historyListener == null) return;
                if (view.canGoBack()) historyListener.onHideTitleBar();
                else historyListener.onShowTitleBar();
            }
        });
        webView.loadUrl(AppConfig.appsAddress + "wisdom/index.html");
        return webView;
    }

    /** True when the page went back one step (the back press is used up). */
    public boolean goBack() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        webView.destroy();
        webView = null;
        super.onDestroyView();
    }
}
