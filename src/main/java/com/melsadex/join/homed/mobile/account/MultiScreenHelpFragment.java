package com.melsadex.join.homed.mobile.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.base.BaseToolBarFragment;
import com.melsadex.join.homed.qrcode.zbar.QRZbarActivity;

/**
 * How to link the phone with a set-top box, shown when casting, pulling or the remote find no box.
 * The title is the caller's name for what it wanted; with showSearch a button opens the scanner
 * that binds a box by its QR code.
 */
public class MultiScreenHelpFragment extends BaseToolBarFragment {

    public static MultiScreenHelpFragment newInstance(String name, boolean showSearch) {
        MultiScreenHelpFragment fragment = new MultiScreenHelpFragment();
        Bundle args = new Bundle();
        args.putString("name", name);
        args.putBoolean("showSearch", showSearch);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.scr1_text_page;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        String name = getArguments().getString("name");
        setTitleText(name == null ? "多屏小助手" : name);
        ((TextView) mRootView.findViewById(R.id.page_text)).setText(R.string.scr1_multiscreen_help_text);
        View search = mRootView.findViewById(R.id.search_device);
        search.setVisibility(getArguments().getBoolean("showSearch", true) ? View.VISIBLE : View.GONE);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), QRZbarActivity.class));
            }
        });
    }
}
