package com.melsadex.join.homed.mobile.widget;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.entity.AdListResp;
import com.melsadex.join.homed.entity.MarkInfo;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.dispatch.Logger;
import com.melsadex.join.mediaplayer.MediaControllerCallback;
import com.melsadex.join.mediaplayer.MediaPlayerControl;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

public class VodMediaController extends FrameLayout implements MediaControllerCallback {

    private static final String TAG = "VodMediaController";

    // orientation modes: landscape is the fullscreen player, portrait the small one
    private static final int ORIENTATION_LANDSCAPE = 1;
    private static final int ORIENTATION_PORTRAIT = 2;

    private static final int FADE_OUT = 1;
    private static final int SHOW_PROGRESS = 2;
    private static final int STOP_JUMP_STARTEND = 3;

    // touch gesture modes
    private static final int MODE_NULL = 0;
    private static final int MODE_SEEK = 1;
    private static final int MODE_BRIGHTNESS = 2;
    private static final int MODE_VOLUME = 3;

    private int orientationMode = ORIENTATION_PORTRAIT;

    private boolean showing = false;
    private boolean locked = false;
    private boolean dragging = false;

    private AudioManager audioManager = null;
    private int maxVolume;
    private int savedVolume = -1;
    private float savedBrightness = -1f;

    public boolean tryWatch = false;
    private int tryWatchDuration = 60;

    private long tryWatchStartTime = 0;
    public List<AdListResp.AdItem> adList = null;

    private MarkInfo markInfo = null;

    private long startTime = 0;// 视频开始时间
    private boolean jumpStart = false;
    boolean adSkipped = false;
    public boolean restartPending = false;

    MediaPlayerControl mediaPlayer;
    private MediaControllerEventListener eventListener;
    private SeekControlListener seekControlListener;

