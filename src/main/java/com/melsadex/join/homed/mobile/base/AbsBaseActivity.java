package com.melsadex.join.homed.mobile.base;

import android.content.Context;
import android.os.Bundle;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.melsadex.join.homed.mobile.BaseActivity;

/**
 * Base activity that builds its screen in fixed steps: setFullScreen, readIntentExtras, the layout
 * from getLayoutId, the view binding, initData, initViews, initListeners. Subclasses override the
 * steps they need; a step known under a second name hands on to that name, so overriding either
 * name takes part in the same step.
 */
public abstract class AbsBaseActivity extends BaseActivity {

    protected Context mContext;
    protected Context activityContext;
    protected Unbinder mUnbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = activityContext = this;
        // Window flags must be set before the content view is added.
        setFullScreen();
        readIntentExtras();
        setContentView(getLayoutId());
        mUnbinder = ButterKnife.bind(this);
        initData(savedInstanceState);
        initViews(savedInstanceState);
        // Listeners come last: they are attached to the views that the steps above look up.
        initListeners();
    }

    @Override
    protected void onDestroy() {
        if (mUnbinder != null) {
            mUnbinder.unbind();
        }
        super.onDestroy();
    }

    protected void setFullScreen() {
    }

    protected int getLayoutId() {
        return getLayoutResId();
    }

    protected int getLayoutResId() {
        return 0;
    }

    protected void readIntentExtras() {
        parseIntent();
    }

    protected void parseIntent() {
    }

    protected void initViews(Bundle savedInstanceState) {
        initView(savedInstanceState);
    }

    protected void initView(Bundle savedInstanceState) {
        initContent(savedInstanceState);
    }

    protected void initContent(Bundle savedInstanceState) {
        onCreateContent(savedInstanceState);
    }

    protected void onCreateContent(Bundle savedInstanceState) {
    }

    protected void initData(Bundle savedInstanceState) {
        initData();
    }

    protected void initData() {
    }

    protected void initListeners() {
        bindListeners();
    }

    protected void bindListeners() {
    }
}
