/*
 * Links rendering to playback: when the VR library reports that its surface is ready, the video
 * view's media player gets that surface as its output.
 */
package com.lanrivel.vrlib.player;

import android.view.Surface;

import com.lanrivel.vrlib.EvoVRLibrary;

final class SurfaceReadyListener implements EvoVRLibrary.IOnSurfaceReadyCallback {
    final EvoVrVideoView videoView;

    SurfaceReadyListener(EvoVrVideoView videoView) {
        this.videoView = videoView;
    }

    @Override
    public void onSurfaceReady(Surface surface) {
        // mediaPlayer must already exist when this callback fires, or a NullPointerException
        // follows.
        videoView.mediaPlayer.setSurface(surface);
    }
}
