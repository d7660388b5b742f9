package com.melsadex.join.homed.mobile.setting;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.data.JsonUtils;
import com.melsadex.join.homed.entity.BaseResponse;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.base.BaseToolBarFragment;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.http.RequestParams;

/**
 * Sends the user's feedback text to the server. The draft stays in feedbackContent until it is sent
 * or ChangeInfoActivity discards it on back.
 */
public class FeedBackFragment extends BaseToolBarFragment {
    public static String feedbackContent = "";

    EditText feedbackInput;

    @Override
    protected int getLayoutId() {
        return R.layout.scr1_feedback;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        setTitleText("意见反馈");
        feedbackInput = (EditText) mRootView.findViewById(R.id.feedback_input);
        feedbackInput.setText(feedbackContent);
        feedbackInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                feedbackContent = s.toString();
            }
        });
        mRootView.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = feedbackInput.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    showToast("反馈内容不能为空！");
                } else {
                    sendFeedback(content);
                }
            }
        });
    }

    private void sendFeedback(String content) {
        RequestParams params = new RequestParams();
        params.put("accesstoken", AppConfig.accessToken);
        params.put("content", content);
        JSONApiHelper.callJSONAPI(getActivity(), JSONApiHelper.CallbackType.NoCache,
                AppConfig.serverUrl + "feedback/add", params, new JSONApiHelper.StringResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        if (getActivity() == null) return;
                        BaseResponse resp = JsonUtils.fromJson(response, BaseResponse.class);
                        if (resp != null && resp.ret == 0) {
                            feedbackContent = "";
                            showToast("感谢您的反馈！");
                            getActivity().finish();
                        } else {
                            showToast("反馈提交失败！");
                        }
                    }
                });
    }
}
