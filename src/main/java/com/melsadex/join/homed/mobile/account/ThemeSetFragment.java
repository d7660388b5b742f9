/*
 * Shows one single-choice row per name in scr1_theme_names, each row's text tinted with the COLORS
 * entry at the same position, and starts with the row at AppConfig.themeIndex checked. A tap goes
 * to setTheme, which stores and applies the index locally first and then, only for a signed-in
 * user, sends it to the server; a failed upload only shows a toast and leaves the local choice in
 * place.
 */
package com.melsadex.join.homed.mobile.account;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.data.ApiClient;
import com.melsadex.join.homed.entity.BaseResponse;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.base.BaseToolBarFragment;
import com.melsadex.join.homed.mobile.dispatch.ThemeHelper;
import com.melsadex.join.protocol.a7.ServiceHelper;

/**
 * Picks the theme colour. The app keeps it as an index (ThemeHelper), the server as color_id =
 * index + 1, which login reads back.
 */
public class ThemeSetFragment extends BaseToolBarFragment {
    /**
     * getView indexes this by row position, so it needs at least as many entries as
     * scr1_theme_names; it is in the same order as ThemeHelper's THEMES, so the tint a row shows
     * is the colour applyTheme sets.
     */
    private static final int[] COLORS = {R.color.theme_color, R.color.theme_color_blue, R.color.theme_color_green,
            R.color.theme_color_orange};

    ListView listView;

    @Override
    protected int getLayoutId() {
        return R.layout.scr1_list_page;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        setTitleText("主题设置");
        listView = (ListView) mRootView.findViewById(R.id.list);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_single_choice,
                getResources().getStringArray(R.array.scr1_theme_names)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setTextColor(getResources().getColor(COLORS[position]));
                return view;
            }
        });
        listView.setItemChecked(AppConfig.themeIndex, true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setTheme(position);
            }
        });
    }

    void setTheme(final int index) {
        // Both fields get the zero-based index; only the upload adds one.
        AppConfig.themeIndex = AppConfig.themeColorId = index;
        ThemeHelper.applyTheme(index);
        if (!isLoggedIn()) return;
        // Index 2 is sent as color_id "3".
        ApiClient.getInstance().modifyUserInfo("color_id", "" + (index + 1), null, BaseResponse.class,
                new ServiceHelper.Callback<BaseResponse>() {
                    @Override
                    public void onResult(boolean success, BaseResponse obj) {
                        // The fragment may be detached by the time the answer arrives; then no
                        // toast is shown.
                        if (getActivity() != null && (obj == null || obj.ret != 0)) {
                            showToast("主题同步失败！");
                        }
                    }
                });
    }
}