    private float touchDownX;
    private float touchDownY;
    private int touchSlop;

    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            long pos;
            switch (msg.what) {
                case FADE_OUT:
                    Logger.debug(TAG, "mHandler FADE_OUT");
                    hide();
                    break;
                case SHOW_PROGRESS:

                    updateProgress();
                    Logger.debug(TAG, "mHandler SHOW_PROGRESS");
                    if (!dragging && (showing || orientationMode == ORIENTATION_PORTRAIT) &&
                            mediaPlayer != null && mediaPlayer.isPlaying()) {
                        msg = obtainMessage(SHOW_PROGRESS);
                        sendMessageDelayed(msg, 1000);
                    }
                    break;
                case STOP_JUMP_STARTEND:
                    if (mediaPlayer == null) {
                        return;
                    }
                    if (adList != null && adList.size() >= 0) {
                        for (int i = 0; i < adList.size(); i++) {
                            if (Integer.parseInt(adList.get(i).insert_time) * 1000 < getCurrentPosition()) {
                                if (!adSkipped) {
                                    adList.remove(i);
                                    i--;
                                }
                            }
                        }
                    }

                    if (!((jumpStart && markInfo != null && markInfo.getMark_list().size() > 0) ||
                            tryWatch) && (adList == null || adList.size() <= 0)) {
                        return;
                    }

                    if (!dragging && mediaPlayer.isPlaying()) {
                        msg = obtainMessage(STOP_JUMP_STARTEND);
                        sendMessageDelayed(msg, 1000);
                    }

                    if (jumpStart && markInfo != null && markInfo.getMark_list().size() > 0) {
                        pos = getCurrentPosition() / 1000 + startTime;
                        if (jumpStart && !markInfo.getMark_list().get(0).getEnd_time().equals("-1")
                                && pos >= Long.parseLong(markInfo.getMark_list().get(0).getEnd_time())) {
                            Toast.makeText(getContext(), "正在为您跳过片尾...", Toast.LENGTH_SHORT).show();
                            messageHandler.removeMessages(STOP_JUMP_STARTEND);
                            eventListener.onPlayNext(true);
                        }
                    }

                    if (tryWatch) {
                        if (getCurrentPosition() >= tryWatchDuration * 1000) {
                            eventListener.onTryWatchEnd();
                        }
                    }

                    if (adList != null
                            && adList.size() > 0
                            && (Integer.parseInt(adList.get(0).insert_time) * 1000 <= getCurrentPosition())) {

                        Logger.info(TAG, "currentTime:" + getCurrentPosition() + "   mVideoAdList.insertTime:" + adList.get(0).insert_time);
                        pausePlayback(false);
                        eventListener.onPlayAd(adList.get(0).adid);
                        adList.remove(0);
                    }

                    break;
            }
        }
    };

    private View.OnClickListener backClickListener = view -> {
        if (orientationMode == ORIENTATION_LANDSCAPE) {
            exitFullscreen();
            return;
        } else {
            ((Activity) getContext()).onBackPressed();
        }
    };

    private View.OnClickListener nextClickListener = view -> eventListener.onPlayNext(false);

    private View.OnClickListener pauseClickListener = view -> {
        togglePlayPause(true);
        show(3000);
    };

    private View.OnClickListener lockClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (locked) {
                Logger.debugMessage("mLockListener,locking==true");
                locked = false;
                screenLockIcon.setImageResource(R.drawable.ic_player_unlock);

                showControls();
            } else {
                Logger.debugMessage("mLockListener,locking==false");
                locked = true;
                screenLockIcon.setImageResource(R.drawable.ic_player_lock);

                hide();
                return;
            }
        }
    };

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            if (!fromuser) {
                return;
            }
            long newposition = getDuration() * progress / 10000L;
            updateTimeText(newposition);

            if (orientationMode == ORIENTATION_PORTRAIT) {
                return;
            }
            int width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
            int leftbounds = width * bar.getProgress() / bar.getMax() + bar.getPaddingLeft();
            int[] xy = new int[2];
            bar.getLocationInWindow(xy);

            if (seekControlListener != null) {
                seekControlListener.onSeekPreview(xy[0] + leftbounds, newposition);
            }
        }

        public void onStartTrackingTouch(SeekBar bar) {
            show(3600000);
            dragging = true;
            if (orientationMode == ORIENTATION_LANDSCAPE) {
                messageHandler.removeMessages(SHOW_PROGRESS);
            }

            messageHandler.removeMessages(STOP_JUMP_STARTEND);
            if (seekControlListener != null && orientationMode == ORIENTATION_LANDSCAPE) {
                seekControlListener.onSeekStart();
            }
        }

        public void onStopTrackingTouch(SeekBar bar) {
            dragging = false;
            if (mediaPlayer == null) {
                return;
            }

            long newposition = mediaPlayer.getDuration() * bar.getProgress() / 10000;
            if (adList != null && adList.size() > 0) {
                if (newposition >= Long.parseLong(adList.get(0).insert_time) * 1000) {
                    newposition = (Long.parseLong(adList.get(0).insert_time) - 1) * 1000;
                    adSkipped = true;
                }
            }
            if (tryWatch && newposition >= tryWatchDuration * 1000) {
                newposition = tryWatchDuration * 1000;
                adSkipped = true;
            }
            show(3000);
            seekTo(newposition);
            updateProgress();
            if (seekControlListener != null && orientationMode == ORIENTATION_LANDSCAPE) {
                seekControlListener.onSeekEnd();
            }
        }
    };

    private int touchMode = MODE_NULL;

    public VodMediaController(Context ctx) {
        super(ctx);
        initView();
    }

    public VodMediaController(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        initView();
    }

    public VodMediaController(Context ctx, AttributeSet attrs, int defStyle) {
        super(ctx, attrs, defStyle);
        initView();
    }

    Formatter formatter;
    StringBuilder formatBuilder;

    private String formatTime(long milliseconds) {
        long milli = milliseconds / 1000L;

        long seconds = milli % 60L;
        long minutes = milli / 60L % 60L;
        long hours = milli / 3600L;

        formatBuilder.setLength(0);

        return formatter.format("%02d:%02d:%02d", hours, minutes, seconds).toString();
    }

    private void initView() {
        inflate(getContext(), R.layout.vod_layout_vod_media_controller, this);
        findViews();
        setListeners();
        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        float bkltV = ((Activity) getContext()).getWindow().getAttributes().screenBrightness;
        savedBrightness = bkltV;
        SharedPreferences sme = getContext().getSharedPreferences(AppConfig.SETTINGS_PREFS, Context.MODE_PRIVATE);
        jumpStart = sme.getBoolean("jumpstart", false);//获取开关状态
        Logger.debug(TAG, "passStart:" + jumpStart);

        updatePlayButton();
        setOrientation(ORIENTATION_PORTRAIT);
        messageView.setVisibility(View.GONE);
        hide();
    }

    View topBar;
    ImageView backIcon;
    TextView videoNameText;
    View fullscreenTools;
    ImageView shareIcon;
    ImageView favoriteIcon;
    TextView episodeButton;
    ImageView downloadIcon;
    ImageView setIcon;

    View topTools;
    ImageView pushPortraitIcon;
    ImageView buyIcon;

    View centerView;
    ImageView screenLockIcon;
    ImageView screenShotIcon;
    View messageView;
    ImageView messageIcon;
    TextView messageText;

    View bottomView;
    ImageView pausePortalIcon;
    ImageView nextIcon;
    TextView startTimeText;
    TextView endTimeText;
    TextView videoTimeText;

    HProgressBar seekBar;
    View pushView;
    TextView switchRateButton;
    ImageView exitFullscreenIcon;
    ImageView toFullscreenIcon;

    View loadingView;
    TextView loadingText;

    private void findViews() {
        topBar = findViewById(R.id.media_controller_top);
        backIcon = findViewById(R.id.media_controller_icon_back);
        videoNameText = findViewById(R.id.media_controller_tv_video_name);
        fullscreenTools = findViewById(R.id.media_controller_top_fullscreen_tools);
        shareIcon = findViewById(R.id.media_controller_icon_share);
        favoriteIcon = findViewById(R.id.media_controller_icon_favorite);
        episodeButton = findViewById(R.id.media_controller_tv_episode);
        downloadIcon = findViewById(R.id.media_controller_icon_download);
        setIcon = findViewById(R.id.media_controller_tv_set);

        topTools = findViewById(R.id.media_controller_top_tools);
        pushPortraitIcon = findViewById(R.id.media_controller_icon_push_portrait);
        buyIcon = findViewById(R.id.media_controller_icon_buy);
        buyIcon.setVisibility(GONE);

        centerView = findViewById(R.id.media_controller_center);
        screenLockIcon = findViewById(R.id.media_controller_icon_screen_lock);
        screenShotIcon = findViewById(R.id.media_controller_icon_screen_shot);
        messageView = findViewById(R.id.media_controller_message_view);
        messageIcon = findViewById(R.id.media_controller_icon_message);
        messageText = findViewById(R.id.media_controller_tv_message);

        bottomView = findViewById(R.id.media_controller_bottom);
        pausePortalIcon = findViewById(R.id.media_controller_icon_pause_portal_screen);
        nextIcon = findViewById(R.id.media_controller_icon_next);
        nextIcon.setTag("0");
        startTimeText = findViewById(R.id.media_controller_tv_start_time);
        endTimeText = findViewById(R.id.media_controller_tv_end_time);
        videoTimeText = findViewById(R.id.media_controller_tv_video_time);

        seekBar = findViewById(R.id.media_controller_seek_bar);
        pushView = findViewById(R.id.media_controller_icon_push);
        switchRateButton = findViewById(R.id.media_controller_tv_rate);
        exitFullscreenIcon = findViewById(R.id.media_controller_icon_exit_fullscreen);
        toFullscreenIcon = findViewById(R.id.media_controller_icon_to_fullscreen);
    }

    private void setListeners() {
        seekBar.setOnSeekBarChangeListener(seekBarListener);
        backIcon.setOnClickListener(backClickListener);
        nextIcon.setOnClickListener(nextClickListener);
        screenLockIcon.setOnClickListener(lockClickListener);
        pausePortalIcon.setOnClickListener(pauseClickListener);

        exitFullscreenIcon.setOnClickListener(v -> exitFullscreen());

        toFullscreenIcon.setOnClickListener(v -> enterFullscreen());
        episodeButton.setOnClickListener(v -> {
            if (eventListener != null) {
                eventListener.onEpisodeClick();
            }
        });
        favoriteIcon.setOnClickListener(v -> {
            if (eventListener != null) {
                eventListener.onFavoriteClick();
            }
        });
        pushView.setOnClickListener(v -> {
            if (eventListener != null) {
                eventListener.onPushClick();
            }
        });
        pushPortraitIcon.setOnClickListener(v -> {
            if (eventListener != null) {
                eventListener.onPushClick();
            }
        });
        switchRateButton.setOnClickListener(v -> {
            if (eventListener != null) {
                eventListener.onRateClick();
            }
        });
        setIcon.setOnClickListener(v -> {
            if (eventListener != null) {
                eventListener.onSetClick();
            }
        });
        shareIcon.setOnClickListener(v -> {
            if (eventListener != null) {
                eventListener.onShareClick();
            }
        });
        downloadIcon.setOnClickListener(v -> {
            if (eventListener != null) {
                eventListener.onDownloadClick();
            }
        });
        buyIcon.setOnClickListener(v -> {
            if (eventListener != null) {
                eventListener.onBuyClick();
            }
        });
    }

    protected void seekTo(long pos) {
        if (mediaPlayer == null) {
            return;
        }
        Logger.debug(TAG, "seekTo:" + pos);
        mediaPlayer.seekTo((int) pos);
        if (eventListener != null) {
            eventListener.onSeek(pos > mediaPlayer.getCurrentPosition());
            eventListener.onPauseStateChanged(false);
        }
    }

    protected void updateTimeText(long pos) {
        if (mediaPlayer == null) {
            return;
        }
        String curtime = formatTime((int) pos);
        String total = formatTime((int) getDuration());
        String curtimeHtml = "<font color='#FFFFFF'>" + curtime + "/" + "</font>";
        String totalHtml = "<font  color='#929292'>" + total + "</font>";
        String time = curtimeHtml + totalHtml;
        videoTimeText.setText(Html.fromHtml(time));
        videoTimeText.setGravity(Gravity.CENTER);
        startTimeText.setText(curtime);
        endTimeText.setText(total);
    }

    public void enterFullscreen() {
        switchToFullscreen(0);
    }


    private void updatePlayButton() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            pausePortalIcon.setImageResource(R.drawable.btn_player_pause);

        } else {
            pausePortalIcon.setImageResource(R.drawable.btn_player_resume);
        }
    }

    @Override
    public void hide() {
        Logger.debug(TAG, "hide()");
        screenLockIcon.setVisibility(View.GONE);
        videoNameText.setVisibility(GONE);
        if (orientationMode == ORIENTATION_PORTRAIT) {
            setVisibility(View.VISIBLE);
            topBar.setVisibility(View.VISIBLE);
            topBar.setBackgroundColor(Color.TRANSPARENT);
            centerView.setVisibility(View.INVISIBLE);
            bottomView.setVisibility(View.INVISIBLE);
            topTools.setVisibility(GONE);
        } else {
            topBar.setVisibility(View.GONE);
            centerView.setVisibility(View.GONE);
            bottomView.setVisibility(View.GONE);
        }

        if (showing) {
            try {
                messageHandler.removeMessages(SHOW_PROGRESS);

            } catch (IllegalArgumentException ex) {
                Logger.warn(TAG, "already removed");
            }
            showing = false;
        }
    }

    @Override
    public void show(int timeout) {
        Logger.debug(TAG, "show() mShowing:" + showing);
        Logger.debug(TAG, "show(),mLocking:" + locked);

        if (orientationMode == ORIENTATION_LANDSCAPE) {
            setVisibility(View.VISIBLE);
            centerView.setVisibility(View.VISIBLE);
            screenLockIcon.setVisibility(View.VISIBLE);
        }
        if (locked) {
            Message msg = messageHandler.obtainMessage(FADE_OUT);
            messageHandler.removeMessages(FADE_OUT);
            messageHandler.sendMessageDelayed(msg, timeout);
            return;
        }
        if (!showing) {
            Logger.debug(TAG, "show(),mLocking==false");
            setVisibility(View.VISIBLE);

            if (orientationMode == ORIENTATION_PORTRAIT) {
                topBar.setBackgroundResource(R.drawable.portalplayer_backgroundtop);
                bottomView.setBackgroundResource(R.drawable.portalplayer_backgroundbottom);
            } else {
                topBar.setBackgroundColor(Color.parseColor("#80000000"));
                bottomView.setBackgroundColor(Color.parseColor("#80000000"));
            }
            videoNameText.setVisibility(VISIBLE);

            topBar.setVisibility(View.VISIBLE);
            centerView.setVisibility(View.VISIBLE);
            bottomView.setVisibility(View.VISIBLE);
            videoNameText.setVisibility(View.VISIBLE);
            topTools.setVisibility(View.VISIBLE);
            showing = true;
            updateProgress();
        }
        updatePlayButton();

        messageHandler.sendEmptyMessage(SHOW_PROGRESS);
        messageHandler.sendEmptyMessage(STOP_JUMP_STARTEND);

        Message msg = messageHandler.obtainMessage(FADE_OUT);
        if (timeout != 0) {
            messageHandler.removeMessages(FADE_OUT);
            messageHandler.sendMessageDelayed(msg, timeout);
        }
    }

    @Override
    public boolean isShowing() {
        return showing;
    }

    public boolean handleBackPressed() {
        if (orientationMode == ORIENTATION_LANDSCAPE) {
            exitFullscreen();
            return true;
        }
        return false;
    }

    @Override
    public void onBufferingUpdate(int state) {

    }

    @Override
    public void onInfo(int what, int extra) {
        Logger.debug(TAG, "onInfo what=" + what + ", extra=" + extra);
        switch (what) {
            case 701: {

                if (loadingView != null) {
                    if (loadingView.getVisibility() != View.VISIBLE) {
                        loadingView.setVisibility(View.VISIBLE);
                    }

                    if (loadingText != null) {
                        loadingText.setText("已加载" + extra + "%");
                    }
                }

                break;
            }
            case 702: {
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }

                break;
            }

        }
    }

    @Override
    public void show() {
        showControls();
    }

    public void showControls() {
        show(3000);
    }

    @Override
    public void setMediaPlayer(MediaPlayerControl player) {
        mediaPlayer = player;
        updatePlayButton();
    }

    public void setMediaControllerEventListener(MediaControllerEventListener listener) {
        this.eventListener = listener;
    }

    public void showGestureOverlay(int mode) {
        if (locked) {
            return;
        }
        if (mediaPlayer == null) {
            return;
        }
        messageView.setVisibility(View.VISIBLE);

        if (mode == MODE_SEEK || mode == 4) {
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.start();
            }
            messageIcon.setImageResource(R.drawable.btn_player_fast_forward);
            messageText.setText("0%");
        }
        if (mode == MODE_BRIGHTNESS) {
            messageIcon.setImageResource(R.drawable.ic_player_brightness);
            messageText.setText("");
        }
        if (mode == MODE_VOLUME) {
            messageIcon.setImageResource(R.drawable.ic_player_volume);
            messageText.setText("");
        }
    }

    public void endGesture(int mode) {
        if (locked) {
            return;
        }

        messageView.setVisibility(View.GONE);
        if (mode == MODE_SEEK || mode == 4) {
            seekBarListener.onStopTrackingTouch(seekBar);
        }
        if (mode == MODE_BRIGHTNESS) {
            float bkltV = ((Activity) getContext()).getWindow().getAttributes().screenBrightness;
            savedBrightness = bkltV;
        }
        if (mode == MODE_VOLUME) {
            savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
    }

    public void seekRelative(float percent) {
        Logger.debug(TAG, "percent:" + percent);
        if (locked) {
            return;
        }
        long duration = getDuration();
        if (duration == 0) {
            return;
        }

        if (orientationMode == ORIENTATION_LANDSCAPE) {
            messageHandler.removeMessages(SHOW_PROGRESS);
        }

        long currentPosition = getCurrentPosition() + (long) (percent * 1000);
        Logger.debug(TAG, "currentPosition:" + currentPosition);
        if (currentPosition > getDuration()) {
            currentPosition = getDuration() - 1000;
        }
        if (currentPosition < 0) {
            currentPosition = 0;
        }
        int currentPercent = (int) (currentPosition * 10000 / getDuration());
        seekBar.setProgress(currentPercent);
        seekBarListener.onProgressChanged(seekBar, currentPercent, true);

        Logger.debug(TAG, "currentPercent:" + currentPercent);
        if (percent >= 0) {
            messageIcon.setImageResource(R.drawable.btn_player_fast_forward);
        } else {
            messageIcon.setImageResource(R.drawable.btn_player_fast_backward);
        }

        messageText.setText(formatTime(getDuration() * currentPercent / 10000) + "/" + formatTime(getDuration()));
    }

    public void setFavorite(boolean isFavorite) {
        if (isFavorite) {
            favoriteIcon.setImageResource(R.drawable.ic_home_favorite);
            favoriteIcon.setColorFilter(getResources().getColor(AppConfig.THEME_COLOR));
        } else {
            favoriteIcon.setImageResource(R.drawable.ic_common_collect_normal);
            favoriteIcon.setColorFilter(getResources().getColor(R.color.white));
        }
    }

    public void setPushEnabled(boolean enable, boolean isVertical) {
        pushView.setClickable(enable);
        pushPortraitIcon.setClickable(enable);
        if (isVertical) {
            pushPortraitIcon.setColorFilter(enable ? getResources().getColor(AppConfig.THEME_COLOR) : Color.parseColor("#666666"));
        } else {
            pushPortraitIcon.setColorFilter(enable ? Color.parseColor("#FFFFFF") : Color.parseColor("#666666"));
        }
        if (pushView instanceof ImageView) {
            if (isVertical) {
                ((ImageView) pushView).setColorFilter(enable ? getResources().getColor(AppConfig.THEME_COLOR) : Color.parseColor("#666666"));
            } else {
                ((ImageView) pushView).setColorFilter(enable ? Color.parseColor("#FFFFFF") : Color.parseColor("#666666"));
            }
        } else if (pushView instanceof TextView) {
            if (isVertical) {
                ((TextView) pushView).setTextColor(enable ? getResources().getColor(AppConfig.THEME_COLOR) : Color.parseColor("#666666"));
            } else {
                ((TextView) pushView).setTextColor(enable ? Color.parseColor("#FFFFFF") : Color.parseColor("#666666"));
            }
        }
    }

    public void setVideoName(String name) {
        if (videoNameText != null) {
            videoNameText.setText(name);
        }
    }

    public void setOrientation(int orientationMode) {
        this.orientationMode = orientationMode;
        if (orientationMode == ORIENTATION_PORTRAIT) {
            startTimeText.setVisibility(GONE);
            endTimeText.setVisibility(GONE);
            videoTimeText.setVisibility(VISIBLE);
            screenLockIcon.setVisibility(GONE);
            nextIcon.setVisibility(GONE);
            topBar.setBackgroundResource(R.drawable.portalplayer_backgroundtop);
            bottomView.setBackgroundResource(R.drawable.portalplayer_backgroundbottom);
            toFullscreenIcon.setVisibility(VISIBLE);
            exitFullscreenIcon.setVisibility(GONE);
            fullscreenTools.setVisibility(GONE);
            switchRateButton.setVisibility(GONE);
            pushView.setVisibility(GONE);
            topTools.setVisibility(VISIBLE);
            pushPortraitIcon.setVisibility(VISIBLE);

        } else {
            startTimeText.setVisibility(VISIBLE);
            endTimeText.setVisibility(VISIBLE);
            videoTimeText.setVisibility(GONE);
            if ("1".equals(nextIcon.getTag())) {
                nextIcon.setVisibility(VISIBLE);
            } else {
                nextIcon.setVisibility(GONE);
            }
            if("1".equals(episodeButton.getTag())) {
                episodeButton.setVisibility(VISIBLE);
            } else {
                episodeButton.setVisibility(GONE);
            }
            screenLockIcon.setVisibility(VISIBLE);

            topBar.setBackgroundColor(Color.parseColor("#80000000"));
            bottomView.setBackgroundColor(Color.parseColor("#80000000"));

            videoNameText.setVisibility(VISIBLE);
            fullscreenTools.setVisibility(VISIBLE);
            toFullscreenIcon.setVisibility(GONE);
            exitFullscreenIcon.setVisibility(VISIBLE);
            switchRateButton.setVisibility(VISIBLE);
            pushView.setVisibility(VISIBLE);
            topTools.setVisibility(VISIBLE);
            pushPortraitIcon.setVisibility(GONE);
        }
    }

    public ImageView getFavoriteIcon() {
        return favoriteIcon;
    }

    public TextView getEpisodeButton() {
        return episodeButton;
    }

    public TextView getSwitchRateButton() {
        return switchRateButton;
    }

    public View getBuyIcon() {
        return buyIcon;
    }

    public ImageView getNextIcon() {
        return nextIcon;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mediaPlayer == null) {
            Logger.warnMessage("onTouchEvent mPlayer is null");
            return false;
        }

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchMode = MODE_NULL;

                    touchDownX = event.getX();
                    touchDownY = event.getY();
                    if (isShowing()) {
                        hide();
                        return true;
                    } else {
                        showControls();
                        return true;
                    }
                case MotionEvent.ACTION_UP:
                    if (touchMode != MODE_NULL) {
                        int mode = touchMode;
                        int oldMode = touchMode;
                        if (touchMode == MODE_VOLUME) {
                            float percent = (float) (((event.getY() - touchDownY) * (-1.5)) / height);
                            int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                            if (eventListener != null) {
                                eventListener.onVolumeSlide((int) (percent * max));
                            }
                        }
                        endGesture(oldMode);
                    }
                    touchMode = MODE_NULL;
                    return false;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getX() - touchDownX;
                    float dy = event.getY() - touchDownY;
                    if (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
                        if (!isShowing()) {
                            Logger.infoMessage("onTouchEvent ACTION_MOVE show");
                            showControls();
                        }
                        if (touchMode == MODE_NULL) {
                            // 判断滑动的方向
                            if (Math.abs(dx) >= Math.abs(dy)) {
                                touchMode = MODE_SEEK;
                            } else {
                                if (touchDownX < width / 2) {
                                    touchMode = MODE_BRIGHTNESS;
                                } else {
                                    touchMode = MODE_VOLUME;
                                }
                            }
                            showGestureOverlay(touchMode);
                            return true;
                        } else if (this.touchMode == MODE_SEEK) {
                            seekRelative(dx / 10);
                            return true;
                        } else if (this.touchMode == MODE_BRIGHTNESS) {
                            float percent = -(dy / height);
                            adjustBrightness(percent);
                            return true;
                        } else {
                            float percent = (float) ((dy * -1.5) / height);
                            adjustVolume(percent);
                            return true;
                        }
                    }
                    return false;
                default:
                    break;
            }
        }

        return true;
    }

    public void togglePlayPause(boolean userClick) {
        if (mediaPlayer == null) {
            return;
        }

        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            if (eventListener != null) {
                eventListener.onPause(userClick);
                if (orientationMode == ORIENTATION_LANDSCAPE) {
                    eventListener.onPauseStateChanged(true);
                }
            }
        } else {
            mediaPlayer.start();
            if (eventListener != null) {
                eventListener.onPlay();
                if (orientationMode == ORIENTATION_LANDSCAPE) {
                    eventListener.onPauseStateChanged(false);
                }
            }
        }
        if (restartPending) {
            mediaPlayer.seekTo(0L);
            mediaPlayer.start();
            restartPending = false;
        }
        updatePlayButton();
    }

    public void pausePlayback(boolean notifyPaused) {
        if (mediaPlayer == null) {
            return;
        }

        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            if (eventListener != null) {
                eventListener.onPause(false);
                if (notifyPaused && orientationMode == ORIENTATION_LANDSCAPE) {
                    eventListener.onPauseStateChanged(true);
                }
            }
        }
        updatePlayButton();
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLock(boolean lock) {
        this.locked = lock;
    }

    public void restoreVolume() {
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
    }

    /**
     * 设置split点
     *
     * @param startSeconds 开始时间
     */
    public void setMarkInfo(MarkInfo markInfo, long totalSeconds, long startSeconds) {
        this.markInfo = markInfo;
        List<MarkInfo.MarkItem> markItemList = markInfo.getMark_list();
        float[] dots = new float[markItemList.size()];
        if (totalSeconds != 0) {
            for (int i = 0; i < markItemList.size(); i++) {
                dots[i] = (float) (((double) (Long.parseLong(markItemList.get(i).getStart_time()) - startSeconds)) / totalSeconds);
            }
        }
        if (seekBar != null) {
            seekBar.setDots(dots);
            seekBar.invalidate();
        }
    }

    public void clearAdList() {
        if (adList != null) {
            adList.clear();
        }
    }

    public void switchToFullscreen(int screenOrientation) {
        if (eventListener != null) {
            eventListener.onFullscreenChanged(true, screenOrientation);
            setOrientation(ORIENTATION_LANDSCAPE);
            showControls();
        }
    }

    public void exitFullscreen() {
        if (eventListener != null) {
            eventListener.onFullscreenChanged(false, 1);
            setOrientation(ORIENTATION_PORTRAIT);
            showControls();
        }
    }

    public void setSeekControlListener(SeekControlListener listener) {
        this.seekControlListener = listener;
    }

    protected int updateProgress() {
        if (mediaPlayer == null || dragging) {
            return 0;
        }
        long pos;
        pos = getCurrentPosition();
        long duration = getDuration();
        if (duration > 0) {
            long progress = 10000L * pos / duration;
            seekBar.setProgress((int) progress);
        }

        int percent = mediaPlayer.getBufferPercentage();
        seekBar.setSecondaryProgress(percent * 10000 / 100);

        String curtime = formatTime(pos);
        String total = formatTime(duration);
        String curtimeHtml = "<font color='#FFFFFF'>" + curtime + "/" + "</font>";
        String totalHtml = "<font  color='#929292'>" + total + "</font>";
        String time = curtimeHtml + totalHtml;
        videoTimeText.setText(Html.fromHtml(time));
        videoTimeText.setGravity(Gravity.CENTER);
        startTimeText.setText(curtime);
        endTimeText.setText(total);

        return (int) pos;
    }

    /**
     * 获得视频流的暂停点
     *
     * @return 播放时的流暂停点。单位：ms
     */
    public long getCurrentPosition() {
        return mediaPlayer == null ? 0 : mediaPlayer.getCurrentPosition();
    }

    /**
     * 共享图标
     */
    public ImageView getShareIcon() {
        return shareIcon;
    }

    /**
     * 获得视频流的播放时长
     *
     * @return 播放时内容的时长。单位：ms
     */
    public long getDuration() {
        return mediaPlayer == null ? 0 : mediaPlayer.getDuration();
    }


    public void setSilentMode() {
        savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
    }

    public void adjustBrightness(float percent) {
        Logger.debug(TAG, "onBrightnessSlide,percent=" + percent);
        if (locked) {
            return;
        }
        float bkltV = savedBrightness < 0.01f ? 0.01f : savedBrightness;

        Activity activity = (Activity) getContext();
        WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
        layoutParams.screenBrightness = bkltV + percent;

        if (layoutParams.screenBrightness > 1.0f) {
            layoutParams.screenBrightness = 1.0f;
        } else if (layoutParams.screenBrightness < 0.01f) {
            layoutParams.screenBrightness = 0.01f;
        }
        ((Activity) getContext()).getWindow().setAttributes(layoutParams);
        messageText.setText("" + (int) (layoutParams.screenBrightness * 100.0f));
    }

    public void adjustVolume(float percent) {
        Logger.debug(TAG, "onVolumeSlide,percent=" + percent);
        if (locked) {
            return;
        }
        int newVolume = savedVolume < 0 ? 0 : savedVolume;
        if (newVolume > maxVolume) {
            newVolume = maxVolume;
        }
        newVolume += (int) (maxVolume * percent);
        if (newVolume > maxVolume) {
            newVolume = maxVolume;
        } else if (newVolume < 0) {
            newVolume = 0;
        }
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);
        messageText.setText("" + newVolume);
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setTryWatchStartTime(long startTime) {
        this.tryWatchStartTime = startTime;
    }

    public void setTryWatch(boolean tryWatch, int tryWatchDuration) {
        this.tryWatch = tryWatch;
        this.tryWatchDuration = tryWatchDuration;
    }

    public void setAdList(List<AdListResp.AdItem> videoAdList) {
        if (this.adList == null || this.adList.size() == 0) {
            this.adList = new ArrayList<>();

            if (videoAdList != null && videoAdList.size() > 0) {
                String insertTime = "-1";
                for (AdListResp.AdItem adListBean : videoAdList) {

                    if (!TextUtils.isEmpty(adListBean.insert_time) && !adListBean.insert_time.equals("0")
                            && !adListBean.insert_time.equals("-1") && !adListBean.insert_time.equals(insertTime)) {
                        Logger.debug(TAG, "有片中广告");
                        insertTime = adListBean.insert_time;
                        this.adList.add(adListBean);
                    }
                }

            }
        }
        Logger.info(TAG, "mVideoAdList.size:" + adList.size());
    }

    public void setLoadingView(View view) {
        loadingView = view;
        loadingText = loadingView.findViewById(R.id.player_progress_text);
    }

    public void setBuyIconVisibility(int visibility) {
        if (buyIcon != null) {
            buyIcon.setVisibility(visibility);
        }
    }

    public interface MediaControllerEventListener {
        void onPlay();

        void onVolumeSlide(int volumeDelta);

        void onPlayAd(String adId);

        void onSeek(boolean forward);

        void onFullscreenChanged(boolean fullscreen, int screenOrientation);

        void onEpisodeClick();

        void onPause(boolean userClick);

        void onFavoriteClick();

        void onPlayNext(boolean autoPlay);

        void onPushClick();

        void onPauseStateChanged(boolean paused);

        void onRateClick();

        void onSetClick();

        void onShareClick();

        void onDownloadClick();

        void onTryWatchEnd();

        void onBuyClick();
    }
}
