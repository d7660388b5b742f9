/*
 * Lets the user type a new nick name and save it through ApiClient.modifyUserInfo. newInstance
 * stores the member flag and the user id as arguments, and saveNick reads them back to decide
 * whose nick the request changes. initData wires the clear button and the toolbar's right-hand
 * save text. A reply with ret 0 closes the page by going back; any other reply, including a null
 * one, shows a failure toast.
 */
package com.melsadex.join.homed.mobile.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.melsadex.join.homed.data.ApiClient;
import com.melsadex.join.homed.entity.BaseResponse;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.base.BaseToolBarFragment;
import com.melsadex.join.protocol.a7.ServiceHelper;

/**
 * Changes the nick name through the server: the signed-in user's own, or with member set that of the
 * family member userid.
 */
public class ChangeNickFragment extends BaseToolBarFragment {
    /**
     * Set in initData and read by both click listeners, so it is only usable once the view has
     * been built.
     */
    private EditText nickInput;

    /**
     * The arguments are read in saveNick; userId is used only when member is true.
     */
    public static ChangeNickFragment newInstance(boolean member, String userId) {
        ChangeNickFragment fragment = new ChangeNickFragment();
        Bundle args = new Bundle();
        args.putBoolean("member", member);
        args.putString("userid", userId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_changenick;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        nickInput = (EditText) mRootView.findViewById(R.id.input_nick);
        ImageView deleteButton = (ImageView) mRootView.findViewById(R.id.input_delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nickInput.setText("");
            }
        });
        setTitleText("修改昵称");
        setRightText("保存");
        mTitleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming means input made only of spaces counts as empty and is refused in
                // saveNick.
                saveNick(nickInput.getText().toString().trim());
            }
        });
    }

    private void saveNick(String nick) {
        if (TextUtils.isEmpty(nick)) {
            showToast("昵称不能为空！");
            return;
        }
        // Without member the server changes the user of the access token.
        String userId = getArguments().getBoolean("member") ? getArguments().getString("userid") : null;
        ApiClient.getInstance().modifyUserInfo("nick_name", nick, userId, BaseResponse.class,
                new ServiceHelper.Callback<BaseResponse>() {
                    @Override
                    public void onResult(boolean success, BaseResponse obj) {
                        // The reply can arrive after the fragment has left its activity; then
                        // there is nothing to toast or go back from, so the reply is dropped.
                        if (getActivity() == null) return;
                        if (obj != null && obj.ret == 0) {
                            showToast("修改成功！");
                            getActivity().onBackPressed();
                        } else {
                            showToast("修改失败！");
                        }
                    }
                });
    }
}
