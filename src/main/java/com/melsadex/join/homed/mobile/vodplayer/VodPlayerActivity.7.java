package com.melsadex.join.homed.mobile.vodplayer;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.melsadex.android.util.DisplayHelper;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.util.NetworkUtils;
import com.melsadex.join.homed.data.PrefsManager;
import com.melsadex.join.homed.entity.AdListResp;
import com.melsadex.join.homed.entity.EventDetail;
import com.melsadex.join.homed.entity.SeriesInfoListObject;
import com.melsadex.join.homed.entity.VideoDetail;
import com.melsadex.join.homed.mobile.BaseActivity;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.VodItem;
import com.melsadex.join.homed.mobile.control.CastController;
import com.melsadex.join.homed.mobile.dispatch.Logger;
import com.melsadex.join.homed.mobile.vodplayer.adapter.SeriesAdapter;
import com.melsadex.join.homed.mobile.widget.AdImageSwitcher;
import com.melsadex.join.homed.mobile.widget.AdMediaController;
import com.melsadex.join.homed.mobile.widget.PageStateLayout;
import com.melsadex.join.homed.mobile.widget.VodMediaController;
import com.melsadex.join.homed.mobile.widget.VodInfoPanel;
import com.melsadex.join.mediaplayer.MediaPlayerHandle;
import com.melsadex.join.mediaplayer.VideoSurface;
import java.util.List;

/**
 * Plays a VOD program or series episode, with pre-, mid- and post-roll ads, trial viewing,
 * fullscreen switching and optional casting.
 */
public class VodPlayerActivity extends BaseActivity {

    /*
     * 播放状态描述 movie:正片 ad_before 广告前插 ad_middle:广告中插 ad_after 广告后插 free 未播放任何内容，即空闲
     */
    private enum STATE {
        movie, ad_before, ad_middle, ad_after, free
    }

    /**
     * mode starts at 1, the value of SCREEN_ORIENTATION_PORTRAIT. Later it holds the orientation
     * requested for fullscreen.
     */
    private int mode = 1;
    private String programId;
    private String seriesId;

    private int playType = 2;
    private String adRequestParam;
    private long actionCode = -1;

    View.OnClickListener downloadClickListener;
    View.OnClickListener commentClickListener;

    TextView titleView;
    ViewPager episodePager;

    SeriesAdapter seriesAdapter;

    VideoSurface videoSurface;
    View controlView;
    VodMediaController mediaController;
    ListView listView;

    PageStateLayout pageStateLayout;
    View errorView;
    private boolean isCasting = false;
    View contentView;
    View contentView2;
    View emptyView;
    TextView tryWatchNotice;
    //广告
    AdMediaController adMediaController;
    AdListResp adList;

    private boolean adPlaying2=false;
    public boolean adVisible;

    // 节目信息
    VodInfoPanel infoPanel;
    SeriesInfoListObject seriesInfo;
    // 视频信息
    VideoDetail videoDetail;
    EventDetail eventDetail;

    boolean adPlaying;

    private STATE playState = STATE.free;

    private long offTime;
    private long endTime;
    private List<PopupWindow> popupWindows;
    private boolean hintPending;
    View contentView3,adPausePictureView;//暂停图片广告
    AdImageSwitcher adImageSwitcher;
    ImageView adAngleView;
    private Handler handler;
    Handler handler2;
    ImageView adCloseView;
    int adCounter;
    private int adIndex;
    View errorLayout;
    List<VodItem> adItems;
    private long lastPosition;

    private void readIntentExtras() {
        Intent intent = getIntent();
        programId = intent.getStringExtra("EXTRA_PROGRAM_ID");
        seriesId = intent.getStringExtra("EXTRA_SERIES_ID");
        playType = intent.getIntExtra("EXTRA_PROGRAM_TYPE", 2);
        offTime = getIntent().getLongExtra("EXTRA_OFF_TIME", 0);
        // endTime starts equal to offTime, so the first prepare seeks to the offset passed in the
        // intent. An absent extra gives 0, meaning no seek.
        endTime=offTime;
        adRequestParam = intent.getStringExtra("EXTRA_LABEL_PARAM");
        actionCode = intent.getLongExtra("EXTRA_ACTION_PARAM", -1);
    }

