package com.melsadex.join.homed.mobile.media;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melsadex.join.homed.mobile.BaseFragment;

/**
 * Base of the channel pages in the channel tab's pager. The page loads its data with refreshData
 * the first time it is visible with its view made. A page that needs a login loads again when the
 * login state has changed since its last load (e.g. after the user came back from logging in).
 */
public abstract class BaseChannelFragment extends BaseFragment {

    /** Cleared by a page whose load failed, so that it loads again the next time it is shown. */
    protected boolean dataLoaded;
    private boolean needLogin;
    private boolean viewCreated;
    private boolean loggedInAtLoad;

    protected abstract View createContentView(LayoutInflater inflater);

    public abstract void refreshData();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createContentView(inflater);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setNeedLogin(needLogin);
        viewCreated = true;
        loadIfVisible();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewCreated = false;
        dataLoaded = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        loadIfVisible();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (dataLoaded && needLogin && isLoggedIn() != loggedInAtLoad) {
            load();
        } else {
            loadIfVisible();
        }
    }

    private void loadIfVisible() {
        if (viewCreated && getUserVisibleHint() && !dataLoaded) {
            load();
        }
    }

    private void load() {
        dataLoaded = true;
        loggedInAtLoad = isLoggedIn();
        refreshData();
    }

    protected void setNeedLogin(boolean needLogin) {
        this.needLogin = needLogin;
    }
}
