/*
 * Test screen that plays one fixed HLS stream in an EvoVrVideoView taken from the layout.
 * onCreateContent attaches logging listeners for the prepared, completion and error events. It
 * then sets the VR mode, initialises the view, sets the source and calls prepare.
 */
package com.melsadex.join.homed.mobile.vrplayer;

import android.os.Bundle;

import butterknife.BindView;

import com.lanrivel.vrlib.player.EvoVrVideoView;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.base.AbsBaseActivity;
import com.melsadex.join.homed.mobile.dispatch.Logger;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class TestVRPlayerActivity extends AbsBaseActivity {
    @BindView(R.id.evo_vr_video_view)
    EvoVrVideoView mViewView;
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_vr_test;
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);
        // Listeners are attached before prepare() so they are already in place when the player
        // reports its state.
        mViewView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {
                Logger.log("onPrepared");
            }
        });
        mViewView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer iMediaPlayer) {
                Logger.log("onCompletion");
            }
        });
        mViewView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                Logger.log("onError:" + what + "_" + extra);
                // Returning false reports the error as not handled by this listener; it only logs
                // the what and extra codes.
                return false;
            }
        });
        // 101, 1 and 201 are among the display, interactive and projection codes that
        // VrPlayerController switches between.
        mViewView.setVRMode(101,
                1,
                201,
                false);
        mViewView.init();

        mViewView.setVideoStatus(0);


        mViewView.setDataSource(
                "http://vmcdn.chengzivr.com/vi0/ftp/chengzivr/mgc_transfiles/2018/3/23/1524480446321/1080P_2D/CLCBLACKDRESS_1080P_2D/01.m3u8?owner=277&vid=0e1x6NGKV0OFK163FS8xT&duration=&quality=&title=&para1=yyy&para2=xxx&k=ACCESS_KEY_PLACEHOLDER&t=1531015844"
        );

        mViewView.prepare();
    }

}
