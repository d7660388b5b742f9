/*
 * Lists the setting pages by name. A tap finds the name's position in NAMES and opens
 * ChangeInfoActivity with the type at the same position in TYPES.
 */
package com.melsadex.join.homed.mobile.setting;

import android.content.Context;
import android.content.Intent;

import com.melsadex.join.homed.mobile.ChangeInfoActivity;
import com.melsadex.join.homed.mobile.user.ListPageFragment;

import java.util.Arrays;

/**
 * 系统设置: the setting pages, each opened in ChangeInfoActivity under its type.
 */
public class SetFragment extends ListPageFragment<String> {
    private static final String[] NAMES = { "服务器设置", "主题设置", "全屏播放帮助", "使用帮助", "意见反馈", "服务协议", "关于" };
    /**
     * Parallel to NAMES, so both must keep the same order and length: 意见反馈 at index 4 opens type
     * 7.
     */
    private static final int[] TYPES = { 1001, 11, 20, 8, 7, 6, 9 };

    public static SetFragment newInstance(Context context) {
        return new SetFragment();
    }

    @Override
    protected void load() {
        setTitleText("系统设置");
        show(Arrays.asList(NAMES));
    }

    @Override
    protected String rowText(String item) {
        return item;
    }

    @Override
    protected void onRowClick(String item) {
        Intent intent = new Intent(getActivity(), ChangeInfoActivity.class);
        // indexOf finds the tapped name; this works because every name in NAMES is distinct.
        intent.putExtra("type", TYPES[Arrays.asList(NAMES).indexOf(item)]);
        startActivity(intent);
    }
}
