/*
 * Receives the VR library's callback reporting an unsupported feature for the video view, and
 * returns at once when the code is 1.
 */
package com.lanrivel.vrlib.player;

import com.lanrivel.vrlib.EvoVRLibrary;

final class NotSupportListener implements EvoVRLibrary.INotSupportCallback {
    final EvoVrVideoView videoView;

    NotSupportListener(EvoVrVideoView videoView) {
        this.videoView = videoView;
    }

    @Override
    public void onNotSupport(int code) {
        if (code == 1) {
            return;
        }
        new StringBuilder("onNotSupport:").append(String.valueOf(code));
    }
}
