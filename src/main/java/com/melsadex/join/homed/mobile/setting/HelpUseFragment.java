/*
 * Shows the usage help on the shared scr1_text_page layout, filled with the scr1_help_use_text
 * resource under its title.
 */
package com.melsadex.join.homed.mobile.setting;

import android.os.Bundle;
import android.widget.TextView;

import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.base.BaseToolBarFragment;

/**
 * How to use the app: a text page.
 */
public class HelpUseFragment extends BaseToolBarFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.scr1_text_page;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // The title is set before the text, which comes entirely from string resources.
        setTitleText("使用帮助");
        ((TextView) mRootView.findViewById(R.id.page_text)).setText(R.string.scr1_help_use_text);
    }
}
