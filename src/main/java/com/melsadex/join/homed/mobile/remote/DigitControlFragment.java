package com.melsadex.join.homed.mobile.remote;

import com.melsadex.join.homed.mobile.R;

/**
 * The remote's number pad: the digits 0-9 (to pick a channel by number), back and OK.
 */
public class DigitControlFragment extends RemotePadFragment {
    @Override
    protected int getLayoutId() {
        return R.layout.misc_remote_digit;
    }
}
