/*
 * Shows fixed help text about full-screen playback on the shared text-page layout, titled 全屏使用说明.
 * It keeps no state and makes no requests.
 */
package com.melsadex.join.homed.mobile.media;

import android.os.Bundle;
import android.widget.TextView;

import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.base.BaseToolBarFragment;

/**
 * How to use the player in full screen: a text page.
 */
public class FullScreenUseFragment extends BaseToolBarFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.scr1_text_page;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        setTitleText("全屏使用说明");
        ((TextView) mRootView.findViewById(R.id.page_text)).setText(R.string.scr1_full_screen_use_text);
    }
}
