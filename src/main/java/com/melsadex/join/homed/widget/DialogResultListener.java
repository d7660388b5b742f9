package com.melsadex.join.homed.widget;

/**
 * Receives the button a MessageDialog was closed with: 102 the left button, 103 the middle one,
 * 104 the right one.
 */
public interface DialogResultListener {
    void onResult(int result);
}
