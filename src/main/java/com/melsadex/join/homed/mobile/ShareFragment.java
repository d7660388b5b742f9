/*
 * Shows the program's name from the fragment arguments and a box for a reason. Pressing share
 * posts the access token, program id, reason and type "1" to the server's share/add, without
 * caching. A ret of 0 shows a success toast and closes the host activity. Anything else, including
 * no answer, shows a failure toast and keeps the screen open for another try.
 */
package com.melsadex.join.homed.mobile;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.entity.BaseResponse;
import com.melsadex.join.homed.mobile.base.BaseToolBarFragment;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.http.RequestParams;

/**
 * 分享给家人: shares one program (the extras "id" and "name" of MyHomeActivity's intent) to the
 * home TV of the family, with a reason; it then shows in the family's 回家看 and in 给家人.
 */
public class ShareFragment extends BaseToolBarFragment {
    private EditText reasonInput;

    /**
     * The extras bundle becomes the arguments as it is, so it must carry "id" and "name".
     */
    public static ShareFragment newInstance(Bundle extras) {
        ShareFragment fragment = new ShareFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.scr2_share;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        setTitleText("分享给家人");
        ((TextView) mRootView.findViewById(R.id.name)).setText(getArguments().getString("name"));
        reasonInput = (EditText) mRootView.findViewById(R.id.reason);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        mRootView.findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
    }

    private void share() {
        RequestParams params = new RequestParams();
        params.put("accesstoken", AppConfig.accessToken);
        params.put("id", getArguments().getString("id"));
        // The reason is sent as typed, and an empty reason is allowed.
        params.put("reason", reasonInput.getText().toString());
        // Type "1" is the same share type that FragmentToFamilyMember asks for when it lists
        // shares.
        params.put("type", "1");
        JSONApiHelper.callJSONAPI(getActivity(), JSONApiHelper.CallbackType.NoCache, AppConfig.serverUrl + "share/add", params,
                new JSONApiHelper.StringResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        // The answer can arrive after the fragment has left its activity; nothing
                        // is shown then.
                        if (getActivity() == null) return;
                        // No answer leaves answer null, which falls through to the failure toast.
                        BaseResponse answer = response == null ? null : new Gson().fromJson(response, BaseResponse.class);
                        if (answer != null && answer.ret == 0) {
                            Toast.makeText(getActivity(), "已分享给家人", Toast.LENGTH_SHORT).show();
                            // Finishing the host activity closes the share page.
                            getActivity().finish();
                        } else {
                            Toast.makeText(getActivity(), "分享失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
