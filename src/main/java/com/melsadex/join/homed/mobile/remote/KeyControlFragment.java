package com.melsadex.join.homed.mobile.remote;

import com.melsadex.join.homed.mobile.R;

/**
 * The remote's key pad: power, mute, the arrows around OK, back, home and menu, volume and
 * channel up and down.
 */
public class KeyControlFragment extends RemotePadFragment {
    @Override
    protected int getLayoutId() {
        return R.layout.misc_remote_key;
    }
}
