/*
 * Shows the user's favourites in the shared list page. load asks ApiClient for up to 100 entries
 * and hands the parsed list to show, and each row reads the name and play count. A tap starts the
 * program through ProgramLauncher. A long press asks the server to drop the favourite and reloads
 * only when the answer's ret is 0.
 */
package com.melsadex.join.homed.mobile.user;

import android.widget.Toast;

import com.google.gson.Gson;
import com.melsadex.join.homed.data.ApiClient;
import com.melsadex.join.homed.entity.BaseResponse;
import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.mobile.dispatch.ProgramLauncher;

import cn.melsadex.android.net.cache.JSONApiHelper;

/**
 * 我的收藏: the user's favourites as the server keeps them, latest first. A tap opens the program;
 * a long press removes it from the favourites on the server, then the list is read again.
 */
public class FavoriteListFragment extends ListPageFragment<ProgramListObject.ProgramListItem> {

    @Override
    protected void load() {
        setTitleText("我的收藏");
        // Page 1 with 100 entries, so anything past the first 100 favourites is not shown.
        ApiClient.getInstance().getFavoriteList(1, 100, "", 1, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String response) {
                // A null response, or JSON that Gson turns into null, ends in show(null), which
                // empties the list and shows the empty text.
                ProgramListObject list = response == null ? null : new Gson().fromJson(response, ProgramListObject.class);
                show(list == null ? null : list.getList());
            }
        });
    }

    @Override
    protected String rowText(ProgramListObject.ProgramListItem item) {
        return item.getName();
    }

    @Override
    protected String rowDetail(ProgramListObject.ProgramListItem item) {
        return "播放" + item.getShowTimes() + "次  长按取消收藏";
    }

    @Override
    protected void onRowClick(ProgramListObject.ProgramListItem item) {
        // The row's type, id and series id are all handed to the launcher, which decides how to
        // open it.
        ProgramLauncher.builder(getActivity(), item.getType(), item.getId()).setSeriesId(item.getSeries_id()).build().start();
    }

    @Override
    protected boolean onRowLongClick(ProgramListObject.ProgramListItem item) {
        // The row detail offers this long press as cancelling the favourite.
        ApiClient.getInstance().updateFavorite(true, item.getId(), new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String response) {
                BaseResponse answer = response == null ? null : new Gson().fromJson(response, BaseResponse.class);
                // On failure the list stays as it is and a toast reports it; only a ret of 0 leads
                // to the reload.
                if (answer == null || answer.ret != 0) {
                    Toast.makeText(getActivity(), "取消收藏失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The whole list is read again from the server rather than dropping the row
                // locally.
                load();
            }
        });
        // Returning true consumes the long press.
        return true;
    }
}
