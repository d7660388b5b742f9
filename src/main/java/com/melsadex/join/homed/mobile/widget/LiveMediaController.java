/*
 * Player overlay view that draws the controls over a video surface for live, replay and time-shift
 * playback, turns touch drags into seek, brightness and volume changes, and reports user actions
 * through ControllerEventListener. A Handler drives two one-second loops: one redraws the seek bar
 * and time labels, and one checks mid-roll ads, try-watch limits, end credits and the end of the
 * event. Both loops are started by show() and stop when playback pauses or seeking begins.
 * Positions on the seek bar use a fixed 0–10000 scale. Event start and end times, and the server
 * delay, are kept in seconds and turned into milliseconds where dates are drawn.
 */
package com.melsadex.join.homed.mobile.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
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
import com.melsadex.join.homed.util.DateFormatter;
import com.melsadex.join.mediaplayer.MediaControllerCallback;
import com.melsadex.join.mediaplayer.MediaPlayerControl;
import com.melsadex.join.mediaplayer.VideoSurface;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

public class LiveMediaController extends FrameLayout implements MediaControllerCallback {

    /**
     * Values for orientation; setOrientation, show and hide switch which bars and icons are laid
     * out based on it.
     */
    private static final int ORIENTATION_FULLSCREEN = 1;
    private static final int ORIENTATION_WINDOWED = 2;

    /**
     * Play mode decides how position and duration are derived: replay asks the player, time shift
     * asks the VideoSurface, live uses wall-clock time against the event's start and end.
     */
    private static final int PLAY_MODE_LIVE = 1;
    private static final int PLAY_MODE_REPLAY = 2;
    private static final int PLAY_MODE_TIME_SHIFT = 3;

    /**
     * Gesture kinds chosen by onTouchEvent from the first drag beyond the touch slop;
     * GESTURE_ROW_SEEK is handled the same as GESTURE_SEEK in the overlay methods.
     */
    private static final int GESTURE_NONE = 0;
    private static final int GESTURE_SEEK = 1;
    private static final int GESTURE_BRIGHTNESS = 2;
    private static final int GESTURE_VOLUME = 3;
    private static final int GESTURE_ROW_SEEK = 4;

    /**
     * What uiHandler does for each message: fade the controls out, redraw progress, or run the
     * periodic ad, try-watch and end-of-programme check.
     */
    private static final int MSG_FADE_OUT = 1;
    private static final int MSG_UPDATE_PROGRESS = 2;
    private static final int MSG_CHECK_ADS_VOD = 3;

    /**
     * Last seek-bar value (0–10000) the user released on while in live mode.
     */
    int lastSeekProgress;
    /**
     * Offset in seek-bar units (0–10000) that seekMode 4 adds to the bar position and uses as the
     * live seek target.
     */
    int seekBase;
    View loadingView;
    TextView loadingText;
    View topBar;
    ImageView backIcon;
    TextView videoNameText;
    View fullscreenTools;
    ImageView shareIcon;
    ImageView favoriteIcon;
    TextView channelListText;
    ImageView exitFullscreenIcon;
    View topTools;
    ImageView buyIcon;
    View centerView;
    ImageView screenLockIcon;
    ImageView screenShotIcon;
    View messageView;
    ImageView messageIcon;
    TextView messageText;
    View bottomBar;
    ImageView pauseIcon;
    ImageView nextIcon;
    TextView startTimeText;
    TextView endTimeText;
    TextView videoTimeText;
    HProgressBar seekBar;
    View pushView;
    TextView rateText;
    ImageView pushPortraitIcon;
    ImageView fullscreenButton;
    /**
     * Formats absolute millisecond times as wall-clock hours, minutes and seconds for the time
     * labels.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    /**
     * Formatter writes into formatBuilder, so formatTime must clear the builder before each use.
     */
    Formatter formatter;
    StringBuilder formatBuilder;
    private SeekControlListener seekControlListener;
    /**
     * Starts windowed; initialize lays out the windowed controls before anything else runs.
     */
    private int orientation = ORIENTATION_WINDOWED;
    MediaPlayerControl mediaPlayer;
    private ControllerEventListener eventListener;
    /**
     * True while the full control bars are visible; hide clears it and stops the progress loop.
     */
    private boolean showing = false;
    /**
     * When locked, gestures do nothing and show only re-arms the auto-hide timer.
     */
    private boolean locked = false;
    /**
     * Set while the user drags the seek bar; updateProgress and both handler loops do nothing
     * during a drag so they do not fight the thumb.
     */
    private boolean seeking = false;
    private int maxVolume;
    private AudioManager audioManager = null;
    /**
     * Stream volume and window brightness taken as the base for gesture slides; both are refreshed
     * when a gesture ends. A value of -1 means not yet read.
     */
    private int savedVolume = -1;
    private float savedBrightness = -1;
    /**
     * Where the current touch started; every move and the final up are measured from this point.
     */
    private float touchDownX, touchDownY;
    private int touchSlop;
    private int playMode = PLAY_MODE_LIVE;
    private long eventStartTime = 0;
    private long eventEndTime = 0;
    private long timeDelay = 0;// 服务器时间与本地时间的相差秒数

    /**
     * Time-shift sub-mode: 3 seeks inside the VideoSurface's own time window, 4 seeks by asking
     * the listener to restart the live event at an offset.
     */
    private int seekMode = 3;

    public boolean tryWatch = false;
    private int tryWatchDuration = 60;// 试看时长（秒）
    /**
     * Wall-clock second at which the live try-watch started; compared with tryWatchDuration in the
     * check loop.
     */
    private long tryWatchStartTime = 0;

    /**
     * Pending mid-roll ads, in play order; the check loop only looks at the first element and
     * removes it once played.
     */
    public List<AdListResp.AdItem> adList = null;
    private MarkInfo markInfo = null;
    /**
     * Added to the playback second before comparing it with a mark's end time.
     */
    private long markTimeOffset = 0;// 标记时间偏移（秒）,默认0
    /**
     * Read from preferences at start; when true, the check loop skips to the next programme once
     * the first mark's end time is reached.
     */
    private boolean jumpStart = false;

    /**
     * While true, ads whose insert time has already passed are kept instead of pruned.
     */
    boolean keepAdsFlag = false;

    public boolean adShowing = false;

