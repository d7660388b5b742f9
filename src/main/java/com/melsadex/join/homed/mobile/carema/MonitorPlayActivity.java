/*
 * A full-screen player for one monitor channel. initData finds the views, sets the player
 * listeners and calls requestMonitorInfo, which shows a loading fragment, asks the server for the
 * channel's play info and builds a live stream address from it. When the player is ready it starts
 * playing, and buffering events update the buffering overlay and finally hide the loading
 * fragment. Error code 2222 fetches the info again and restarts, while other errors, failed
 * requests and completion show a message and close the screen.
 */
package com.melsadex.join.homed.mobile.carema;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.entity.MonitorInfo;
import com.melsadex.join.homed.data.ApiClient;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.dispatch.Logger;
import com.melsadex.join.homed.mobile.base.AbsBaseActivity;
import cn.melsadex.business.common.annualmeeting.PlayLoadingFragment;
import com.melsadex.join.mediaplayer.VideoSurface;
import com.melsadex.join.mediaplayer.MediaPlayerHandle;
import com.melsadex.join.mediaplayer.MediaControllerCallback;
import com.melsadex.join.mediaplayer.MediaPlayerControl;
import com.melsadex.join.protocol.a7.ServiceHelper;

import java.util.List;

/**
 * 监控播放界面
 */
public class MonitorPlayActivity extends AbsBaseActivity {
    /**
     * Filled by findViewById in initData, not by ButterKnife.
     */
    VideoSurface videoView;
    ImageView backButton;
    View fragmentHolder;
    private View bufferingView;
    private TextView progressText;
    /**
     * channelId comes from the "channelid" intent extra and is sent both in the info request and
     * as the programid query value.
     */
    String channelId;
    String channelName;

    /**
     * Counts buffering-end events since the last time the loading fragment was hidden.
     */
    private int bufferCount = 0;
    MediaPlayerHandle.OnPreparedListener onPreparedListener = new MediaPlayerHandle.OnPreparedListener() {
        @SuppressLint("ShowToast") @Override public void onPrepared(MediaPlayerHandle mp) {
            // Playback starts as soon as the player reports it is prepared.
            videoView.start();
        }
    };
    MediaPlayerHandle.OnErrorListener onErrorListener = new MediaPlayerHandle.OnErrorListener() {
        @Override public boolean onError(MediaPlayerHandle mp, int what, int extra) {

            String errorInfo;
            // Any extra value other than 404, 401 and 2222 gets a generic message with its number,
            // for example extra 500 shows "播放异常：500" and then closes the screen.
            if (extra == 404) {
                errorInfo = "播放异常【404】";
            } else if (extra == 401) {
                errorInfo = "播放异常【401】";
            } else if (extra == 2222) {
                // Refetches the play info and sets a new stream address instead of closing;
                // returning true marks the error as handled.
                requestMonitorInfo();
                return true;
            } else {
                errorInfo = "播放异常：" + extra;
            }
            Toast.makeText(MonitorPlayActivity.this, errorInfo, Toast.LENGTH_SHORT).show();
            videoView.stopPlayback();
            finish();
            return true;
        }
    };

    MediaPlayerHandle.OnCompletionListener onCompletionListener = new MediaPlayerHandle.OnCompletionListener() {
        @Override public void onCompletion(MediaPlayerHandle mp) {
            Toast.makeText(MonitorPlayActivity.this, "播放完成", Toast.LENGTH_SHORT).show();
            finish();
        }
    };

    private void setupVideoListeners() {
        videoView.setOnPreparedListener(onPreparedListener);
        videoView.setOnErrorListener(onErrorListener);
        videoView.setOnCompletionListener(onCompletionListener);
        // Only onInfo does any work in this controller; the other callbacks are empty and
        // isShowing always reports false.
        videoView.setMediaController(new MediaControllerCallback() {

            @Override public void onInfo(int what, int extra) {
                Logger.debug("MonitorPlayActivity", "onInfo what=" + what + ", extra=" + extra);
                switch (what) {
                    case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                        if (bufferingView != null) {
                            if (bufferingView.getVisibility() != View.VISIBLE) {
                                bufferingView.setVisibility(View.VISIBLE);
                            }
                            if (progressText != null) {
                                // The extra value of the buffering-start event is shown as the
                                // loaded percentage.
                                progressText.setText("已加载" + extra + "%");
                            }
                        }
                        break;
                    case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                        if (bufferingView != null) {
                            bufferingView.setVisibility(View.GONE);
                        }
                        // the loading fragment is hidden after the second buffering end
                        if (++bufferCount >= 2) {
                            hideLoadingFragment();
                            bufferCount = 0;
                        }
                        break;
                }
            }


            @Override public void setEnabled(boolean enabled) {
            }

            @Override public void onBufferingUpdate(int percent) {
            }

            @Override public void show(int timeout) {
            }

            @Override public void setMediaPlayer(MediaPlayerControl player) {

            }

            @Override public void show() {

            }

            @Override public boolean isShowing() {
                return false;
            }

            @Override public void hide() {

            }
        });
    }

