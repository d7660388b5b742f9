/*
 * Lists the users of the home, using ListPageFragment's paging and rows: load posts
 * account/user/get_list for AppConfig.homeId and passes the first 20 users to show, and each row
 * shows a user's name. The "parent" argument changes three things: the title, whether the 添加
 * button is offered, and what a row tap does. In parent mode a tap opens AddChannelActivity for
 * that user; otherwise the 添加 button opens ChangeInfoActivity and taps do nothing.
 */
package com.melsadex.join.homed.mobile.parent;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.entity.UserListObject;
import com.melsadex.join.homed.mobile.ChangeInfoActivity;
import com.melsadex.join.homed.mobile.user.ListPageFragment;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.http.RequestParams;

/**
 * 家庭成员: the users of the user's home, with 添加 to add one (AddMemberFragment). With the
 * argument "parent" (家长控制, MemberListActivity) a tap on a member opens the channels that member
 * may see (AddChannelActivity).
 */
public class MemberFragment extends ListPageFragment<UserListObject.UserListItem> {

    public static MemberFragment newInstance(boolean parent) {
        MemberFragment fragment = new MemberFragment();
        Bundle args = new Bundle();
        args.putBoolean("parent", parent);
        fragment.setArguments(args);
        return fragment;
    }

    private boolean isParentControl() {
        // A fragment created without arguments counts as plain family-member mode instead of
        // failing on a null bundle.
        return getArguments() != null && getArguments().getBoolean("parent");
    }

    @Override
    protected void load() {
        // The title is set again on each load, from the same argument.
        setTitleText(isParentControl() ? "家长控制" : "家庭成员");
        RequestParams params = new RequestParams();
        params.put("accesstoken", AppConfig.accessToken);
        params.put("homeid", AppConfig.homeId + "");
        params.put("pageidx", "1");
        // Only page 1 of 20 users is asked for.
        params.put("pagenum", "20");
        JSONApiHelper.callJSONAPI(getActivity(), JSONApiHelper.CallbackType.NoCache,
                AppConfig.serverUrl + "account/user/get_list", params, new JSONApiHelper.StringResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        UserListObject list = response == null ? null : new Gson().fromJson(response, UserListObject.class);
                        // A null reply passes null to show instead of a list.
                        show(list == null ? null : list.getUser_list());
                    }
                });
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // In parent-control mode no right-hand text is set and no click listener is added.
        if (!isParentControl()) {
            setRightText("添加");
            mTitleRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ChangeInfoActivity.class);
                    intent.putExtra("type", 5);
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    protected String rowText(UserListObject.UserListItem item) {
        return item.getUser_name();
    }

    @Override
    protected void onRowClick(UserListObject.UserListItem item) {
        // Outside parent-control mode a row tap does nothing.
        if (isParentControl()) {
            Intent intent = new Intent(getActivity(), AddChannelActivity.class);
            // The member's id goes into the "userid" extra of the intent.
            intent.putExtra("userid", item.getUser_id());
            startActivity(intent);
        }
    }
}
