/*
 * Shows the app's label and version name on the shared text page, formatted into the
 * scr1_about_text string resource under its title.
 */
package com.melsadex.join.homed.mobile.setting;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.base.BaseToolBarFragment;

/**
 * The app's name and version.
 */
public class AboutFragment extends BaseToolBarFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.scr1_text_page;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        setTitleText("关于");
        PackageManager pm = getActivity().getPackageManager();
        // Starts empty so the text still builds if the package lookup below fails and only prints
        // its stack trace.
        String version = "";
        try {
            // Flags 0 asks only for the basic PackageInfo, which holds the versionName of the
            // app's own package.
            PackageInfo info = pm.getPackageInfo(getActivity().getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The label is the application's display name, loaded through the same PackageManager; it
        // and the version fill the two format arguments of scr1_about_text in that order.
        CharSequence name = getActivity().getApplicationInfo().loadLabel(pm);
        ((TextView) mRootView.findViewById(R.id.page_text)).setText(getString(R.string.scr1_about_text, name, version));
    }
}
