/*
 * Serves as the base for the app's screens: it applies the style theme on creation, offers helpers
 * that show MessageDialog fragments, and reports when the app goes to the background and comes
 * back. A receiver, registered for the activity's whole lifetime, marks a home-key press seen
 * while the activity is resumed. The following onPause then posts a background action, and the
 * next onResume posts a foreground action and clears the mark.
 */
package com.melsadex.join.homed.mobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.action.UserActionPoster;
import com.melsadex.join.homed.mobile.dispatch.ThemeHelper;
import com.melsadex.join.homed.mobile.widget.MessageDialog;

public class BaseActivity extends FragmentActivity {

    /**
     * Set by the receiver on a home-key press and cleared in onResume once the return to
     * foreground is posted, so each background post is matched by one foreground post.
     */
    private boolean homeKeyPressed = false;
    /**
     * True only between onResume and onPause, so a home-key press while another activity is in
     * front does not set the mark here.
     */
    private boolean isActive = false;
    private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
        String SYSTEM_REASON = "reason";
        String SYSTEM_HOME_KEY = "homekey";
        String SYSTEM_RECENT_APPS = "recentapps";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
                    if (!homeKeyPressed && isActive) {
                        homeKeyPressed = true;
                    }
                } else if (TextUtils.equals(reason, SYSTEM_RECENT_APPS)) {

                }
            }
        }
    };

    public void showMessageDialog() {
        // Each helper picks the dialog mode by the number passed to newInstance and shows the
        // dialog under its own fragment tag.
        DialogFragment fragment = MessageDialog.newInstance(108);
        fragment.show(getSupportFragmentManager(), "MessageDialog");
    }

    public void showTipDialog(String msg) {
        DialogFragment fragment = MessageDialog.newInstance(105, msg);
        fragment.show(getSupportFragmentManager(), "tipDialog");
    }

    protected void showLoginDialog() {
        DialogFragment fragment = MessageDialog.newInstance(104);
        fragment.show(getSupportFragmentManager(), "LoginDialog");
    }

    protected boolean isLoggedIn() {
        // Any positive status counts as logged in; zero or a negative value does not.
        return AppConfig.loginStatus > 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeHelper.applyStyleTheme(this);
        // Registered here and unregistered in onDestroy, so the receiver is active for exactly as
        // long as the activity exists.
        registerReceiver(homeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(homeKeyReceiver);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Posts only when the home-key mark is set. The mark stays set here so that onResume can
        // post the matching foreground action.
        if (homeKeyPressed) UserActionPoster.getInstance(this).postAppBackground();
        isActive = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (homeKeyPressed) {
            UserActionPoster.getInstance(this).postAppForeground();
            homeKeyPressed = false;
        }
        isActive = true;
        super.onResume();
    }
}
