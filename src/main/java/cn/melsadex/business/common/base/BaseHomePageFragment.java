/*
 * Base fragment that defers loadData until the fragment is both visible to the user and its
 * activity is created. Whichever of setUserVisibleHint and onActivityCreated comes second triggers
 * the load, which runs once unless forced. It also keeps one content view across view destruction
 * and re-creation.
 */
package cn.melsadex.business.common.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseHomePageFragment extends Fragment {
    protected Context hostActivity;
    private View contentView;
    protected boolean paused;
    protected boolean visibleToUser;
    protected boolean created;
    protected boolean dataLoaded;

    protected abstract View createContentView(LayoutInflater inflater);

    public abstract void loadData();

    /**
     * dataLoaded is set as soon as loadData returns, so an asynchronous load counts as done once
     * started; forceLoad repeats it.
     */
    protected void tryLoad(boolean forceLoad) {
        if (visibleToUser && created) {
            if (!dataLoaded || forceLoad) {
                loadData();
                dataLoaded = true;
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        created = true;
        tryLoad(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built once and reused; onDestroyView detaches it so it can be returned again, since a
        // view that still has a parent cannot be added to another container.
        if (contentView == null) {
            contentView = createContentView(inflater);
        }
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (contentView != null) {
            ViewGroup parent = (ViewGroup) contentView.getParent();
            parent.removeView(contentView);
        }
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
        this.visibleToUser = isVisibleToUser;
        tryLoad(false);
    }
}