    private void initViews() {
        contentView3 = findViewById(R.id.player_wrap);
        videoSurface = (VideoSurface) findViewById(R.id.vod_player_videoSurface);
        controlView = findViewById(R.id.player_loading_view);
        mediaController = (VodMediaController) findViewById(R.id.vod_player_media_controller);
        videoSurface.setMediaController(mediaController);
        mediaController.setLoadingView(controlView);
        listView = (ListView) findViewById(R.id.vod_liveView);
        pageStateLayout = (PageStateLayout) findViewById(R.id.page_state);
        errorView = findViewById(R.id.remind_fragment_holder);
        contentView = findViewById(R.id.img_playback_corner);
        contentView2 = findViewById(R.id.pop_view_comment);
        contentView2.setOnClickListener(commentClickListener);
        emptyView = findViewById(R.id.float_to_top);
        emptyView.setVisibility(View.INVISIBLE);

        // 试看提示标签
        tryWatchNotice = (TextView) findViewById(R.id.notice_try_watch_view);

        adMediaController = (AdMediaController) findViewById(R.id.ad_media_controller);
        adMediaController.setVisibility(View.GONE);
        errorLayout=findViewById(R.id.error_layout);

        adPausePictureView=findViewById(R.id.ad_pause_picture_view);
        adImageSwitcher= (AdImageSwitcher) findViewById(R.id.ad_pause_switcher);
        adAngleView= (ImageView) findViewById(R.id.ad_angle);
        adCloseView= (ImageView) findViewById(R.id.ad_close);

        ViewGroup.LayoutParams params = contentView3.getLayoutParams();
        // The short side of the screen is used, so the player box is sized for portrait even if
        // the activity starts rotated. 0.5625 is 9/16, so a width of 1080 gives a height of 607.
        int width = Math.min(DisplayHelper.getInstance(this).getWidth(), DisplayHelper.getInstance(this).getHeight());
        int height = (int) (width * 0.5625d);
        params.height = height;
        contentView3.setLayoutParams(params);

        updateVideoLayout();
    }