    /**
     * Each message runs on the UI thread; loops stay alive by posting the same message again one
     * second later.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_FADE_OUT:
                    hide();
                    break;
                // The loop keeps going only while playing, not seeking, and either the bars are
                // showing or the view is windowed, where the bar stays partly on screen.
                case MSG_UPDATE_PROGRESS:
                    updateProgress();
                    if (!seeking && (showing || orientation == ORIENTATION_WINDOWED)
                            && mediaPlayer != null && mediaPlayer.isPlaying()) {
                        msg = obtainMessage(MSG_UPDATE_PROGRESS);
                        sendMessageDelayed(msg, 1000);
                    }
                    break;
                // Periodic check for ads, try-watch, end credits and event end. Paths that return
                // keep the next posted check; paths that reach the end of the block cancel it.
                case MSG_CHECK_ADS_VOD:
                    if (LiveMediaController.this.mediaPlayer == null) {
                        return;
                    }
                    // Drops ads whose insert time (seconds) lies before the current position, so a
                    // seek past an ad does not trigger it later; the index steps back after each
                    // removal so no element is skipped.
                    if (LiveMediaController.this.adList != null && LiveMediaController.this.adList.size() >= 0) {    //判断有没有冗余广告
                        for (int i = 0; i < LiveMediaController.this.adList.size(); i++) {          //判断删除过期广告
                            if ((Integer.parseInt(LiveMediaController.this.adList.get(i).insert_time))
                                    * 1000 < LiveMediaController.this.getCurrentPosition() && !keepAdsFlag) {
                                LiveMediaController.this.adList.remove(i);
                                --i;
                            }
                        }
                    }
                    // In replay the loop only continues while there is something to watch for:
                    // marks to skip, a try-watch limit, or ads left.
                    if (LiveMediaController.this.playMode == PLAY_MODE_REPLAY) {
                        // 只有存在标记、试看或片中广告时才需要继续检查
                        if (jumpStart && markInfo != null && markInfo.getMark_list().size() > 0 || tryWatch
                                || LiveMediaController.this.adList != null && LiveMediaController.this.adList.size() > 0) {
                            if (!seeking && LiveMediaController.this.mediaPlayer.isPlaying()) {
                                msg = obtainMessage(MSG_CHECK_ADS_VOD);
                                sendMessageDelayed(msg, 1000);
                            }
                            // Current second plus markTimeOffset is compared with the first mark's
                            // end time; "-1" means the mark has no end. Example: position 2400000
                            // ms with offset 0 gives 2400, so an end time of "2400" triggers the
                            // skip.
                            if (jumpStart && markInfo != null && markInfo.getMark_list().size() > 0) {
                                long currentTime = getCurrentPosition()/1000 + markTimeOffset;
                                if (jumpStart && !"-1".equals(markInfo.getMark_list().get(0).getEnd_time()) &&
                                        currentTime >= Long.parseLong(markInfo.getMark_list().get(0).getEnd_time())) {
                                    Toast.makeText(seekBar.getContext(), "正在为您跳过片尾...", Toast.LENGTH_SHORT).show();
                                    uiHandler.removeMessages(MSG_CHECK_ADS_VOD);
                                    eventListener.onSwitchProgram(true);
                                }
                            }

                            Logger.debug("currentPosition:" + getCurrentPosition() + "-tryWatchTime:" + (tryWatchDuration * 1000));
                            // Replay try-watch compares the player position in ms with
                            // tryWatchDuration in seconds times 1000, e.g. 60 seconds ends at
                            // 60000 ms.
                            if(tryWatch){
                                long currentTime = getCurrentPosition();
                                if(currentTime >= tryWatchDuration * 1000){
                                    eventListener.onTryWatchEnd();
                                }
                            }
                            // The first ad fires once its insert time in ms is reached: playback
                            // pauses, the listener plays the ad, and the ad is removed; returning
                            // keeps the next posted check.
                            if (LiveMediaController.this.adList != null && LiveMediaController.this.adList.size() > 0) {
                                if ((Integer.parseInt(LiveMediaController.this.adList.get(0).insert_time)) * 1000 <= LiveMediaController.this.getCurrentPosition()) {
                                    LiveMediaController.this.pausePlayback(false);
                                    eventListener.onPlayAd(LiveMediaController.this.adList.get(0).adid);

                                    LiveMediaController.this.adList.remove(0);
                                    return;
                                }
                            }
                        }
                        // Leaves the switch, skipping the cancel below.
                        break;
                    } else if (LiveMediaController.this.playMode == PLAY_MODE_TIME_SHIFT && LiveMediaController.this.mediaPlayer != null) {
                        if (!seeking && LiveMediaController.this.mediaPlayer != null
                                && LiveMediaController.this.mediaPlayer.isPlaying()) {
                            msg = obtainMessage(MSG_CHECK_ADS_VOD);
                            sendMessageDelayed(msg, 1000);
                        }
                        // Time shift needs a VideoSurface because the cast here is unchecked.
                        VideoSurface videoSurface = (VideoSurface) LiveMediaController.this.mediaPlayer;
                        // Looks 3000 ms ahead so the switch to the next programme starts just
                        // before the window ends.
                        long currentTime = videoSurface.getPresentTime() + 3000;
                        // Returns, keeping the loop, while the look-ahead time is inside the
                        // window or the window is unknown (end time 0 or present time 0). Past the
                        // end it asks for the next programme; any other case falls through and
                        // cancels the check.
                        if (currentTime < videoSurface.getEndTime() && currentTime >= videoSurface.getStartTime() || videoSurface.getEndTime() == 0 || currentTime == 0) {
                            return;
                        } else if (currentTime >= videoSurface.getEndTime()) {
                            Logger.debug("LiveMediaController", "onNextPlayEpg false");
                            eventListener.onSwitchProgram(false);
                        }
                    } else if (LiveMediaController.this.playMode == PLAY_MODE_LIVE) {
                        if (!seeking && LiveMediaController.this.mediaPlayer != null
                                && LiveMediaController.this.mediaPlayer.isPlaying()) {
                            msg = obtainMessage(MSG_CHECK_ADS_VOD);
                            sendMessageDelayed(msg, 1000);
                        }
                        // Live try-watch: with a known event start, the limit is converted to ms
                        // since event start. Example: start 1000, try-watch start 1100, duration
                        // 60, delay 0 gives (1100+60-0-1000)*1000 = 160000 ms, reached at wall
                        // second 1160. Without an event start it compares wall seconds directly.
                        if (tryWatch) {
                            long currentTime = getCurrentPosition();

                            if((eventStartTime>0 && currentTime>=(tryWatchStartTime+tryWatchDuration-timeDelay-eventStartTime)*1000)
                                    || (eventStartTime == 0 && DateFormatter.getCurrentTime()-tryWatchStartTime >= tryWatchDuration)) {
                                eventListener.onTryWatchEnd();
                                if (uiHandler != null) {
                                    // Clears every pending message, so both loops and the fade-out
                                    // stop; the event-end test below still runs once.
                                    uiHandler.removeCallbacksAndMessages(null);
                                }
                            }
                        }
                        // Server-corrected now (seconds) past the event end moves on to the next
                        // programme and then cancels the check; before the end it returns and the
                        // loop continues.
                        if (DateFormatter.getCurrentTime() - timeDelay >= eventEndTime) {
                            if (eventListener != null) {
                                eventListener.onSwitchProgram(true);
                            }
                        } else {
                            return;
                        }
                    } else {
                        return;
                    }
                    uiHandler.removeMessages(MSG_CHECK_ADS_VOD);
                    break;
            }
        }
    };
    /**
     * In fullscreen the back icon only leaves fullscreen; windowed it forwards to the hosting
     * Activity, which the cast requires the context to be.
     */
    private OnClickListener backClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (orientation == ORIENTATION_FULLSCREEN) {
                exitFullscreen();
            } else {
                Activity activity = (Activity)getContext();
                activity.onBackPressed();
            }
        }
    };
    private OnClickListener nextClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            eventListener.onSwitchProgram(false);
        }
    };
    /**
     * Keeps the bars up for three seconds after toggling so the new icon is seen.
     */
    private OnClickListener pauseClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            togglePlayPause();
            show(3000);
        }
    };
    /**
     * Locking hides the controls and unlocking shows them; the icon swaps to match the new state.
     */
    private OnClickListener lockClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (locked) {
                Logger.debug("mLockListener,locking==true");
                locked = false;
                screenLockIcon.setImageResource(R.drawable.ic_player_unlock);
                show();
            } else {
                Logger.debug("mLockListener,locking==false");
                locked = true;
                screenLockIcon.setImageResource(R.drawable.ic_player_lock);
                hide();
            }
        }
    };
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            // Keeps the bars up for an hour while dragging; the release calls show(3000) to bring
            // back the normal timeout.
            show(60 * 60 * 1000);
            seeking = true;
            if (orientation == ORIENTATION_FULLSCREEN) {
                // Only fullscreen stops the progress loop; the check loop always stops so an ad or
                // skip cannot fire mid-drag.
                uiHandler.removeMessages(MSG_UPDATE_PROGRESS);
            }
            uiHandler.removeMessages(MSG_CHECK_ADS_VOD);
            if (seekControlListener != null && orientation == ORIENTATION_FULLSCREEN) {
                seekControlListener.onSeekStart();
            }
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (!fromUser) {
                // We're not interested in programmatically generated changes to
                // the progress bar's position.
                return;
            }
            long duration = getDuration();
            // Maps the 0–10000 bar value to ms of the controller's duration. Example: duration
            // 3600000 and progress 2500 give 900000.
            long newposition = (duration * progress) / 10000L;
            updateTimeDisplay(newposition);

            if (LiveMediaController.this.orientation == ORIENTATION_WINDOWED) {
                return;
            }

            // Finds the thumb's x inside the bar. Example: width 1000, paddings 20 each, progress
            // 5000 of 10000 gives 20 + 960*5000/10000 = 500, then adds the bar's window x for the
            // preview.
            int widthOfController = seekBar.getWidth() - seekBar.getPaddingLeft()
                    - seekBar.getPaddingRight();
            int x = seekBar.getPaddingLeft() + (widthOfController * seekBar.getProgress() / seekBar
                    .getMax());
            int[] location = new int[2];
            seekBar.getLocationInWindow(location);

            if (LiveMediaController.this.seekControlListener != null) {
                LiveMediaController.this.seekControlListener.onSeekPreview(location[0] + x, newposition);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            // Cleared first so the early returns below do not leave the loops blocked.
            seeking = false;
            if (mediaPlayer == null) {
                return;
            }

            // A VideoSurface that is not in a playback state cannot seek, so the release is
            // dropped.
            if (mediaPlayer instanceof VideoSurface && !((VideoSurface) mediaPlayer).isInPlaybackState()) {
                Logger.debug("LiveMediaController", "isInPlaybackState is false,can not seek,886");
                return;
            }
            long endTime = mediaPlayer.getDuration();
            // Seek target uses the player's own duration, not getDuration(), scaled by the 0–10000
            // bar value.
            long seekto = endTime * bar.getProgress() / 10000L;
            // Live: only positions at least two minutes behind now are sent as a live seek in
            // seconds from event start; positions after now show a toast; anything in between is
            // ignored. Example: total 3600, now 1800 gives a now mark at 5000 and a cutoff at
            // 4666; releasing at 4000 seeks to 1440.
            if (playMode == PLAY_MODE_LIVE) {
                lastSeekProgress = bar.getProgress();
                long total = eventEndTime - eventStartTime;
                long currentTime = DateFormatter.getCurrentTime() - timeDelay - eventStartTime;
                Logger.debug("LiveMediaController", "currentTime:  " + currentTime);
                Logger.debug("LiveMediaController", "TIME_DELAY: " + timeDelay);
                long seekTime = bar.getProgress() * total / 10000L;
                Logger.debug("LiveMediaController", "seekTime:  " + seekTime);
                Logger.debug("LiveMediaController", "total: " + total);
                if (total > 0) {
                    if (bar.getProgress() < (currentTime - 2 * 60) * 10000 / total) {

                        seekTime = bar.getProgress() * total / 10000L;
                        eventListener.onSeekLive(seekTime);
                    } else if (bar.getProgress() > currentTime * 10000L / total) {
                        Toast.makeText(getContext(), "直播频道不能快进", Toast.LENGTH_SHORT).show();
                    }
                    // The bar always snaps back to "now" in live mode; a live seek, if any, is
                    // carried out by the listener.
                    seekBar.setProgress((int) (currentTime * 10000L / total));
                }

            }

            // Time shift within two minutes of now switches to live, since that part is too close
            // to the live edge. The bar is then set to the now mark.
            if (playMode == PLAY_MODE_TIME_SHIFT && mediaPlayer instanceof VideoSurface &&
                    ((VideoSurface) mediaPlayer).getEndTime() != 0) {
                long total = eventEndTime - eventStartTime;
                long currentTime = DateFormatter.getCurrentTime() - timeDelay - eventStartTime;
                if (total > 0) {
                    if (bar.getProgress() >= (currentTime - 2 * 60) * 10000 / total) {
                        Logger.debug("LiveMediaController", "距离当前时间太近了，转入直播");
                        playMode = PLAY_MODE_LIVE;
                        eventListener.onResumeLive();
                    }
                    seekBar.setProgress((int) (currentTime * 10000L / total));
                }
            }
            show(3000);

            // seekTo acts only in replay or time shift, so after the switch to live above it does
            // nothing.
            seekTo(seekto);
            updateProgress();
            if (seekControlListener != null && orientation == ORIENTATION_FULLSCREEN) {
                seekControlListener.onSeekEnd();
            }

        }
    };
    private int touchMode = GESTURE_NONE;

    public LiveMediaController(Context context) {
        super(context);
        initialize();
    }

    public LiveMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public LiveMediaController(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    /**
     * Splits ms into hours, minutes and seconds. Example: 3725000 gives 01:02:05; hours are not
     * wrapped at 24.
     */
    private String formatTime(long timeMs) {
        long totalSeconds = timeMs / 1000;

        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;

        formatBuilder.setLength(0);

        return formatter.format("%02d:%02d:%02d", hours, minutes, seconds).toString();
    }

    /**
     * Inflates and wires the views before anything reads them; the context must be an Activity
     * because brightness is read from its window.
     */
    private void initialize() {
        inflate(getContext(), R.layout.channel_layout_live_media_controller, this);
        findViews();
        bindListeners();

        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());

        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        audioManager = (AudioManager)getContext().getSystemService(Context.AUDIO_SERVICE);
        // Captures the music stream's max and current volume and the window brightness as the base
        // for later gesture slides.
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        savedBrightness = ((Activity)getContext()).getWindow().getAttributes().screenBrightness;
        jumpStart = getContext().getSharedPreferences(AppConfig.PREFS_NAME, Context.MODE_PRIVATE).getBoolean("jumpstart", false);

        Logger.debug("LiveMediaController", "passStart:" + jumpStart);

        updatePlayIcon();
        // Lays out the windowed controls and then hides them, leaving only the transparent top
        // bar.
        setOrientation(ORIENTATION_WINDOWED); // init ui


        messageView.setVisibility(View.GONE);
        hide();
    }

    private void findViews() {
        topBar = findViewById(R.id.media_controller_top);
        backIcon = (ImageView)findViewById(R.id.media_controller_icon_back);
        videoNameText = (TextView)findViewById(R.id.media_controller_tv_video_name);
        fullscreenTools = findViewById(R.id.media_controller_top_fullscreen_tools);
        shareIcon = (ImageView)findViewById(R.id.media_controller_icon_share);
        favoriteIcon = (ImageView)findViewById(R.id.media_controller_icon_favorite);
        channelListText = (TextView)findViewById(R.id.media_controller_tv_channel_list);
        topTools = findViewById(R.id.media_controller_top_tools);
        pushPortraitIcon = (ImageView)findViewById(R.id.media_controller_icon_push_portrait);
        buyIcon = (ImageView)findViewById(R.id.media_controller_icon_buy);
        buyIcon.setVisibility(View.GONE);
        centerView = findViewById(R.id.media_controller_center);
        screenLockIcon = (ImageView)findViewById(R.id.media_controller_icon_screen_lock);
        screenShotIcon = (ImageView)findViewById(R.id.media_controller_icon_screen_shot);
        messageView = findViewById(R.id.media_controller_message_view);
        messageIcon = (ImageView)findViewById(R.id.media_controller_icon_message);
        messageText = (TextView)findViewById(R.id.media_controller_tv_message);
        bottomBar = findViewById(R.id.media_controller_bottom);
        pauseIcon = (ImageView)findViewById(R.id.media_controller_icon_pause);
        nextIcon = (ImageView)findViewById(R.id.media_controller_icon_next);
        // Tag "0" keeps the next button hidden in fullscreen; setOrientation shows it only when
        // the tag is "1".
        nextIcon.setTag("0");
        startTimeText = (TextView)findViewById(R.id.media_controller_tv_start_time);
        endTimeText = (TextView)findViewById(R.id.media_controller_tv_end_time);
        videoTimeText = (TextView)findViewById(R.id.media_controller_tv_video_time);
        seekBar = (HProgressBar)findViewById(R.id.media_controller_seek_bar);
        pushView = findViewById(R.id.media_controller_icon_push);
        rateText = (TextView)findViewById(R.id.media_controller_tv_rate);
        exitFullscreenIcon = (ImageView)findViewById(R.id.media_controller_icon_exit_fullscreen);
        fullscreenButton = (ImageView)findViewById(R.id.media_controller_icon_to_fullscreen);
    }

    /**
     * Each icon except back, next, pause and lock forwards straight to the listener and does
     * nothing while no listener is set.
     */
    private void bindListeners() {
        seekBar.setOnSeekBarChangeListener(seekBarListener);
        backIcon.setOnClickListener(backClickListener);
        nextIcon.setOnClickListener(nextClickListener);
        screenLockIcon.setOnClickListener(lockClickListener);
        pauseIcon.setOnClickListener(pauseClickListener);
        exitFullscreenIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                exitFullscreen();
            }
        });
        fullscreenButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleFullscreen();
            }
        });
        channelListText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eventListener != null) {
                    eventListener.onOpenChannelList();
                }
            }
        });
        favoriteIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eventListener != null) {
                    eventListener.onFavorite();
                }
            }
        });
        pushView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eventListener != null) {
                    eventListener.onPush();
                }
            }
        });
        pushPortraitIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eventListener != null) {
                    eventListener.onPush();
                }
            }
        });
        rateText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eventListener != null) {
                    eventListener.onSwitchRate();
                }
            }
        });

        shareIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eventListener != null) {
                    eventListener.onShare();
                }
            }
        });

        buyIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eventListener != null) {
                    eventListener.onBuy();
                }
            }
        });
    }

    /**
     * Shows pause while playing and resume otherwise; called after any play state change.
     */
    private void updatePlayIcon() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            pauseIcon.setImageResource(R.drawable.btn_player_pause);
        } else {
            pauseIcon.setImageResource(R.drawable.btn_player_resume);
        }
    }

    @Override
    public void hide() {
        Logger.debug("LiveMediaController", "hide()");
        screenLockIcon.setVisibility(View.GONE);
        videoNameText.setVisibility(View.GONE);
        if (orientation == ORIENTATION_WINDOWED) {
            setVisibility(View.VISIBLE);
            topBar.setVisibility(View.VISIBLE);
            topBar.setBackgroundColor(Color.TRANSPARENT);
            centerView.setVisibility(View.INVISIBLE);
            bottomBar.setVisibility(View.INVISIBLE);
            topTools.setVisibility(View.GONE);
        } else {
            topBar.setVisibility(View.GONE);
            centerView.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
        }
        // Stops the progress loop only when the bars were showing; the check loop keeps running.
        if (showing) {
            try {
                uiHandler.removeMessages(MSG_UPDATE_PROGRESS);
            } catch (IllegalArgumentException ex) {
                Logger.error("LiveMediaController", "already removed");
            }
            showing = false;
        }
    }

    /**
     * Adds a fraction of the max volume to the saved base and clamps to 0..max. Example: max 15,
     * saved 6, percent 0.3 gives 4 + 6 = 10.
     */
    public void onVolumeSlide(float percent) {
        Logger.debug("LiveMediaController", "onVolumeSlide,percent=" + percent);
        if (locked) {
            return;
        }
        int volume = savedVolume < 0 ? 0 : savedVolume;
        if (volume > maxVolume) {
            volume = maxVolume;
        }
        volume = (int) (percent * maxVolume) + volume;
        if (volume > maxVolume) {
            volume = maxVolume;
        } else if (volume < 0) {
            volume = 0;
        }
        // Flag 0 sets the volume without the system volume panel.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        messageText.setText("" + volume);
    }

    /**
     * Does nothing without a listener, since the listener performs the actual rotation.
     */
    public void enterFullscreen(int action) {
        if (eventListener != null) {
            eventListener.onFullscreenChanged(true, action);
            setOrientation(ORIENTATION_FULLSCREEN);
            show();
        }
    }

    @Override
    public void onInfo(int what, int extra) {
        Logger.debug("LiveMediaController", "onInfo what=" + what + ", extra=" + extra);

        switch (what) {
            // Shows the loading view while buffering and uses extra as the percent loaded.
            case MediaPlayer.MEDIA_INFO_BUFFERING_START: // 701
                if (loadingView != null) {
                    if (loadingView.getVisibility() != View.VISIBLE) {
                        loadingView.setVisibility(View.VISIBLE);
                    }
                    if (loadingText != null) {
                        loadingText.setText("已加载" + extra + "%");
                    }
                }
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END: // 702
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Replay seeks the player to ms and reports direction by comparing the target with the
     * position read after the seek is issued. Live mode does nothing here.
     */
    protected void seekTo(long to) {
        if (mediaPlayer == null) {
            return;
        }

        if (playMode == PLAY_MODE_REPLAY) {
            mediaPlayer.seekTo((int)to);
            if (eventListener != null) {
                eventListener.onSeekDirection(to > mediaPlayer.getCurrentPosition());
            }
        }

        if (mediaPlayer instanceof VideoSurface) {
            if (playMode == PLAY_MODE_TIME_SHIFT) {
                VideoSurface vsf = (VideoSurface)mediaPlayer;
                // seekMode 3 seeks to an absolute time: the window start plus the offset in ms.
                if (seekMode == 3) {
                    vsf.seekToTime(vsf.getStartTime() + to);

                } else if (seekMode == 4) {
                    long duration = eventEndTime - eventStartTime;
                    long seekTime = (long)seekBase * duration / 10000;

                    Logger.debug("LiveMediaController", "seekTo->seekTime:" + seekTime);
                    eventListener.onSeekLive(seekTime);
                }
            }
        }
    }

    public void setFavoriteState(boolean state) {
        if (state) {
            favoriteIcon.setImageResource(R.drawable.ic_channel_like_selected);
            favoriteIcon.setColorFilter(getResources().getColor(AppConfig.THEME_COLOR));
        } else {
            favoriteIcon.setImageResource(R.drawable.ic_channel_like_normal);
            favoriteIcon.setColorFilter(getResources().getColor(R.color.white));
        }
    }

    /**
     * Enables or greys out both push icons; hasRed tints them with the theme color instead of
     * white. The landscape push view can be an image or a text view, so each is tinted its own
     * way.
     */
    public void setIconsEnabled(boolean enabled, boolean hasRed) {

        pushView.setClickable(enabled);
        pushPortraitIcon.setClickable(enabled);

        int defaultColor = Color.parseColor("#FFFFFF");
        int disableColor = Color.parseColor("#666666");

        if (hasRed) {
            int color = getResources().getColor(AppConfig.THEME_COLOR);
            pushPortraitIcon.setColorFilter(enabled ? color : disableColor);
        } else {
            pushPortraitIcon.setColorFilter(enabled ? defaultColor : disableColor);
        }
        if (pushView instanceof ImageView) {
            if (hasRed) {
                int color = getResources().getColor(AppConfig.THEME_COLOR);
                ((ImageView)pushView).setColorFilter(enabled ? color : disableColor);
            } else {
                ((ImageView)pushView).setColorFilter(enabled ? defaultColor : disableColor);
            }
        } else if (pushView instanceof TextView) {
            if (hasRed) {
                int color = getResources().getColor(AppConfig.THEME_COLOR);
                ((TextView)pushView).setTextColor(enabled ? color : disableColor);
            } else {
                ((TextView)pushView).setTextColor(enabled ? defaultColor : disableColor);
            }
        }
    }

    /**
     * Default timeout is three seconds.
     */
    @Override
    public void show() {
        show(3000);
    }

    /**
     * Adds the percent to the saved brightness and clamps to 0.01..1; a saved value below 0.01,
     * such as the window default -1, starts from 0.01. Example: saved -1 and percent 0.5 give
     * 0.51, shown as "51".
     */
    public void onBrightnessSlide(float percent) {
        Logger.debug("LiveMediaController", "onBrightnessSlide,percent=" + percent);
        if (locked) {
            return;
        }
        float baseBrightness = savedBrightness < 0.01f ? 0.01f : savedBrightness;
        Window window = ((Activity)getContext()).getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.screenBrightness = baseBrightness + percent;
        if (lp.screenBrightness > 1) {
            lp.screenBrightness = 1;
        } else if (lp.screenBrightness < 0.01f) {
            lp.screenBrightness = 0.01f;
        }
        ((Activity)getContext()).getWindow().setAttributes(lp);
        messageText.setText("" + (int)(lp.screenBrightness * 100));
    }

    /**
     * Shows the overlay icon for the chosen gesture; a seek gesture also resumes playback so the
     * new position is seen.
     */
    public void showGestureOverlay(int type) {
        if (locked) {
            return;
        }
        if (mediaPlayer == null) {
            return; // if no player ,do nothing
        }
        messageView.setVisibility(View.VISIBLE);
        if (type == GESTURE_SEEK || type == GESTURE_ROW_SEEK) {
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.start();
            }
            messageIcon.setImageResource(R.drawable.btn_player_fast_forward);
            messageText.setText("0%");
        }
        if (type == GESTURE_BRIGHTNESS) {
            messageIcon.setImageResource(R.drawable.ic_player_brightness);
            messageText.setText("");
        }
        if (type == GESTURE_VOLUME) {
            messageIcon.setImageResource(R.drawable.ic_player_volume);
            messageText.setText("");
        }
    }

    /**
     * hCurrent is an offset in ms from the start of the window. Replay and seekMode 4 add it to
     * the event start; seekMode 3 adds it to the VideoSurface start; live just shows the event's
     * fixed start and end.
     */
    protected void updateTimeDisplay(long hCurrent) {

        if (mediaPlayer == null) {
            return;
        }
        if (playMode == PLAY_MODE_REPLAY) {
            String currentTimeText = timeFormat.format(new Date(eventStartTime * 1000 + hCurrent));
            String endTimeText = timeFormat.format(new Date(eventEndTime * 1000));
            videoTimeText.setText(currentTimeText + "/" + endTimeText);
            startTimeText.setText(currentTimeText);
            this.endTimeText.setText(endTimeText);
        }

        if (mediaPlayer instanceof VideoSurface && playMode == PLAY_MODE_TIME_SHIFT) {
            String start_time = null;
            String duration_time = null;
            if (seekMode == 3) {
                final VideoSurface vs = (VideoSurface)mediaPlayer;
                start_time = timeFormat.format(new Date(vs.getStartTime() + hCurrent));
                duration_time = timeFormat.format(new Date(vs.getEndTime()));
                String textStr2 = "<font  color='#CCCCCC'>" + start_time + "/" + duration_time + "</font>";
                videoTimeText.setText(Html.fromHtml(textStr2));
                videoTimeText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                startTimeText.setText(start_time);
                endTimeText.setText(duration_time);
            } else if (seekMode == 4) {
                Logger.debug("LiveMediaController", "currentTime/endTime:==========");
                start_time = timeFormat.format(new Date(eventStartTime * 1000L + hCurrent));
                duration_time = timeFormat.format(new Date(eventEndTime * 1000L));
                String textStr2 = "<font  color='#CCCCCC'>" + start_time + "/" + duration_time + "</font>";
                Logger.debug("LiveMediaController", "currentTime/endTime:" + Html.fromHtml(textStr2));
                videoTimeText.setText(Html.fromHtml(textStr2));
                videoTimeText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                startTimeText.setText(start_time);
                endTimeText.setText(duration_time);

            }
        }

        if (mediaPlayer instanceof VideoSurface && playMode == PLAY_MODE_LIVE) {
            String start_time = DateFormatter.format(eventStartTime * 1000, timeFormat);
            String durationString = DateFormatter.format(eventEndTime * 1000, timeFormat);
            String textStr2 = "<font  color='#CCCCCC'>" + start_time + "/" + durationString + "</font>";
            videoTimeText.setText(Html.fromHtml(textStr2));
            videoTimeText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            startTimeText.setText(start_time);
            endTimeText.setText(durationString);
        }
    }

    /**
     * Pauses and notifies only if playing; the icon is refreshed either way.
     */
    public void pausePlayback(boolean showUIOnly) {
        if (mediaPlayer == null) {
            return;
        }

        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            if (eventListener != null) {
                eventListener.onPause();
            }
        }
        updatePlayIcon();
    }

    /**
     * Moves the position by 1000 ms per unit of delta; onTouchEvent passes dX/5, so each pixel is
     * 200 ms. Example: dragging 100 px right adds 20000 ms.
     */
    public void seekByGesture(float delta) {
        Logger.debug("LiveMediaController", "percent:" + delta);
        if (locked) {
            return;
        }

        if (getDuration() == 0) {
            return;
        }
        if (orientation == ORIENTATION_FULLSCREEN) {
            uiHandler.removeMessages(MSG_UPDATE_PROGRESS);
        }
        long duration = 1000L;
        long currentTime = this.getCurrentPosition() + (long)(duration * (delta));
        Logger.debug("LiveMediaController", "currentPosition:" + currentTime);
        // Clamps to one second before the end and to zero, then scales to the 0–10000 bar.
        if (currentTime > getDuration()) {
            currentTime = getDuration() - 1000L;
        }

        if (currentTime < 0) {
            currentTime = 0;
        }
        int currentPercent = (int)(currentTime * 10000 / getDuration());
        seekBar.setProgress(currentPercent);
        // setProgress from code is reported with fromUser false and ignored, so the listener is
        // called by hand to move the time labels and preview.
        seekBarListener.onProgressChanged(seekBar, currentPercent, true);

        Logger.debug("LiveMediaController", "currentPercent:" + currentPercent);
        if (delta >= 0) {
            messageIcon.setImageResource(R.drawable.btn_player_fast_forward);
        } else {
            messageIcon.setImageResource(R.drawable.btn_player_fast_backward);
        }

        // Time shift shows window-start-based times; live and replay use the event start; other
        // modes show plain elapsed time.
        if (playMode == PLAY_MODE_TIME_SHIFT) {
            VideoSurface vs = (VideoSurface)mediaPlayer;
            messageText.setText(timeFormat.format(new Date((vs.getStartTime() + getDuration() * currentPercent / 10000))) + "/"
                    + timeFormat.format(new Date(vs.getStartTime() + getDuration())));
        } else if (playMode == PLAY_MODE_LIVE || playMode == PLAY_MODE_REPLAY) {
            messageText.setText(timeFormat.format(new Date(eventStartTime * 1000 + getDuration()
                    * currentPercent / 10000))
                    + "/"
                    + timeFormat.format(new Date(eventStartTime * 1000 + getDuration())));
        } else {
            messageText.setText(formatTime((getDuration() * currentPercent) / 10000) + "/"
                    + formatTime(getDuration()));
        }
    }

    /**
     * Ending a seek gesture applies the seek through the same release path as the bar. Ending a
     * brightness or volume gesture keeps the new value as the base for the next slide.
     */
    public void hideGestureOverlay(int type) {
        if (locked) {
            return;
        }

        messageView.setVisibility(View.GONE);
        if (type == GESTURE_SEEK || type == GESTURE_ROW_SEEK) {
            seekBarListener.onStopTrackingTouch(seekBar);
        }
        if (type == GESTURE_BRIGHTNESS) {
            Window window = ((Activity)getContext()).getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            savedBrightness = lp.screenBrightness;
        }
        if (type == GESTURE_VOLUME) {
            savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }

    }

    @Override
    public boolean isShowing() {
        return showing;
    }

    /**
     * Puts back the volume saved by the last gesture or by setSilentMode.
     */
    public void restoreVolume() {
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
    }

    /**
     * Fullscreen always shows the lock icon, even when locked, so the user can unlock.
     */
    @Override
    public void show(int timeout) {
        Logger.debug("LiveMediaController", "show() mShowing:" + showing);
        Logger.debug("LiveMediaController", "show(),mLocking:" + locked);
        // 全屏时显示锁图标
        if (orientation == ORIENTATION_FULLSCREEN) {
            setVisibility(View.VISIBLE);
            centerView.setVisibility(View.VISIBLE);
            screenLockIcon.setVisibility(View.VISIBLE);
        }
        // 如果已经锁定，则仅通过uiHandler设置自动隐藏
        if (locked) {
            Message msg = uiHandler.obtainMessage(MSG_FADE_OUT);
            uiHandler.removeMessages(MSG_FADE_OUT);
            uiHandler.sendMessageDelayed(msg, timeout);
            return;
        }
        // First show after a hide picks backgrounds by orientation: gradients windowed,
        // half-transparent black fullscreen.
        if (!showing) {
            Logger.debug("LiveMediaController", "show(),mLocking==false");
            setVisibility(View.VISIBLE);

            if (orientation == ORIENTATION_WINDOWED) {
                topBar.setBackgroundResource(R.drawable.portalplayer_backgroundtop);
                bottomBar.setBackgroundResource(R.drawable.portalplayer_backgroundbottom);
            }
            else {
                topBar.setBackgroundColor(Color.parseColor("#80000000"));
                bottomBar.setBackgroundColor(Color.parseColor("#80000000"));
            }

            videoNameText.setVisibility(View.VISIBLE);
            topBar.setVisibility(View.VISIBLE);
            centerView.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
            videoNameText.setVisibility(View.VISIBLE);
            topTools.setVisibility(View.VISIBLE);
            showing = true;
            updateProgress();
        }

        updatePlayIcon();
        // Each call posts a fresh progress message and a fresh check message, restarting both
        // loops.
        uiHandler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
        uiHandler.sendEmptyMessage(MSG_CHECK_ADS_VOD);
        Message msg = uiHandler.obtainMessage(MSG_FADE_OUT);
        // a timeout of 0 keeps the controller visible
        if (timeout != 0) {
            // remove last message
            uiHandler.removeMessages(MSG_FADE_OUT);
            uiHandler.sendMessageDelayed(msg, timeout);
        }

    }

    /**
     * Empties the ad list in place; a later setAdList sees it empty and rebuilds it.
     */
    public void clearAdList() {
        if (adList != null) {
            adList.clear();
        }
    }

    @Override
    public void onBufferingUpdate(int direction) {
    }

    /**
     * Returns true when it consumed the back press by leaving fullscreen.
     */
    public boolean handleBackPress() {
        if (orientation == ORIENTATION_FULLSCREEN) {
            exitFullscreen();
            return true;
        }
        return false;
    }

    /**
     * Does nothing without a listener; otherwise reports the exit with orientation code 1 and
     * shows the windowed controls.
     */
    public void exitFullscreen() {
        if (eventListener != null) {
            eventListener.onFullscreenChanged(false, 1);
            setOrientation(ORIENTATION_WINDOWED);
            show();
        }
    }

    public View getBuyIcon() {
        return buyIcon;
    }

    /**
     * Returns ms: seekMode 3 gives the offset from the window start, seekMode 4 the surface's raw
     * present time, replay the player position, live the server-corrected seconds since event
     * start times 1000. Any other case gives 0.
     */
    public long getCurrentPosition() {
        long currentPosition = 0;
        if (mediaPlayer == null) {
            return 0;
        }
        if (mediaPlayer instanceof VideoSurface && playMode == PLAY_MODE_TIME_SHIFT) {
            VideoSurface vs = (VideoSurface)mediaPlayer;
            Logger.debug("LiveMediaController", "getCurrentPosition mp.getPresentTime()" + vs.getPresentTime() + " mp.getDuration()" + vs.getDuration() + " mp.getCurrentPosition()" + vs.getCurrentPosition());
            if (seekMode == 3) {
                return vs.getPresentTime() -vs.getStartTime();
            } else if (seekMode == 4) {
                Logger.debug("LiveMediaController", "getCurrentPosition " + vs.getPresentTime());
                return vs.getPresentTime();
            }
        }
        if (playMode == PLAY_MODE_REPLAY) {
            return mediaPlayer.getCurrentPosition();
        }
        if (playMode == PLAY_MODE_LIVE) {

            return (DateFormatter.getCurrentTime() - timeDelay - eventStartTime) * 1000L;
        }
        return currentPosition;
    }

    /**
     * Returns ms or 0. seekMode 3 uses the surface window; other time-shift modes, live and replay
     * use the event span. Example: start 1000 and end 4600 give 3600000.
     */
    public long getDuration() {
        if (mediaPlayer == null) {
            return 0;
        }
        if (mediaPlayer instanceof VideoSurface && playMode == PLAY_MODE_TIME_SHIFT) {
            if (seekMode == 3) {
                VideoSurface vsf = (VideoSurface)mediaPlayer;
                Logger.debug("LiveMediaController", "getDuration, mp.getEndTime(): " + vsf.getEndTime()+"...   mp.getStartTime():  " + vsf.getStartTime());
                return vsf.getEndTime() - vsf.getStartTime();
            } else {
                long duration = eventEndTime * 1000 - eventStartTime * 1000;
                Logger.debug("LiveMediaController", "VideoType_TSTV Duration:" + duration);
                if (duration > 0) {
                    return duration;
                }
            }
        }
        if (playMode == PLAY_MODE_LIVE || playMode == PLAY_MODE_REPLAY) {
            long duration = eventEndTime * 1000 - eventStartTime * 1000;
            if (duration > 0) {
                return duration;
            }
        }
        return 0;
    }

    public ImageView getFavoriteIcon() {
        return favoriteIcon;
    }

    public TextView getSwitchRateButton() {
        return rateText;
    }

    /**
     * Always enters fullscreen with action 0; it never leaves fullscreen.
     */
    public void toggleFullscreen() {
        enterFullscreen(0);
    }

    public void togglePlayPause() {
        if (mediaPlayer == null) {
            return;
        }

        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            if (eventListener != null) {
                eventListener.onPause();
            }
        } else {
            mediaPlayer.start();
            if (eventListener != null) {
                eventListener.onPlay();
            }
        }
        updatePlayIcon();
    }

    /**
     * Returns the position in ms, or the seconds since start on the early return below, or 0 when
     * there is no player or a drag is active.
     */
    protected int updateProgress() {
        if (mediaPlayer == null || seeking) {
            return 0;
        }

        long position = getCurrentPosition();
        long duration = getDuration();
        if (LiveMediaController.this.seekBar != null) {
            // Primary progress: position over duration on the 0–10000 scale, plus seekBase in
            // seekMode 4. Live uses seconds since event start over the event length. Example: 1800
            // of 3600 gives 5000.
            if (duration > 0 && LiveMediaController.this.playMode != PLAY_MODE_LIVE) {

                if(LiveMediaController.this.playMode == PLAY_MODE_TIME_SHIFT){
                    if (seekMode == 3) {
                        long pos = 10000L*position / duration;
                        LiveMediaController.this.seekBar.setProgress((int) pos);
                    }else if(seekMode ==4){
                        long pos = 10000L * position / duration;
                        pos = seekBase + pos;
                        LiveMediaController.this.seekBar.setProgress((int)pos);
                    }

                }else{
                    long pos = 10000L * position / duration;
                    LiveMediaController.this.seekBar.setProgress((int)pos);
                }

            } else if (LiveMediaController.this.playMode == PLAY_MODE_LIVE) {
                long total = eventEndTime - eventStartTime;
                long currentTime = System.currentTimeMillis() / 1000 - timeDelay - eventStartTime;
                if (total > 0) {
                    LiveMediaController.this.seekBar.setProgress((int)(currentTime * 10000 / total));
                }
            }

            // Secondary progress marks how far real time has reached in the time-shift window.
            // Example: window start 1000 s, now 1600 s, length 3600 s gives 1666.
            if ((LiveMediaController.this.mediaPlayer instanceof VideoSurface)
                    && LiveMediaController.this.playMode == PLAY_MODE_TIME_SHIFT && duration > 0) {
                long currentTime;
                if (seekMode == 3) {
                    final VideoSurface vs = (VideoSurface)mediaPlayer;
                    long start = vs.getStartTime()/1000;
                    long len = getDuration()/1000;
                    currentTime = System.currentTimeMillis() / 1000 - timeDelay -start;
                    // If the position is past real time, the method returns before the secondary
                    // bar and time labels are updated.
                    if(position / 1000 > currentTime){
                        return (int)currentTime;
                    }
                    if (len > 0) {
                        LiveMediaController.this.seekBar.setSecondaryProgress((int)(currentTime * 10000 / len));
                    }
                } else if (seekMode == 4) {
                    long len = getDuration()/1000;

                    currentTime = System.currentTimeMillis() / 1000 - timeDelay - eventStartTime;
                    if (position / 1000 > currentTime) {
                        return (int)currentTime;
                    }
                    if(len > 0){
                        LiveMediaController.this.seekBar.setSecondaryProgress((int)(currentTime * 10000 / len));
                    }
                }

            }
        }

        // Replay labels: event start plus position, and event end.
        if (LiveMediaController.this.playMode == PLAY_MODE_REPLAY) {
            String currentTimeText = LiveMediaController.this.timeFormat.format(new Date(LiveMediaController.this.eventStartTime * 1000 + position));
            String endTimeText = LiveMediaController.this.timeFormat.format(new Date(LiveMediaController.this.eventEndTime * 1000));
            LiveMediaController.this.videoTimeText.setText((currentTimeText) + "/" + endTimeText);
            LiveMediaController.this.startTimeText.setText(currentTimeText);
            LiveMediaController.this.endTimeText.setText(endTimeText);
        }

        if ((LiveMediaController.this.mediaPlayer instanceof VideoSurface) && LiveMediaController.this.playMode == PLAY_MODE_TIME_SHIFT) {
            if (seekMode == 3) {
                VideoSurface vs = (VideoSurface)mediaPlayer;
                final String start_time = timeFormat.format(new Date(vs.getPresentTime()));
                final String duration_time = timeFormat.format(new Date(vs.getEndTime()));
                final String textStr2 = "<font  color='#CCCCCC'>" + start_time + "/" + duration_time + "</font>";
                videoTimeText.setText(Html.fromHtml(textStr2));
                videoTimeText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                startTimeText.setText(start_time);
                endTimeText.setText(duration_time);
            } else if (seekMode == 4) {
                // seekMode 4 labels are derived from the bar value, so they include seekBase.
                final long hCurrent = getDuration() * seekBar.getProgress() / 10000;
                long currentTime = eventStartTime*1000 + hCurrent;
                Logger.debug("LiveMediaController", "currentTime:" + currentTime);
                final String start_time = timeFormat.format(new Date(currentTime));
                final String durationString = DateFormatter.format(eventEndTime, timeFormat);
                final String textStr2 = "<font  color='#CCCCCC'>" + start_time + "/" + durationString + "</font>";
                videoTimeText.setText(Html.fromHtml(textStr2));
                videoTimeText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                startTimeText.setText(start_time);
                endTimeText.setText(durationString);
                Logger.debug("LiveMediaController", "textStr2:" + Html.fromHtml(textStr2) + " start_time:" + start_time + " durationString:" + durationString);
            }
        }

        if ((LiveMediaController.this.mediaPlayer instanceof VideoSurface) && LiveMediaController.this.playMode == PLAY_MODE_LIVE) {
            final String start_time = DateFormatter.format(eventStartTime * 1000, timeFormat);
            final String durationString = DateFormatter.format(eventEndTime * 1000, timeFormat);
            final String textStr2 = "<font  color='#CCCCCC'>" + start_time + "/" + durationString + "</font>";
            videoTimeText.setText(Html.fromHtml(textStr2));
            videoTimeText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            startTimeText.setText(start_time);
            endTimeText.setText(durationString);
        }
        return (int)position;
    }

    public boolean isLocked() {
        return locked;
    }

    /**
     * Touches are ignored until a player is set.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mediaPlayer == null) {
            Logger.error("onTouchEvent mPlayer is null");
            return false;
        }
        float dX,dY;
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();

        int eventAction = event.getAction();
        switch (eventAction) {
            // A tap toggles the bars; returning true here is what makes the view receive the
            // following moves and the up.
            case MotionEvent.ACTION_DOWN:
                touchMode = GESTURE_NONE;
                touchDownX = event.getX();
                touchDownY = event.getY();
                if (isShowing()) {
                    hide();
                }else {
                    show();
                }
                break;
            case MotionEvent.ACTION_UP:
                // On release a volume drag reports the final level, using the same 1.5 scale as
                // the slide. Example: max 15 and a drag up half the height give 0.75, so 11. Any
                // gesture then closes its overlay.
                if (touchMode != GESTURE_NONE) {
                    if (touchMode == GESTURE_VOLUME) {
                        // 1.5 volume will be max
                        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                        float w = (float) (-1.5 * (event.getY() - touchDownY) / measuredHeight);

                        if (eventListener != null) {
                            eventListener.onVolumeChanged((int)(max * w));
                        }
                    }
                    hideGestureOverlay(touchMode);
                }
                touchMode = GESTURE_NONE;
                return false;
            case MotionEvent.ACTION_MOVE:
                 dX = event.getX() - touchDownX;
                 dY = event.getY() - touchDownY;
                // Moves within the touch slop are not treated as gestures.
                if ((Math.abs(dX) > touchSlop) || (Math.abs(dY) > touchSlop)) {
                    if (!isShowing()) {
                        Logger.info("onTouchEvent ACTION_MOVE show");
                        show();
                    }
                } else {
                    return false;
                }

                // The first move past the slop only picks the gesture: mostly horizontal seeks;
                // vertical on the left half changes brightness and on the right half volume.
                // Changes start on the next move.
                if (touchMode == GESTURE_NONE) {
                    if (Math.abs(dX) >= Math.abs(dY)) {
                        touchMode = GESTURE_SEEK;
                    } else if (touchDownX < measuredWidth / 2) {
                        touchMode = GESTURE_BRIGHTNESS;
                    } else {
                        touchMode = GESTURE_VOLUME;
                    }
                    showGestureOverlay(touchMode);
                } else {
                    if (touchMode == GESTURE_SEEK) {
                        seekByGesture(dX / 5);
                    } else if (touchMode == GESTURE_BRIGHTNESS) {
                        onBrightnessSlide(-dY / measuredHeight);
                    } else {
                        // 1.5 volume will be max
                        float s = (float) (-1.5 * dY / measuredHeight);
                        onVolumeSlide(s);
                    }
                }

                break;
        }
        return true;
    }
    /**
     * Builds the list only when none is pending; it keeps ads with an insert time other than
     * empty, "0" or "-1", and drops an ad whose time equals the one last kept. Example:
     * "30","30","90","30" keeps 30, 90, 30; input order becomes play order.
     */
    public void setAdList(List<AdListResp.AdItem> mVideoAdList) {

            if (adList==null || adList.size()==0) {
                adList = new ArrayList<AdListResp.AdItem>();
                if (mVideoAdList != null && mVideoAdList.size() >0) {
                    String temp = "-1";
                    for (AdListResp.AdItem ad : mVideoAdList) {
                        if (!TextUtils.isEmpty(ad.insert_time) && !ad.insert_time.equals("0") && !ad.insert_time.equals("-1")) {
                            if (!ad.insert_time.equals(temp)) {
                                Logger.debug("LiveMediaController", "有片中广告");
                                temp = ad.insert_time;
                                adList.add(ad);
                            }

                        }
                    }
                }
            }
            Logger.info("LiveMediaController","mVideoAdList.size:"+adList.size());


    }

    public void setBuyIconVisibility(int v) {
        if (buyIcon != null) {
            buyIcon.setVisibility(v);
        }
    }

    /**
     * Times are in seconds; showing starts both loops with the new event.
     */
    public void setCurrentEventInfo(long startTime, long endTime) {
        eventStartTime = startTime;
        eventEndTime = endTime;
        show();
    }

    /**
     * The view must not be null and is expected to hold player_progress_text for the buffering
     * percent.
     */
    public void setLoadingView(View v) {
        loadingView = v;
        loadingText = (TextView)loadingView.findViewById(R.id.player_progress_text);
    }

    public void setLock(boolean lock) {
        this.locked = lock;
    }

    /**
     * Places one dot per mark at (start time − delay) / duration. Example: start 600, delay 0,
     * duration 3600 give 0.1667. With duration 0 every dot stays at 0; info must not be null.
     */
    public void setMarkInfo(MarkInfo info, long duration, long timeDelay) {
        markInfo = info;

        List<MarkInfo.MarkItem> markItems = info.getMark_list();
        float mMarkList[] = new float[markItems.size()];

        if (duration != 0) {
            for (int i = 0; i < markItems.size(); i++) {
                mMarkList[i] = (float)(1.0 * (Long.parseLong(markItems.get(i).getStart_time()) - timeDelay) / duration);
            }
        }

        if (seekBar != null) {
            seekBar.setDots(mMarkList);
            seekBar.invalidate();
        }
    }

    public void setMediaControllerEventListener(ControllerEventListener listener) {
        eventListener = listener;
    }

    @Override
    public void setMediaPlayer(MediaPlayerControl player) {
        mediaPlayer = player;
        updatePlayIcon();
    }

    /**
     * Windowed shows one combined time label and the portrait push icon. Fullscreen shows separate
     * start and end labels, the lock, rate, share and landscape push controls, and shows next only
     * when its tag is "1".
     */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
        if (orientation == ORIENTATION_WINDOWED) {
            startTimeText.setVisibility(View.GONE);
            endTimeText.setVisibility(View.GONE);
            videoTimeText.setVisibility(View.VISIBLE);
            screenLockIcon.setVisibility(View.GONE);
            nextIcon.setVisibility(View.GONE);

            topBar.setBackgroundResource(R.drawable.portalplayer_backgroundtop);
            bottomBar.setBackgroundResource(R.drawable.portalplayer_backgroundbottom);
            fullscreenButton.setVisibility(View.VISIBLE);
            exitFullscreenIcon.setVisibility(View.GONE);
            fullscreenTools.setVisibility(View.GONE);

            rateText.setVisibility(View.GONE);
            pushView.setVisibility(View.GONE);
            topTools.setVisibility(View.VISIBLE);
            pushPortraitIcon.setVisibility(View.VISIBLE);
        } else {
            startTimeText.setVisibility(View.VISIBLE);
            endTimeText.setVisibility(View.VISIBLE);
            videoTimeText.setVisibility(View.GONE);

            if ("1".equals(nextIcon.getTag())) {
                nextIcon.setVisibility(View.VISIBLE);
            } else {
                nextIcon.setVisibility(View.GONE);
            }

            screenLockIcon.setVisibility(View.VISIBLE);

            topBar.setBackgroundColor(Color.parseColor("#80000000"));
            bottomBar.setBackgroundColor(Color.parseColor("#80000000"));
            videoNameText.setVisibility(View.VISIBLE);
            fullscreenTools.setVisibility(View.VISIBLE);

            fullscreenButton.setVisibility(View.GONE);
            exitFullscreenIcon.setVisibility(View.VISIBLE);
            rateText.setVisibility(View.VISIBLE);
            pushView.setVisibility(View.VISIBLE);
            shareIcon.setVisibility(View.VISIBLE);
            topTools.setVisibility(View.VISIBLE);
            pushPortraitIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Resets both progress values so the old mode's positions do not stay on the bar.
     */
    public void setPlayMode(int playmode) {
        playMode = playmode;

        if (seekBar != null) {
            seekBar.setSecondaryProgress(0);
            seekBar.setProgress(0);
        }
    }

    public void setSeekControlListener(SeekControlListener l) {
        this.seekControlListener = l;
    }

    /**
     * Saves the current volume before muting so restoreVolume can bring it back.
     */
    public void setSilentMode() {
        savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
    }

    public void setTimeDelay(long timeDelay) {
        this.timeDelay = timeDelay;
    }

    /**
     * Duration is in seconds; the check loop compares it with position or wall clock depending on
     * the mode.
     */
    public void setTryWatch(boolean tryWatch, int duration) {
        this.tryWatch = tryWatch;
        this.tryWatchDuration = duration;
    }

    public void setTryWatchStartTime(long time) {
        this.tryWatchStartTime = time;
    }

    public void setVideoName(String videoName) {
        if (videoNameText != null) {
            videoNameText.setText(videoName);
        }
    }

    /**
     * Callbacks through which the controller asks the host to act; most calls are skipped while no
     * listener is set. onSeekLive receives seconds from event start. onSwitchProgram is called
     * with true at the event end and at the credits skip, and with false from the next button and
     * at the end of the time-shift window.
     */
    public static interface ControllerEventListener {
        void onFullscreenChanged(boolean fullscreen, int orientation);// 全屏切换(true:进入全屏\false:退出全屏)

        void onVolumeChanged(int volume);// 滑动屏幕设置音量

        void onPause();// 暂停

        void onPlay();// 继续播放

        void onOpenChannelList();// 打开频道列表

        void onFavorite();// 收藏

        void onResumeLive();// 恢复直播

        void onPush();// 推送

        void onSwitchRate();// 播放率切换

        void onSeekLive(long offset);

        void onPlayAd(String adId);// 播放片中广告

        void onTryWatchEnd();// 试看

        void onSwitchProgram(boolean downwards);// 切换节目

        void onSeekDirection(boolean isForward);

        void onShare();// 分享

        void onBuy();// 购买
    }
}
