/*
 * Shows one channel's name and a checkbox, and on submit posts that channel's limit flag to the
 * account server's set_channel_limit endpoint. An unticked box sends limit "1". The channel and
 * member details travel from newInstance to initData and saveLimit only through the arguments
 * bundle. A reply with ret 0 shows a toast and goes back; any other reply, or one that does not
 * parse, keeps the page open with a failure toast.
 */
package com.melsadex.join.homed.mobile.media;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.data.JsonUtils;
import com.melsadex.join.homed.entity.BaseResponse;
import com.melsadex.join.homed.entity.ChannelListObject;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.base.BaseToolBarFragment;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.http.RequestParams;

/**
 * Parental control of one channel: whether it is shown to the family member userid (with member
 * set), or to the signed-in user.
 */
public class ChannelSetFragment extends BaseToolBarFragment {
    /**
     * Package-private; the submit listener reads its state when the button is pressed.
     */
    CheckBox showBox;

    public static ChannelSetFragment newInstance(ChannelListObject.ChannelListItem channel, boolean member, String userId) {
        ChannelSetFragment fragment = new ChannelSetFragment();
        Bundle args = new Bundle();
        // With a null channel, chnl_id and chnl_name are never put, so getString returns null for
        // both later.
        if (channel != null) {
            args.putString("chnl_id", channel.chnl_id);
            args.putString("chnl_name", channel.chnl_name);
        }
        args.putBoolean("member", member);
        args.putString("userid", userId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.scr1_channel_set;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        setTitleText("频道设置");
        ((TextView) mRootView.findViewById(R.id.channel_name)).setText(getArguments().getString("chnl_name"));
        showBox = (CheckBox) mRootView.findViewById(R.id.channel_show);
        // The box always starts ticked rather than loaded from the server, so submitting without
        // touching it sends limit "0".
        showBox.setChecked(true);
        mRootView.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box means "shown", so it is inverted: ticked gives limited false and limit
                // "0", unticked gives "1".
                saveLimit(!showBox.isChecked());
            }
        });
    }

    private void saveLimit(boolean limited) {
        RequestParams params = new RequestParams();
        params.put("accesstoken", AppConfig.accessToken);
        // Without member, the userid parameter is left out of the request entirely rather than
        // sent empty.
        if (getArguments().getBoolean("member")) {
            params.put("userid", getArguments().getString("userid"));
        }
        params.put("chnlid", getArguments().getString("chnl_id"));
        params.put("limit", limited ? "1" : "0");
        JSONApiHelper.callJSONAPI(getActivity(), JSONApiHelper.CallbackType.NoCache,
                AppConfig.accountServerUrl + "account/user/set_channel_limit", params, new JSONApiHelper.StringResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        // The reply can arrive after the fragment has left its activity;
                        // getActivity() is then null, and the toast and back press are skipped.
                        if (getActivity() == null) return;
                        BaseResponse resp = JsonUtils.fromJson(response, BaseResponse.class);
                        if (resp != null && resp.ret == 0) {
                            showToast("设置成功！");
                            getActivity().onBackPressed();
                        } else {
                            showToast("设置失败！");
                        }
                    }
                });
    }
}
