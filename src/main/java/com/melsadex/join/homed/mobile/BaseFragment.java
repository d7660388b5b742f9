package com.melsadex.join.homed.mobile;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.mobile.widget.MessageDialog;

/**
 * Base of the app's fragments. MainActivity keeps its tabs as BaseFragment and shows and hides
 * them; RemoteControlActivity swaps its control pads as BaseFragment.
 */
public class BaseFragment extends Fragment {

    protected boolean isLoggedIn() {
        // Any positive loginStatus counts as logged in, as in BaseActivity.
        return AppConfig.loginStatus > 0;
    }

    /** Something that needs a login was asked for while logged out: the login dialog is shown. */
    protected void promptLogin() {
        MessageDialog.newInstance(104).show(getFragmentManager(), "LoginDialog");
    }

    protected void showToast(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * The footer of a paged list: a progress mark (R.id.loading_progress) and a text (R.id.text)
     * that says whether more rows are loading or none are left.
     */
    protected View createFooterView(ListView listView) {
        return LayoutInflater.from(listView.getContext()).inflate(R.layout.ui1_list_footer, listView, false);
    }
}