    private void showLoadingFragment() {
        MonitorPlayActivity context = this;
        Fragment f = context.getSupportFragmentManager().findFragmentById(R.id.remind_fragmentholder);
        // Pops the whole back stack first so the holder contains only the loading fragment.
        context.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fragmentHolder.setVisibility(View.VISIBLE);
        // Reuses a loading fragment that is already in the holder, otherwise creates one.
        PlayLoadingFragment control = f instanceof PlayLoadingFragment ? (PlayLoadingFragment) f : new PlayLoadingFragment();
        context.getSupportFragmentManager().beginTransaction().replace(R.id.remind_fragmentholder, control).commit();
    }

    private void hideLoadingFragment() {
        MonitorPlayActivity context = this;
        Fragment f = context.getSupportFragmentManager().findFragmentById(R.id.remind_fragmentholder);
        // Does nothing unless the holder shows a loading fragment and is visible, so repeated
        // calls are harmless.
        if (f instanceof PlayLoadingFragment) {
            if (fragmentHolder.getVisibility() == View.VISIBLE) {
                context.getSupportFragmentManager().beginTransaction().remove(f).commit();
                // INVISIBLE keeps the holder's space in the layout.
                fragmentHolder.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Used both for the first load and for the 2222 error, so each retry shows the loading
     * fragment again.
     */
    private void requestMonitorInfo() {

        showLoadingFragment();
        ApiClient.getInstance().getMonitorInfo(channelId, MonitorInfo.class, new ServiceHelper.ResponseHandler<MonitorInfo>() {
            @Override public void onResponse(boolean succeed, MonitorInfo result) {
                // A null result, a nonzero ret or an empty first demand address all end in the
                // same failure message and close the screen.
                if (result == null) {
                    Toast.makeText(MonitorPlayActivity.this, "获取信息失败", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }

                if (result.ret != 0) { // 请求不成功
                    Logger.error("MonitorPlayActivity", "getMonitorInfo ret is not equal 0");
                    Toast.makeText(MonitorPlayActivity.this, "获取信息失败", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                if (TextUtils.isEmpty(result.getDemandUrlByPosition(0))) {
                    Logger.error("MonitorPlayActivity", "getMonitorInfo demand url is null");
                    Toast.makeText(MonitorPlayActivity.this, "获取信息失败", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                channelName = result.chnl_name;
                String demandUrl = result.getDemandUrlByPosition(0);
                String playToken = result.play_token;
                List<String> rates = result.rate_list;
                Logger.debug("MonitorPlayActivity", "demandUrl:" + demandUrl);

                // Query values are appended to the first demand address in a fixed order, ending
                // with rate only when the rate list has at least one entry, and then only its
                // first value.
                Uri.Builder builder = Uri.parse(demandUrl).buildUpon();
                builder.appendQueryParameter("playtype", "live");
                builder.appendQueryParameter("protocol", "http");
                builder.appendQueryParameter("accesstoken", AppConfig.accessToken);
                builder.appendQueryParameter("programid", channelId);
                builder.appendQueryParameter("playtoken", playToken);
                builder.appendQueryParameter("verifycode", AppConfig.verifyCode + "");
                if (rates != null && rates.size() > 0) {
                    builder.appendQueryParameter("rate", rates.get(0));
                }
                String url = builder.build().toString();

                // Stops any stream that is still playing before the new address is set, which
                // matters on the 2222 retry path.
                if (videoView != null) {
                    videoView.stopPlayback();
                }
                // Setting the address starts preparing the stream; onPrepared then starts
                // playback.
                videoView.setVideoURI(Uri.parse(url));
            }
        });

    }

    @Override protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // The views must be found before setupVideoListeners and requestMonitorInfo use them.
        videoView = (VideoSurface) findViewById(R.id.videoview_video);
        backButton = (ImageView) findViewById(R.id.videoview_video_back);
        bufferingView = findViewById(R.id.videoview_movie_buffering);
        progressText = (TextView) findViewById(R.id.progress_text);
        fragmentHolder = findViewById(R.id.remind_fragmentholder);

        setupVideoListeners();
        requestMonitorInfo();
    }

    @Override protected int getLayoutId() {
        return R.layout.activity_monitor_play;
    }

    @Override protected void parseIntent() {
        super.parseIntent();
        // getStringExtra returns null when the extra is absent, and that null is then sent in the
        // request.
        channelId = getIntent().getStringExtra("channelid");
    }

    @Override protected void initListeners() {
        super.initListeners();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override protected void setFullScreen() {
        super.setFullScreen();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override protected void onResume() {
        super.onResume();
        // A user id of zero or less means no signed-in user, so the screen is left on every
        // resume.
        if (AppConfig.userId <= 0) {
            onBackPressed();
        }
    }
}