    private void setPlayerListeners() {
        videoSurface.setOnPreparedListener(new MediaPlayerHandle.OnPreparedListener() {
            @Override
            public void onPrepared(final MediaPlayerHandle mp) {
                Logger.debug("VodPlayerActivity", "onPrepared");
                playState = STATE.movie;
                videoSurface.start();
                reportEnter();
                refreshPlaybackInfo();
                Logger.info("VodPlayerActivity", String.format("offTime:%s;tempSeekTime:%s", offTime, endTime));
                // offTime and endTime hold whole seconds while the player works in milliseconds,
                // hence the ×1000. endTime wins when positive. Otherwise offTime is used, which is
                // set from the intent, the position saved before a mid-roll ad, or the free-trial
                // length.
                long position = endTime > 0 ? endTime : offTime;
                if(position>0) {
                    videoSurface.seekTo(position* 1000);
                }
                // Both offsets are cleared once used, so a later prepare of another item starts
                // from 0 unless something sets a new offset first.
                offTime=0;
                endTime=0;
                // adPlaying2 is set when the user pauses. If the stream is re-prepared while
                // paused, playback is paused again through the controller and the flag is cleared.
                if(adPlaying2){
                    mediaController.pausePlayback(false);
                    adPlaying2=false;
                }
            }

        });

        videoSurface.setOnCompletionListener(new MediaPlayerHandle.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayerHandle mp) {
                Logger.debug("VodPlayerActivity", "onCompletion");
                reportExit();
                //检测视频播放尾广告
                String adid="";
                if(adList!=null&&adList.list!=null&&adList.list.size()>0){
                    for(int i=0;i<adList.list.size();i++){
                        // An insert_time of "-1" marks a post-roll ad. Only the first such entry
                        // is played, and adIndex records its place in the list.
                        if(adList.list.get(i).insert_time.equals("-1")){
                            adid=adList.list.get(i).adid;
                            adIndex=i;//记录位次
                            break;
                        }
                    }
                }
                // With no post-roll ad, the next episode starts at once. Otherwise it waits for
                // the ad path.
                if(TextUtils.isEmpty(adid)){
                    playNextEpisode();
                }else {
                    refreshTitle();
                    loadAd(STATE.ad_after,adid);
                }
            }
        });

        videoSurface.setOnErrorListener(new MediaPlayerHandle.OnErrorListener() {
            // Every branch returns true, so the player never handles the error itself. A 404
            // pauses with a toast. A 401 rewinds to 0 and shows remind fragment 3. Extra 0 with no
            // network shows fragment 4. Extra 0 with a network falls through to a plain pause.
            @Override
            public boolean onError(MediaPlayerHandle mp, int what, int extra) {
                Logger.error("VodPlayerActivity", "onError what:" + what + " extra:" + extra);
                reportExit();
                postUserAction(9);
                if (extra == 404) {
                    Logger.error("VodPlayerActivity", "error:404--资源已被删除");
                    Toast.makeText(VodPlayerActivity.this, "资源已被删除", Toast.LENGTH_SHORT).show();
                    pausePlayback();
                    return true;
                } else if (extra == 401) {
                    Logger.error("VodPlayerActivity", "error:401--鉴权失败");
                    // Both 401 branches rewind and show the same fragment. Only a non-paid,
                    // unpurchased title also sets offTime to the free-trial length, so the next
                    // prepare seeks to the end of the trial.
                    if (!isPaidType()&&videoDetail.getIs_purchased()==0) {
                        if (videoSurface != null) {
                            videoSurface.seekTo(0);
                        }
                        showRemindFragment(3);
                        offTime = videoDetail.getFree_trial_time();
                        return true;
                    } else {
                        if (videoSurface != null) {
                            videoSurface.seekTo(0);
                        }
                        showRemindFragment(3);
                        return true;
                    }
                } else if (extra == 0) {
                    // 这边需要提示用户
                    if (NetworkUtils.getNetworkType(VodPlayerActivity.this) == 0) {
                        showRemindFragment(4);
                        return true;
                    }
                } else if (what == 5225 && extra == 2105) {
                    Logger.error("连不上服务器");
                    return true;
                }
                pausePlayback();
                return true;
            }
        });
    }

    private void setControllerListeners() {
        errorLayout.findViewById(R.id.back).
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                     onBackPressed();
                    }
                });
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listView.smoothScrollToPosition(0);
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The back-to-top button shows only once more than three rows are scrolled past.
                if (firstVisibleItem > 3)
                    emptyView.setVisibility(View.VISIBLE);
                else
                    emptyView.setVisibility(View.INVISIBLE);
            }
        });

        mediaController.setMediaControllerEventListener(new VodMediaController.MediaControllerEventListener() {
            @Override
            public void onPlayClick() {
                adPlaying2=false;
                postUserAction(28, null, 0);
                // While casting, play, pause, seek and volume changes are mirrored to the cast
                // controller, each with its own command code.
                if (isCasting) {
                    CastController.getInstance(VodPlayerActivity.this).sendTimeAndVolume(10108, -1, -1);
                }
            }

            @Override
            public void onEpisodeClick() {
                mediaController.hide();
                showDialogByType(2);
            }

            @Override
            public void onPauseToggle(boolean isPause) {
                // Only the pause transition is handled here. Resuming goes through onPlayClick,
                // which clears adPlaying2.
                if(!isPause)
                    return;
                adPlaying2=true;
                postUserAction(18, null, 6);
                if (isCasting) {
                    CastController.getInstance(VodPlayerActivity.this).sendTimeAndVolume(10107, -1, -1);
                }
            }

            @Override
            public void onFavoriteClick() {
                toggleFavorite();
            }

            @Override
            public void onNextClick(boolean isAuto) {
                adPlaying2=false;
                playNextEpisode();
            }

            @Override
            public void onPushClick() {
                togglePush();
            }

            @Override
            public void onBuyClick() {
                Logger.info("ca info:"+AppConfig.caInfo);
                // Purchasing requires AppConfig.caInfo to be non-empty. Otherwise only a toast is
                // shown.
                if (TextUtils.isEmpty(AppConfig.caInfo)){
                    showToast("请先绑定智能卡再订购");
                }else {
                    startPurchase();
                }
            }

            @Override
            public void onPlaybackStateChanged(boolean isPlaying) {
                Logger.info("VodPlayerActivity","显示暂停广告:"+isPlaying);
                if(isPlaying){
                    adPausePictureView.setVisibility(View.VISIBLE);
                }else {
                    adPausePictureView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onOrientationChanged(boolean isFullScreen, int requestedOrientation) {
                if (isFullScreen) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    setRequestedOrientation(requestedOrientation);
                    ViewGroup.LayoutParams params = contentView3.getLayoutParams();
                    params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    contentView3.setLayoutParams(params);
                    mode = requestedOrientation;
                    updateVideoLayout();
                    adMediaController.setFullScreen();
                    boolean showFull = PrefsManager.getPrefs(VodPlayerActivity.this, AppConfig.prefsName).getBoolean("show_full_screen", true);
                    if (showFull) {
                        // When the show_full_screen preference is on (default true), message 2 is
                        // sent after 1.5 s. Leaving fullscreen removes it while hintPending is
                        // set.
                        handler2.sendEmptyMessageDelayed(2, 1500);
                    }
                    // Open popups are dismissed on entering fullscreen.
                    if (popupWindows != null && popupWindows.size() > 0) {
                        for (PopupWindow popupWindow : popupWindows) {
                            if (popupWindow != null) {
                                popupWindow.dismiss();
                            }
                        }
                    }
                } else {
                    if (hintPending)
                        handler2.removeMessages(2);
                    // The dialog tagged "9" is dismissed when leaving fullscreen, and hintPending
                    // is cleared only if that dialog existed.
                    DialogFragment dialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag("9");
                    if (dialog != null) {
                        dialog.dismiss();
                        hintPending = false;
                    }
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    ViewGroup.LayoutParams params = contentView3.getLayoutParams();
                    int width = Math.min(DisplayHelper.getInstance(VodPlayerActivity.this).getWidth(), DisplayHelper.getInstance(VodPlayerActivity.this).getHeight());
                    params.height = getResources().getDimensionPixelSize(R.dimen.frag_sub_program_list_video_height);
                    params.height = (int) (width * 0.5625d);
                    contentView3.setLayoutParams(params);
                    mode = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    updateVideoLayout();
                    adMediaController.exitFullScreen();
                    // The pause-picture ad is hidden whenever the player leaves fullscreen.
                    if (adPausePictureView.getVisibility() == View.VISIBLE) {
                        adPausePictureView.setVisibility(View.GONE);
                    }
                    // Every visible DialogFragment is dismissed on returning to portrait.
                    if (getSupportFragmentManager().getFragments() != null) {
                        int size = getSupportFragmentManager().getFragments().size();
                        for (int count = 0; count < size; count++) {
                            Fragment fragment = getSupportFragmentManager().getFragments().get(count);
                            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).isVisible()) {
                                ((DialogFragment) fragment).dismiss();
                                Logger.info("VodPlayerActivity", "count:"+count+"   tag:"+((DialogFragment)fragment).getTag());
                            }
                        }
                    }
                }
            }

            @Override
            public void onSeekDirection(boolean forward) {
                postUserAction(forward ? 15 : 16, null, forward ? 3 : 4);
                if (isCasting)
                    CastController.getInstance(VodPlayerActivity.this).sendTimeAndVolume(10106,videoSurface.getCurrentPosition()/1000, 0);

            }

            @Override
            public void onAdStart(final String adid) {
                // The movie position is saved in seconds before stopping, so onPrepared can seek
                // back to it when the movie is restarted after the mid-roll ad.
                offTime = videoSurface.getCurrentPosition() / 1000;

                Logger.info("VodPlayerActivity", "onPlayAd offTime:" + offTime);
                videoSurface.stop();
                // The ad index is taken from the first list entry whose adid matches. It is
                // unchanged if none matches.
                for (int i = 0; i < adList.list.size(); i++) {
                    if (adList.list.get(i).adid.equals(adid)) {
                        adIndex = i;//记录位次
                        break;
                    }
                }
                loadAd(STATE.ad_middle, adid);
            }

            @Override
            public void onShareClick() {
                mediaController.hide();
                showDialogByType(4);
            }

            @Override
            public void onDownloadClick() {
                mediaController.hide();
                showDialogByType(6);
            }

            @Override
            public void onSetClick() {
                mediaController.hide();
                showDialogByType(7);
            }

            @Override
            public void onRateClick() {
                showSwitchRateDialog(mediaController.getSwitchRateButton());
            }

            @Override
            public void onVolumeChanged(int volume) {
                Logger.info("VodPlayerActivity", "onVolumeChange:" + volume);
                if (isCasting)
                    CastController.getInstance(VodPlayerActivity.this).sendTimeAndVolume(10109, -1, volume);
            }

            @Override
            public void onTryWatchEnd() {
                Logger.info("VodPlayerActivity", "onTryWatchEnd");
                tryWatchNotice.setVisibility(View.GONE);
                if (videoSurface != null) {
                    videoSurface.stop();
                }
                showRemindFragment(3);
                // After a trial ends, offTime is set to the trial length so a later prepare
                // resumes where the trial stopped.
                if(videoDetail!=null){
                    offTime=videoDetail.getFree_trial_time();
                }
            }

        });

        ImageView mTimeDisplay = (ImageView) findViewById(R.id.vod_player_img_frame);
        TextView mCurrentTime = (TextView) findViewById(R.id.vod_player_tv_mark_info);
        // The info panel receives "1" for paid play types and "0" otherwise.
        infoPanel = new VodInfoPanel(mTimeDisplay, mCurrentTime, null, isPaidType()?"1":"0");
        mediaController.setSeekControlListener(infoPanel);


        adMediaController.setOnAdEventCallback(new AdMediaController.AdEventCallback() {
            @Override
            public void onAdStop() {
                // Stopping an ad cancels the pending messages 0 and 2 so no ad timer fires
                // afterwards.
                handler.removeMessages(0);
                handler.removeMessages(2);

            }

            @Override
            public void onAdAdvance() {
                advancePlayback();
            }

            @Override
            public void onAdSilentChange(boolean changeToSilent) {
                if(changeToSilent){
                    mediaController.setSilentMode();
                }else {
                    mediaController.restoreVolume();
                }

            }

            @Override
            public void onAdPause() {
            }

            @Override
            public void onAdExit() {
                onBackPressed();
            }

            @Override
            public void onAdTick() {
            }

            @Override
            public void onAdFullscreenToggle() {
                // In portrait the ad's fullscreen button toggles fullscreen. In any other mode it
                // switches to landscape.
                if(mode==ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                    mediaController.toggleFullscreen();
                else
                    mediaController.switchToLandscape();
            }

            @Override
            public void onAdResume() {
                // lastPosition is in seconds and is applied to the ad player only once, then
                // cleared. The ad tick message 0 is then restarted after one second.
                if(lastPosition!=0)
                    adMediaController.getPlayer().seekTo(lastPosition*1000);
                lastPosition=0;//清零
                handler.sendEmptyMessageDelayed(0, 1000);
            }
        });

    }

    private void updateVideoLayout() {
        int screenWidth = DisplayHelper.getInstance(this).getWidth();
        int screenHeight = DisplayHelper.getInstance(this).getHeight();
        int miniWidth = Math.min(screenWidth, screenHeight);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) videoSurface.getLayoutParams();
        // Outside portrait, a 16:9 frame is fitted inside the screen. On a 1080×2340 screen,
        // 1080/0.5625 = 1920 fits in 2340, giving 1920×1080. On a 1200×1920 screen, 1200/0.5625 =
        // 2133 exceeds 1920, so the width is 1920 and the height is 1080.
        if (mode != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            // "height" here holds the width a 16:9 frame needs at the full short-side height.
            int height = (int) (miniWidth / 0.5625d);
            int width = Math.max(screenWidth, screenHeight);
            if (height <= width) {
                params.width = height;
                params.height = miniWidth;
            } else {
                params.width = width;
                params.height = (int) (params.width * 0.5625d);
            }
        } else {
            params.width = miniWidth;
            params.height = (int) (params.width * 0.5625d);
        }
        videoSurface.setLayoutParams(params);

        FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) adMediaController.getPlayer().getLayoutParams();
        // The ad player gets landscape sizing only when mode is exactly
        // SCREEN_ORIENTATION_LANDSCAPE. Any other requested orientation keeps the portrait size,
        // whereas the video surface above uses any non-portrait mode.
        if (mode ==ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            int height = (int) (miniWidth / 0.5625d);
            int width = Math.max(screenWidth, screenHeight);
            if (height <= width) {
                params2.width = height;
                params2.height = miniWidth;
            } else {
                params2.width = width;
                params2.height = (int) (params2.width * 0.5625d);
            }
        } else {
            params2.width = miniWidth;
            params2.height = (int) (params2.width * 0.5625d);
        }
        adMediaController.getPlayer().setLayoutParams(params2);
    }



    private boolean isPaidType() {
        // Play types 4 and 99 count as paid, and they change the 401 handling and the info panel
        // flag.
        return playType == 4 || playType == 99;
    }

    private void reloadPlayback() {
        pageStateLayout.showLoading();
        adMediaController.reset();
        if (handler != null) {
            // All pending handler messages are dropped before reloading, so timers from the
            // previous item cannot act on the new one.
            handler.removeCallbacksAndMessages(null);
        }
        if (!TextUtils.isEmpty(seriesId))
            requestSeriesInfo();
        else
            requestVideoInfo();
        // The ad list is requested alongside the series or video info. Both paths run after the
        // page is put into its loading state.
        loadAdList();
    }


}
