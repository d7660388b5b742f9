/*
 * Lazily loads a page fragment's data for pages whose visibility is signalled through
 * setUserVisibleHint. Loading needs two conditions: the activity is created and the page is
 * visible to the user. Either event may come first, so both onActivityCreated and
 * setUserVisibleHint call lazyLoad, which calls loadData at most once unless forced. The root view
 * is built once and reused whenever the fragment's view is recreated.
 */
package com.melsadex.join.homed.mobile;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melsadex.join.homed.data.ToastUtil;

public abstract class BaseHomePageFragment extends BaseFragment {
    protected Context context;
    protected boolean loaded, viewCreated, userVisible, paused;
    /**
     * noMoreView is inflated on its first request, and that same instance is returned on every
     * later call.
     */
    private View rootView, noMoreView;

    public View getNoMoreView(ViewGroup parent) {
        if (noMoreView == null)
            noMoreView = LayoutInflater.from(context).inflate(R.layout.layout_listview_buttom_no_more, parent, false);
        return noMoreView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewCreated = true;
        lazyLoad(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) rootView = createView(inflater);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the cached root view from its old parent. Without this, returning it again from
        // onCreateView would throw, because a view cannot be added while it still has a parent.
        if (rootView != null && rootView.getParent() != null)
            ((ViewGroup)rootView.getParent()).removeView(rootView);
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.userVisible = isVisibleToUser;
        lazyLoad(false);
    }

    protected abstract View createView(LayoutInflater inflater);
    protected abstract void initView();
    protected abstract void initListener();
    protected abstract void initData();
    public abstract void loadData();

    // Loads once the page is visible and its activity is created; the flag forces a reload.
    protected void lazyLoad(boolean showDialog) {
        if (!userVisible || !viewCreated) return;
        if (!loaded || showDialog) {
            loadData();
            // Set only after loadData returns. A page that becomes visible again is therefore not
            // reloaded unless lazyLoad(true) is called.
            loaded = true;
        }
    }

    protected void showToast(String msg) {
        ToastUtil.showToast(17, context, msg, 1);
    }
}
