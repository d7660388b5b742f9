package com.melsadex.join.homed.mobile.remote;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melsadex.join.homed.data.FeedbackHelper;
import com.melsadex.join.homed.mobile.BaseFragment;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.control.CastController;

/**
 * Base of the remote-control pads. A pad's layout gives each key view the key value it sends as
 * its tag; a tap sends that value to the user's set-top box as a remote key (action 10103, as the
 * volume keys of RemoteControlActivity go) after a short buzz. The view R.id.misc_remote_switch
 * moves on to the next pad.
 *
 * Key values of the set-top box: arrows up 1, down 2, left 3, right 4, OK 13, back 340, menu 513,
 * home 514, power 256, channel up 593, channel down 594, volume up 595, volume down 596, mute 597,
 * digits 0-9 48-57.
 */
public abstract class RemotePadFragment extends BaseFragment {
    static final int KEY_UP = 1;
    static final int KEY_DOWN = 2;
    static final int KEY_LEFT = 3;
    static final int KEY_RIGHT = 4;
    static final int KEY_OK = 13;
    /** Action of a remote key for CastController. */
    private static final long ACTION_REMOTE_KEY = 10103L;

    private RemoteControlActivity.SwitchListener switchListener;

    public void setSwitchListener(RemoteControlActivity.SwitchListener listener) {
        switchListener = listener;
    }

    protected abstract int getLayoutId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(getLayoutId(), container, false);
        bindKeys(root);
        root.findViewById(R.id.misc_remote_switch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (switchListener != null) {
                    switchListener.onSwitch();
                }
            }
        });
        return root;
    }

    /** Every view under root whose tag is a number sends that key. */
    private void bindKeys(View view) {
        Object tag = view.getTag();
        if (tag instanceof String && TextUtils.isDigitsOnly((String) tag) && !TextUtils.isEmpty((String) tag)) {
            final int key = Integer.parseInt((String) tag);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendKey(key);
                }
            });
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                bindKeys(group.getChildAt(i));
            }
        }
    }

    protected void sendKey(int key) {
        new FeedbackHelper(getActivity()).perform();
        CastController.getInstance(getActivity()).sendKeyValue(ACTION_REMOTE_KEY, key);
    }
}
