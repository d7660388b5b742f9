/*
 * A fragment base that inflates its layout once, binds its views with ButterKnife and holds back
 * loadData until the fragment is both visible to the user and has its view created. onViewCreated
 * and setUserVisibleHint both call lazyLoad, so whichever of the two comes second triggers the
 * load, and mDataLoaded stops repeats. onDestroyView clears the created and loaded flags, so the
 * next view creation loads again. Subclasses supply getLayoutId and may override the init hooks
 * and loadData.
 */
package com.melsadex.join.homed.mobile.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.melsadex.join.homed.mobile.BaseFragment;

public abstract class AbsBaseFragment extends BaseFragment {

    protected Context mContext;

    protected View mRootView;
    protected Unbinder mUnbinder;

    protected boolean mViewCreated = false;
    protected boolean mUserVisible = false;
    protected boolean mDataLoaded = false;
    protected boolean mPaused = false;

    @Override public void onAttach(Context context) {
        super.onAttach(context);
        // Falls back to the host activity when the framework passes a null context.
        this.mContext = context == null ? getActivity() : context;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept across view recreations, so a later call reuses the inflated
        // layout instead of inflating it again.
        if (mRootView == null) {
            mRootView = inflater.inflate(getLayoutId(), container, false);
        }
        // A reused root view can still be attached to its old container, and a view with a parent
        // cannot be returned as a new fragment view.
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }

        // Binding runs on every view creation, so mUnbinder holds only the latest binding.
        mUnbinder = ButterKnife.bind(this, mRootView);
        initViews();
        initData(savedInstanceState);
        return mRootView;
    }

    protected abstract int getLayoutId();

    protected void initViews() {}

    protected void initData(Bundle savedInstanceState) {}

    @Override public void onDestroy() {
        super.onDestroy();
        if (mUnbinder != null) {
            mUnbinder.unbind();
        }
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        // Resetting both flags makes lazyLoad run loadData again once a new view exists and the
        // fragment is visible.
        mViewCreated = false;
        mDataLoaded = false;
    }


    @Override public void onPause() {
        super.onPause();
        mPaused = true;
    }

    @Override public void onResume() {
        super.onResume();
        lazyLoadOnResume(false);
        mPaused = false;
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initListeners();
        mViewCreated = true;
        lazyLoad(false);
    }

    protected void initListeners() {
    }

    /**
     * Loads only when visible and created; force reloads even after a previous load.
     */
    protected void lazyLoad(boolean force) {
        if (mUserVisible && mViewCreated) {
            if (!mDataLoaded || force) {
                loadData();
                mDataLoaded = true;
            }
        }
    }

    /**
     * Loads only when force is true and the fragment had been paused; onResume passes false and
     * clears mPaused after this call, so the check still sees the paused state.
     */
    protected void lazyLoadOnResume(boolean force) {
        if (mUserVisible && mViewCreated) {
            if (mPaused && force) {
                loadData();
            }
        }
    }

    protected void loadData() {

    }

    /**
     * A visibility change can be the last missing condition for the first load.
     */
    @Override public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        mUserVisible = isVisibleToUser;
        lazyLoad(false);
    }
}
