package com.melsadex.join.homed.mobile.user;

import com.google.gson.Gson;
import com.melsadex.join.homed.data.ApiClient;
import com.melsadex.join.homed.entity.HistoryListObject;
import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.mobile.dispatch.ProgramLauncher;

import cn.melsadex.android.net.cache.JSONApiHelper;

/**
 * 观看历史: the programs the user watched, latest first, as the server keeps them. A tap opens the
 * program again (the player resumes where the history says the user stopped).
 */
public class HistoryListFragment extends ListPageFragment<ProgramListObject.ProgramListItem> {

    @Override
    protected void load() {
        setTitleText("观看历史");
        ApiClient.getInstance().getHistoryList(1, 100, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String response) {
                HistoryListObject list = response == null ? null : new Gson().fromJson(response, HistoryListObject.class);
                show(list == null ? null : list.getHistoryList());
            }
        });
    }

    @Override
    protected String rowText(ProgramListObject.ProgramListItem item) {
        return item.getName();
    }

    @Override
    protected void onRowClick(ProgramListObject.ProgramListItem item) {
        ProgramLauncher.builder(getActivity(), item.getType(), item.getId()).setSeriesId(item.getSeries_id()).build().start();
    }
}
