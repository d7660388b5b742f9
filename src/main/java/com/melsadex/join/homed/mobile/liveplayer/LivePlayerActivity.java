/*
 * Plays a TV channel in one of three modes: live, lookback of a past programme, or time shift
 * within the current programme. It also shows the programme list and recommended channels, runs
 * pre-roll, mid-roll and post-roll ads, and can push playback to a TV. onCreate reads the launch
 * extras, binds views and listeners and calls loadChannel. That fetches the channel detail and
 * goes through checkLimitAndPlay and dispatchPlay into playLive, playTimeShift or loadEvent and
 * playLookBack; each builds a URL with query parameters and hands it to startPlayer. Ads run on
 * the ad controller's own player through loadAdList, loadAd, playAdDetail and playNextAd, with
 * countdownHandler driving the skip label. Fields such as playMode, channelId, eventId, eventItem,
 * seekTime, offTime and adState are shared by every callback and lifecycle method, so a change on
 * one path decides what onResume, onPause and the player listeners do next.
 */
package com.melsadex.join.homed.mobile.liveplayer;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.melsadex.android.net.cache.JSONApiHelper;
import com.melsadex.join.homed.mobile.dispatch.ScreenSize;
import cn.melsadex.android.widget.MergeAdapter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.DeviceListLoader;
import com.melsadex.join.homed.action.ActionTracker;
import com.melsadex.join.homed.action.UserActionPoster;
import com.melsadex.join.homed.data.ApiClient;
import com.melsadex.join.homed.data.ImageLoader;
import com.melsadex.join.homed.data.PrefsManager;
import com.melsadex.join.homed.data.ToastUtil;
import com.melsadex.join.homed.entity.AdListResp;
import com.melsadex.join.homed.entity.BaseResponse;
import com.melsadex.join.homed.entity.ChannelDetail;
import com.melsadex.join.homed.entity.EventDetail;
import com.melsadex.join.homed.entity.EventListObject;
import com.melsadex.join.homed.entity.LimitInfo;
import com.melsadex.join.homed.entity.MarkInfo;
import com.melsadex.join.homed.entity.OrderListObject;
import com.melsadex.join.homed.entity.PriceInfoObject;
import com.melsadex.join.homed.entity.RecommendData;
import com.melsadex.join.homed.entity.RespDevList;
import com.melsadex.join.homed.entity.VideoDetail;
import com.melsadex.join.homed.mobile.ActivityStackManager;
import com.melsadex.join.homed.mobile.BaseActivity;
import com.melsadex.join.homed.mobile.ChangeInfoActivity;
import com.melsadex.join.homed.mobile.MainActivity;
import com.melsadex.join.homed.mobile.R;
import cn.melsadex.business.common.annualmeeting.RemindFragment;
import com.melsadex.join.homed.mobile.account.LoginActivity;
import com.melsadex.join.homed.mobile.control.CastController;
import com.melsadex.join.homed.mobile.dispatch.LinkHandler;
import com.melsadex.join.homed.mobile.dispatch.Logger;
import com.melsadex.join.homed.mobile.dispatch.RateHelper;
import com.melsadex.join.homed.mobile.liveplayer.adapter.EventListAdapter;
import com.melsadex.join.homed.mobile.vodplayer.adapter.RecommendAdapter;
import com.melsadex.join.homed.mobile.media.EpgActivity;
import cn.melsadex.business.common.annualmeeting.PlayLoadingFragment;
import com.melsadex.join.homed.mobile.pay.OrderVipActivity;
import com.melsadex.join.homed.mobile.pay.PackageFeeListActivity;
import com.melsadex.join.homed.mobile.shareapi.QqShareUiListener;
import com.melsadex.join.homed.mobile.smartcard.BindCaCardActivity;
import com.melsadex.join.homed.mobile.videoviewfragment.ChannelSwitchFragment;
import com.melsadex.join.homed.mobile.videoviewfragment.PortalShareFullScreenDialog;
import com.melsadex.join.homed.mobile.videoviewfragment.PushHelpFragment;
import com.melsadex.join.homed.mobile.videoviewfragment.SwitchRateFragment;
import com.melsadex.join.homed.mobile.widget.AdMediaController;
import com.melsadex.join.homed.mobile.widget.AdapterItemClickListener;
import com.melsadex.join.homed.mobile.widget.LiveMediaController;
import com.melsadex.join.homed.mobile.widget.MessageDialog;
import com.melsadex.join.homed.mobile.widget.PageStateLayout;
import com.melsadex.join.homed.mobile.widget.VodInfoPanel;
import com.melsadex.join.homed.util.DateFormatter;
import com.melsadex.join.homed.util.NetworkUtils;
import com.melsadex.join.homed.widget.DialogResultListener;
import com.melsadex.join.homed.widget.orientation.CommentDialog;
import com.melsadex.join.homed.widget.orientation.OrientationCallback;
import com.melsadex.join.mediaplayer.MediaPlayerHandle;
import com.melsadex.join.mediaplayer.VideoSurface;
import com.melsadex.join.mobile.application.MobileApplication;
import com.melsadex.join.protocol.a7.ServiceHelper;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LivePlayerActivity extends BaseActivity {
    // *******************************************************************************************
    // CHANNEL_ID, PLAY_MODE, EVENT_ID, EVENT_START_TIME, EVENT_END_TIME, SEEK_TIME, SHIFT_TYPE
    // LABEL_PARAM, ACTION_PARAM
    // playMode = 1 (CHANNEL_ID)
    // playMode = 2 (CHANNEL_ID, EVENT_ID, EVENT_START_TIME)
    // playMode = 3 (CHANNEL_ID, EVENT_ID, EVENT_START_TIME, EVENT_END_TIME, SHIFT_TYPE, SEEK_TIME)
    // *******************************************************************************************
    public static final String CHANNEL_ID = "EXTRA_CHANNEL_ID";
    public static final String PLAY_MODE = "EXTRA_PLAY_MODE";
    public static final String EVENT_ID = "EXTRA_EVENT_ID";
    public static final String EVENT_START_TIME = "EXTRA_EVENT_START_TIME";
    public static final String EVENT_END_TIME = "EXTRA_EVENT_END_TIME";
    public static final String SEEK_TIME = "EXTRA_SEEK_TIME";
    public static final String SHIFT_TYPE = "EXTRA_SHIFT_TYPE";
    public static final String LABEL_PARAM = "EXTRA_LABEL_PARAM";
    public static final String ACTION_PARAM = "EXTRA_ACTION_PARAM";
    /**
     * Values stored in PLAY_MODE and in playMode. parseIntent defaults a missing mode to
     * PLAY_MODE_CHANNEL, and playMode changes at runtime. Time shift falls back to channel when it
     * completes or hits a 404 error. A list click on a past event switches to lookback, and
     * seeking from live switches to time shift.
     */
    public static final int PLAY_MODE_CHANNEL = 1;
    public static final int PLAY_MODE_LOOKBACK = 2;
    public static final int PLAY_MODE_TIMESHIFT = 3;

    /**
     * Preference key for the last chosen bit rate. onCreate stores an empty string here, so the
     * first setRateList of each activity picks RateHelper's default and saves it. Later channel or
     * event loads in the same activity reuse the saved rate, as long as the new rate list still
     * contains it.
     */
    private static final String LAST_PLAY_RATE = "LIVE_LAST_PLAY_RATE";
    private static final String TAG = "LivePlayerActivity";

    /**
     * Ad phase of the activity. ad_before, ad_middle and ad_after name the insertion point whose
     * ads are playing and map to adDurations slots 0, 1 and 2. movie is set in onPrepared once the
     * main stream is ready. free is the initial value and the value after post-roll ads end.
     * onResume and resumePlayback reload the current ad whenever the state is one of the three ad
     * phases.
     */
    private enum STATE {
        movie, ad_before, ad_middle, ad_after, free
    }

    /**
     * Accelerometer listener that turns readings into orientationCallback calls. onResume
     * registers it and onPause unregisters it, so orientation changes are followed only while the
     * activity is in front.
     */
    private CommentDialog orientationListener;
    //重力加速度传感器
    private SensorManager sensorManager;
    private Sensor accelerometer;

    // arguments
    private String channelId;
    private String eventId;
    private String eventStartTime, eventEndTime;
    // cached data
    private ChannelDetail channelDetail;
    private EventDetail eventDetail;
    private EventListObject.EventListItem eventItem;
    /**
     * Full URL handed to the player, including its query. It is rebuilt by playLive, playTimeShift
     * and playLookBack, and reused as it stands when remind type 2 is confirmed.
     */
    private String playUrl;

    /**
     * First time-shift URL of the channel, set by loadChannel when is_tstv is 1 and cleared to
     * null otherwise. playTimeShift shows a tip instead of playing when it is empty.
     */
    private String timeShiftUrl;
    /**
     * Time-shift limit entry (service "1") kept by checkLimitAndPlay. onSeekLive and the seek
     * branch of playTimeShift compare positions against its end time.
     */
    private LimitInfo.Limit_list limitInfo;
    /**
     * Token passed as playtoken in time-shift URLs; onSeekLive copies it from the channel detail
     * before switching to time shift.
     */
    private String playToken;
    /**
     * offTime is a lookback resume position in seconds: onPrepared seeks to it and then resets it
     * to 0. timeDelay is local clock seconds minus server UTC, computed by fetchTimeDelay and
     * passed to the controller.
     */
    private long offTime, timeDelay;
    /**
     * Markers parsed from the event detail by loadEvent; null when the event has none or parsing
     * fails.
     */
    private MarkInfo markInfo;            // 打点详情
    private String labelParam;
    /**
     * Entry source code from the launch intent. -1 means none, and then onResume and loadChannel
     * post no entry action. Switching channel overwrites it with 5 (channel list) or 9
     * (recommendation).
     */
    private long actionParam = -1L;
    /**
     * Orientation the player currently uses. It is compared by orientationCallback,
     * adjustPlayerSize, showError and onPlayFailed, and set by onFullscreenChanged.
     */
    private int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    // 1 live; 2 回看; 3 时移
    private int playMode = PLAY_MODE_CHANNEL;
    /**
     * Set when checkLimitAndPlay finds an active lookback limit. After that, a 404 player error
     * outside time shift is swallowed without the "deleted" toast or the failure remind.
     */
    private boolean playbackLimited = false;
    /**
     * Current bit rate name. "normal" and "org" add no rate parameter to play URLs; any other
     * value is appended as rate=<value>.
     */
    private String rate = "normal";
    /**
     * Rates left after RateHelper.filterRates. The switch dialog opens only when this list is
     * non-null and non-empty.
     */
    private List<String> rateList = null;
    /**
     * From the SHIFT_TYPE extra, default 0. syncPlayStatus sends real start and end times when
     * this is 1 or isTimeShift is set, and zeros otherwise.
     */
    private int shiftType = 1;
    /**
     * Becomes true in onSeekLive. It picks the branch of playTimeShift that takes the window from
     * eventItem and seekTime instead of from the intent's start and end extras.
     */
    private boolean isTimeShift = false;

    /**
     * Guard for 404 errors. After time shift fails over to live it is set to false, so the next
     * 404 only sets it back to true and is otherwise ignored. onResumeLive sets it the same way.
     */
    private boolean toLive = true;
    /**
     * Seconds from the start of the time-shift window, kept as a string. onPrepared multiplies it
     * by 1000 and adds the stream start. parseIntent can leave it null when the extra is absent,
     * and later code tests it with TextUtils.isEmpty.
     */
    private String seekTime = "0";
    /**
     * Read from the playstyles preference in onCreate. 1 selects the hls protocol and player type
     * 4; any other value selects http and type 3.
     */
    private int playStyle = 0;
    /**
     * Favourite state shown by updateFavoriteView. It is taken from channel detail on every load
     * and flipped only after a successful server toggle.
     */
    private Boolean isFavorite = false;

    // 当前是否处于多屏同步状态
    private boolean pushScreen = false;
    /**
     * Stops loadChannel from posting the entry action more than once. It is reset on channel
     * switches, and in onResume when no channel or event is loaded yet.
     */
    private boolean actionReported = false;
    /**
     * Set before leaving for package purchase or card binding. onResume then reloads the whole
     * channel instead of resuming playback, so the new purchase state is read.
     */
    private boolean returnFromOrder = false;

    /**
     * Current ad phase; see STATE. onPause and onResume read it to decide between saving an ad
     * position and replaying the main stream.
     */
    private STATE adState = STATE.free;
    /**
     * Id of the ad being played, saved by loadAd so resumePlayback and onResume can load the same
     * ad again.
     */
    private String adId = null;
    /**
     * From the ad list's is_vip field. It decides whether the skip button goes to VIP ordering or
     * skips straight away.
     */
    private boolean isVip = false;
    /**
     * Position in adList.list of the loaded ad. playNextAd and the skip paths advance it, and
     * loadAdList resets it to 0.
     */
    private int adIndex = 0;
    /**
     * Seconds left for the ads at each insertion point (pre, mid, post). loadAd fills a slot with
     * this ad's detail duration plus the listed durations of later ads at the same point; the
     * countdown subtracts the player position from it.
     */
    private int[] adDurations = {0, 0, 0};   // 贴片广告
    /**
     * Ad position in seconds, saved before leaving for login or VIP ordering and in onPause. The
     * ad controller's onStart seeks back to it and clears it.
     */
    private long adOffTime = 0;
    /**
     * Index into the current ad's urls used by the detail button. loadAd and bindAdControls reset
     * it, and handler message 2 steps it.
     */
    private int adUrlIndex = 0;

    // view binding
    View playerWrap;        //播放器布局
    VideoSurface videoSurface;
    View loadingView;       //播放器缓冲布局
    LiveMediaController mediaController;        //视频控制菜单
    TextView channelNameView;
    ImageView favoriteIcon;
    TextView favoriteText;
    ImageView posterView;
    ListView listView;
    PageStateLayout pageStateLayout;
    View remindHolder;    // 提示的容器
    View playbackCorner;
    AdMediaController adMediaController;
    View errorLayout;
    /**
     * Merge adapter holding headers and adapters in the order they are added; setupLists creates a
     * new one on every channel load.
     */
    MergeAdapter adapter;
    VodInfoPanel seekPreview;

    /**
     * Ads for the current programme, sorted by insert time. Insert time "0" marks pre-roll, "-1"
     * post-roll, and any other value a mid-roll position.
     */
    AdListResp adList;
    EventListAdapter eventAdapter;
    RecommendAdapter recommendAdapter;

    // 0/1/3/4: 广告倒计时; 2: 切换广告详情地址
    private Handler countdownHandler = new Handler() {
        // Drives the ad skip label and the detail-link rotation on the main thread. Messages 0, 1,
        // 3 and 4 form the countdown, and message 2 steps the detail link. Each message posts at
        // most one follow-up, so there is one chain per kind at a time.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                case 1:
                case 3:
                case 4:
                    // While a remind fragment covers the player, the tick returns without posting
                    // again, so the countdown chain stops. It restarts only when the ad
                    // controller's onStart posts message 0.
                    if (remindHolder.getVisibility() == View.VISIBLE) {
                        // 提示正在显示, 停止计时器
                        return;
                    }

                    // Remaining total for the current insertion point; it stays 0 outside the
                    // three ad phases.
                    long totalSecond = 0;
                    if (adState == STATE.ad_before) {
                        totalSecond = adDurations[0];
                    } else if (adState == STATE.ad_middle) {
                        totalSecond = adDurations[1];
                    } else if (adState == STATE.ad_after) {
                        totalSecond = adDurations[2];
                    }

                    // Player positions are in milliseconds; dividing by 1000 gives whole seconds,
                    // which lastSecond and timer use.
                    long currentSecond = adMediaController.getPlayer().getCurrentPosition() / 1000;

                    // seconds
                    long lastSecond = totalSecond - currentSecond;

                    // getDuration returning -1 is treated as 0, so timer becomes 0 and message 0
                    // posts nothing further.
                    long duration = adMediaController.getPlayer().getDuration();
                    long durationSecond = duration == -1 ? 0 : duration / 1000;
                    long timer = Math.max(0, durationSecond - currentSecond);

                    // Messages 4 and 3 make the label count down to 1 and then 0, a second apart,
                    // before message 1 moves on. Example: total 30 s, position 29 s, so timer 1
                    // and lastSecond 1. Message 0 shows 1 and posts 3; message 3 shows 0 and posts
                    // 1 a second later; message 1 calls playNextAd.
                    if (msg.what == 1) {
                        adMediaController.getTimeButton().setText(getResources().getString(R.string.pass_ad, lastSecond - 1 + ""));
                        playNextAd();
                    } else if (msg.what == 3) {
                        Logger.logArgs(new Object[]{"LivePlayerActivity", "lastSecond: " + lastSecond});
                        adMediaController.getTimeButton().setText(getResources().getString(R.string.pass_ad, "0"));
                        countdownHandler.sendEmptyMessageDelayed(1, 1000);
                    } else if (msg.what == 4) {
                        adMediaController.getTimeButton().setText(getResources().getString(R.string.pass_ad, "1"));
                        countdownHandler.sendEmptyMessageDelayed(3, 1000);
                    } else if (msg.what == 0) {
                        // Message 0 is the normal tick. While at least 2 seconds of this ad
                        // remain, it shows the remaining total for the insertion point and posts
                        // itself again. At 1 second it picks the closing sequence from lastSecond.
                        // At 0 nothing is posted.
                        if (timer >= 2) {
                            adMediaController.getTimeButton().setText(getResources().getString(R.string.pass_ad, lastSecond + ""));
                            countdownHandler.sendEmptyMessageDelayed(0, 1000);
                        } else if (timer == 1) {
                            adMediaController.getTimeButton().setText(getResources().getString(R.string.pass_ad, lastSecond + ""));
                            Logger.logArgs(new Object[]{"LivePlayerActivity", "lastSecond: " + lastSecond});
                            if (lastSecond == 1) {
                                countdownHandler.sendEmptyMessageDelayed(3, 1000);
                            } else if (lastSecond == 2) {
                                countdownHandler.sendEmptyMessageDelayed(4, 1000);
                            } else {
                                // A lastSecond above 2 means more ads remain at this insertion
                                // point, so message 1 follows directly and playNextAd loads the
                                // next ad.
                                countdownHandler.sendEmptyMessageDelayed(1, 1000);
                            }
                        }
                    }
                    break;
                case 2:
                    // Message 2 moves the detail button to the next link. It then schedules the
                    // following step after that link's url_times delay in milliseconds, and stops
                    // once the urls run out.
                    adUrlIndex++;
                    if (adList.list.get(adIndex).urls != null && adUrlIndex < adList.list.get(adIndex).urls.length) {
                        countdownHandler.sendEmptyMessageDelayed(2, adList.list.get(adIndex).url_times[adUrlIndex]);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    List<RecommendData.RecommendInfo> recommendList = new ArrayList<>();
    int recommendIndex = 0;

    /**
     * Handles the buttons of RemindFragment, keyed by the remind type given to showRemind. Every
     * primary click first hides the controller.
     */
    RemindFragment.ActionListener remindListener = new RemindFragment.ActionListener() {
        @Override
        public void onPrimaryClick(int remindType) {
            mediaController.hide();
            switch (remindType) {
                // Type 1 opens login in a new task.
                case 1: {
                    Intent intent = new Intent(LivePlayerActivity.this, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    return;
                }
                // Type 2 is the mobile-network prompt. Confirming hands playUrl straight to the
                // surface, skipping the network check in startPlayer that raised the prompt.
                case 2:
                    remindHolder.setVisibility(View.GONE);
                    if (videoSurface != null) {
                        videoSurface.stopPlayback();
                    }
                    videoSurface.setVideoURI(Uri.parse(playUrl), getPlayerType());
                    updateStatistics();
                    return;
                // Type 3 is the purchase prompt and opens the package list.
                case 3:
                    showPackageList();
                    return;
                // Types 4 and 5 (no network, playback failure) retry from loadChannel.
                case 4:
                case 5:
                    remindHolder.setVisibility(View.GONE);
                    loadChannel();
                    return;
                // Type 6 skips the remaining ads at this insertion point. adIndex moves to the
                // last adjacent ad with the same insert point, so playNextAd finds no next ad and
                // ends the ad phase.
                case 6:
                    while (hasNextAd(adState)) {
                        adIndex++;
                    }
                    playNextAd();
                    return;
                // Type 9 leads to smart-card binding; returnFromOrder makes onResume reload the
                // channel afterwards.
                case 9:
                    returnFromOrder = true;
                    BindCaCardActivity.start(LivePlayerActivity.this);
                    return;
                default:
                    return;
            }
        }

        @Override
        public void onSecondaryClick(int remindType) {
            // The secondary button of type 6 restores the skip label to the seconds left after
            // adOffTime and reloads the current ad. The ad controller's onStart then seeks the ad
            // to adOffTime.
            remindHolder.setVisibility(View.GONE);
            if (remindType == 6) {
                if (adOffTime != 0L) {
                    long totalSecond = 0;
                    if (adState == STATE.ad_before) {
                        totalSecond = adDurations[0];
                    } else if (adState == STATE.ad_middle) {
                        totalSecond = adDurations[1];
                    } else if (adState == STATE.ad_after) {
                        totalSecond = adDurations[2];
                    }
                    // Example: a pre-roll total of 45 s and adOffTime 10 shows 35.
                    long lastSecond = totalSecond - adOffTime;
                    adMediaController.getTimeButton().setText(getResources().getString(R.string.pass_ad, "" + lastSecond));
                }
                String adid = adList.list.get(adIndex).adid;
                loadAd(adState, adid);
            }
        }
    };

    /**
     * Receives local push-screen broadcasts. A sync extra that is true enters push mode and one
     * that is false exits it. A seek extra in seconds is applied only while push mode is on, and
     * the controller icons are refreshed after every broadcast.
     */
    private BroadcastReceiver pushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.melsadex.mobile.action.pushscreen".equals(intent.getAction())) {
                if (intent.hasExtra("multi_screen_sync")) {
                    if (intent.getBooleanExtra("multi_screen_sync", false)) {
                        Toast.makeText(LivePlayerActivity.this.getApplicationContext(), "推屏成功", Toast.LENGTH_LONG).show();
                        enterPushScreen();
                    } else {
                        Toast.makeText(LivePlayerActivity.this.getApplicationContext(), "TV端已退出，本次多屏同步中断", Toast.LENGTH_LONG).show();
                        exitPushScreen();
                    }
                }
                if (intent.hasExtra("multi_screen_seek") && pushScreen) {
                    long seekSecond = intent.getLongExtra("multi_screen_seek", -1L);
                    if (seekSecond != -1L && videoSurface != null) {
                        // Live positions are absolute stream times, so the offset is added to the
                        // stream start. In other modes the player seeks to the offset measured
                        // from 0.
                        if (playMode == PLAY_MODE_CHANNEL) {
                            videoSurface.seekTo(videoSurface.getStartTime() + seekSecond * 1000L);
                        } else {
                            videoSurface.seekTo(seekSecond * 1000L);
                        }
                    }
                }
                mediaController.setIconsEnabled(true, pushScreen);
            }
        }
    };

    /**
     * Maps sensor orientation to fullscreen changes. Each branch acts only when the orientation
     * differs from screenOrientation, and a return to portrait is ignored while the controller is
     * locked.
     */
    OrientationCallback orientationCallback = new OrientationCallback() {
        @Override
        public void onUndetermined() {
        }

        @Override
        public void onReverseLandscape() {
            if (screenOrientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                screenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                mediaController.enterFullscreen(screenOrientation);
            }
        }

        @Override
        public void onPortrait() {
            if (screenOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && !mediaController.isLocked()) {
                screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                mediaController.exitFullscreen();
            }
        }

        @Override
        public void onLandscape() {
            if (screenOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                mediaController.enterFullscreen(screenOrientation);
            }
        }
    };

    /**
     * errorShown marks the error layout as shown. The three Tipped flags let each kind of error
     * toast once per activity, while the error layout itself appears every time.
     */
    boolean errorShown = false;
    boolean dataErrorTipped = false;
    boolean networkErrorTipped = false;
    boolean serverErrorTipped = false;

    /**
     * Covers the player with PlayLoadingFragment in the remind holder, reusing one that is already
     * there, and hides the controller. commitAllowingStateLoss lets this run from network
     * callbacks even after instance state was saved.
     */
    private void showPlayLoading() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.remind_fragment_holder);
        remindHolder.setVisibility(View.VISIBLE);
        mediaController.hide();

        PlayLoadingFragment playLoadingFragment;
        if (fragment instanceof PlayLoadingFragment) {
            playLoadingFragment = (PlayLoadingFragment) fragment;
        } else {
            playLoadingFragment = new PlayLoadingFragment();
        }

        getSupportFragmentManager().beginTransaction().replace(R.id.remind_fragment_holder, playLoadingFragment).commitAllowingStateLoss();
    }

    /**
     * Removes the loading fragment only if it is what the holder shows and the holder is visible,
     * so a remind fragment put there meanwhile stays.
     */
    private void hidePlayLoading() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.remind_fragment_holder);
        if (fragment instanceof PlayLoadingFragment && remindHolder.getVisibility() == View.VISIBLE) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(fragment).commitAllowingStateLoss();
            remindHolder.setVisibility(View.GONE);
            mediaController.hide();
        }
    }

    /**
     * Starts or ends pushing to a TV. It needs login, then loads the device list. With no usable
     * device it shows help. When already pushing it asks whether to end. Otherwise it sends the
     * current play status and posts action 11.
     */
    private void handlePushScreen() {
        if (!isLoggedIn()) {
            showLoginDialog();
            return;
        }
        DeviceListLoader.load(new DeviceListLoader.DeviceListListener() {
            @Override
            public void onDeviceList(List<RespDevList.Device> list) {
                // 只有机顶盒/电视类型的设备才能接收推屏
                List<RespDevList.Device> tvDevices = new ArrayList<>();
                // Devices of type "1" or "2" are kept, and only when the list holds at least two
                // devices; a shorter or null list leaves tvDevices empty.
                if (list != null && list.size() >= 2) {
                    for (RespDevList.Device device : list) {
                        if (!device.device_type.equals("1") && !device.device_type.equals("2")) {
                            continue;
                        }
                        tvDevices.add(device);
                    }
                }
                if (tvDevices.size() == 0) {
                    // No target device: in SCREEN_ORIENTATION_LANDSCAPE, PushHelpFragment is shown
                    // under tag "3" unless one exists; any other orientation opens
                    // ChangeInfoActivity with type 14.
                    if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        mediaController.hide();
                        DialogFragment dialogFragment = (DialogFragment) getSupportFragmentManager().findFragmentByTag("3");
                        getSupportFragmentManager().popBackStack(null, 1);
                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        if (!(dialogFragment instanceof PushHelpFragment)) {
                            new PushHelpFragment().show(ft, "3");
                        }
                    } else {
                        Intent intent = new Intent(LivePlayerActivity.this, ChangeInfoActivity.class);
                        intent.putExtra("type", 14);
                        Bundle bundle = new Bundle();
                        bundle.putString("name", "多屏小助手");
                        bundle.putBoolean("showSearch", false);
                        intent.putExtra("data", bundle);
                        startActivity(intent);
                    }
                    return;
                }

                // The controller shows for 3000 ms with icons disabled, and the posted runnable
                // enables them again after the same 3000 ms.
                mediaController.show(3000);
                mediaController.setIconsEnabled(false, pushScreen);

                // 延迟显示mediaController,防止提前手动消失
                mediaController.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mediaController.setIconsEnabled(true, pushScreen);
                    }
                }, 3000L);

                // Already pushing: the dialog's result 104 ends push mode locally and sends code
                // 10110 through CastController.
                if (pushScreen) {
                    MessageDialog dialog = MessageDialog.newInstance(100);
                    dialog.show(getSupportFragmentManager(), "exitPushScreen");
                    getSupportFragmentManager().executePendingTransactions();
                    dialog.setContent("是否结束推屏？", "否", "", "是");
                    dialog.setButtonVisibility(View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE);
                    dialog.setDialogResultListener(new DialogResultListener() {
                        @Override
                        public void onResult(int result) {
                            if (result == 104) {
                                Toast.makeText(LivePlayerActivity.this.getApplicationContext(), "结束推屏", Toast.LENGTH_LONG).show();
                                exitPushScreen();
                                // 通知tv端结束同步
                                CastController.getInstance(LivePlayerActivity.this).sendTimeAndVolume(10110L, -1L, 0);
                            }
                        }
                    });
                    return;
                }
                // Not yet pushing: only the status goes out here. enterPushScreen runs when a push
                // broadcast arrives with the sync extra set to true.
                syncPlayStatus();
                postUserAction(11, null, 0);
            }
        });
    }

    /**
     * Sends the current programme through CastController as a one-element JSON array, with type 1
     * for live, 3 for time shift and 4 for lookback. Any exception, such as a non-numeric
     * channelId in parseLong, is printed and nothing is sent.
     */
    private void syncPlayStatus() {
        try {
            if (playMode == PLAY_MODE_CHANNEL) {
                JSONObject jsObj = new JSONObject();
                jsObj.put("channelid", Long.parseLong(channelId));

                JSONArray array = new JSONArray();
                array.put(jsObj);
                CastController.getInstance(LivePlayerActivity.this).sendPlayStatus(10102L, 1, array);
            } else if (playMode == PLAY_MODE_TIMESHIFT) {
                JSONObject jsObj = new JSONObject();
                jsObj.put("channelid", Long.parseLong(channelId));
                Logger.logArgs(new Object[]{"LivePlayerActivity", "pushListener,eventid=" + eventItem.getEvent_id()});
                // An empty event id sends nothing, and a non-numeric one returns before anything
                // is sent.
                if (!TextUtils.isEmpty(eventItem.getEvent_id())) {
                    if (!TextUtils.isDigitsOnly(eventItem.getEvent_id())) {//非数字
                        return;
                    }
                    jsObj.put("eventid", Long.parseLong(eventItem.getEvent_id()));
                    // offtime is the number of seconds from the stream start to the present
                    // position. Example: start 1,000,000 ms and present 1,300,000 ms give 300.
                    // Start and end are sent in seconds only for shiftType 1 or a shift started by
                    // seeking, and as zeros otherwise.
                    if (shiftType == 1 || isTimeShift) {
                        jsObj.put("offtime", (videoSurface.getPresentTime() - videoSurface.getStartTime()) / 1000);
                        jsObj.put("starttime", videoSurface.getStartTime() / 1000);
                        jsObj.put("endtime", videoSurface.getEndTime() / 1000);
                    } else {
                        Logger.logInfo("LivePlayerActivity", "getPresentTime :" + videoSurface.getPresentTime() + "  getStartTime" + videoSurface.getStartTime());
                        jsObj.put("offtime", (videoSurface.getPresentTime() - videoSurface.getStartTime()) / 1000);
                        jsObj.put("starttime", 0);
                        jsObj.put("endtime", 0);
                    }
                    // At most the first three time-shift URLs are sent, in list order.
                    JSONArray urlArray = new JSONArray();
                    if (channelDetail.getTstv_url() != null && channelDetail.getTstv_url().size() > 0) {
                        urlArray.put(channelDetail.getTstv_url().get(0));
                        if (channelDetail.getTstv_url().size() > 1)
                            urlArray.put(channelDetail.getTstv_url().get(1));
                        if (channelDetail.getTstv_url().size() > 2)
                            urlArray.put(channelDetail.getTstv_url().get(2));
                    }

                    jsObj.put("url", urlArray);

                    JSONArray array = new JSONArray();
                    array.put(jsObj);
                    CastController.getInstance(LivePlayerActivity.this).sendPlayStatus(10102L, 3, array);
                }
            } else if (playMode == PLAY_MODE_LOOKBACK) {

                if (eventItem == null) {
                    Toast.makeText(this, "获取播放节目失败", Toast.LENGTH_SHORT).show();
                }

                JSONObject jsObj = new JSONObject();
                jsObj.put("eventid", Long.parseLong(eventItem.getEvent_id()));
                if (TextUtils.isEmpty(seekTime)) seekTime = "0";
                // offtime is the position in seconds. While the position is still under one
                // second, seekTime is sent instead; an empty seekTime is set to "0" first.
                jsObj.put("offtime", videoSurface.getCurrentPosition() / 1000 == 0 ? Long.parseLong(seekTime) : videoSurface.getCurrentPosition() / 1000);
                JSONArray array = new JSONArray();
                array.put(jsObj);
                CastController.getInstance(LivePlayerActivity.this).sendPlayStatus(10102L, 4, array);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Local audio is muted only on the step into push mode. A repeated sync broadcast just
     * refreshes the icons.
     */
    private void enterPushScreen() {
        if (!pushScreen) {
            mediaController.setSilentMode();
        }
        pushScreen = true;
        mediaController.setIconsEnabled(true, true);
    }

    /**
     * Returns at once when not pushing, so onPause can call it every time. Otherwise it restores
     * volume and icons.
     */
    private void exitPushScreen() {
        if (!pushScreen) {
            return;
        }
        pushScreen = false;
        mediaController.restoreVolume();
        mediaController.setIconsEnabled(true, false);
    }

    // util process
    private String getProtocol() {
        // playStyle 1 gives hls; every other value, including the default 0, gives http.
        // getPlayerType uses the same test to pick 4 or 3.
        return playStyle == 1 ? "hls" : "http";
    }

    private int getPlayerType() {
        return playStyle == 1 ? 4 : 3;
    }

    //    播放直播节目
    private void playLive() {
        // Starts from the channel's http-scheme address; when there is none, nothing plays and
        // this method shows nothing.
        playUrl = channelDetail.getUrlByScheme("http");
        if (TextUtils.isEmpty(playUrl)) {
            return;
        }

        // Example: with rate "normal" the URL gets playtype=live, protocol, accesstoken,
        // programid=channelId, playtoken and verifycode, with no rate parameter.
        Uri.Builder builder = Uri.parse(playUrl).buildUpon();
        builder.appendQueryParameter("playtype", "live");
        builder.appendQueryParameter("protocol", getProtocol());
        builder.appendQueryParameter("accesstoken", AppConfig.accessToken);
        builder.appendQueryParameter("programid", channelId);
        builder.appendQueryParameter("playtoken", channelDetail.getPlay_token());

        if (!"normal".equals(rate) && !"org".equals(rate)) {
            builder.appendQueryParameter("rate", rate);
        }

        builder.appendQueryParameter("verifycode", "" + AppConfig.verifyCode);
        playUrl = builder.build().toString();
        mediaController.setPlayMode(PLAY_MODE_CHANNEL);
        seekPreview.bindChannel(channelDetail);
        // The logged URL has its query removed, so the access and play tokens stay out of the log.
        Logger.logInfo("LivePlayerActivity", "playUrl:" + Uri.parse(playUrl).buildUpon().clearQuery().build());
        // The old stream stops before the account check, so an account in a negative state gets
        // remind type 1 with nothing playing.
        if (videoSurface != null) {
            videoSurface.stopPlayback();
        }
        if (AppConfig.accountState < 0) {
            showRemind(1);
            return;
        }
        startPlayer();
    }

    /**
     * 播放真正的时移
     */
    private void playTimeShift() {
        // timeShiftUrl comes from loadChannel and is null for channels without time shift.
        playUrl = timeShiftUrl;

        if (TextUtils.isEmpty(playUrl)) {
            showTipDialog("频道暂不支持时移播放！");
            return;
        }

        Uri.Builder builder = Uri.parse(playUrl).buildUpon();
        // Launched as time shift: the window comes from the intent extras. A start of "0" sends
        // both start and end strings as given; otherwise both are parsed as numbers and formatted
        // with DateFormatter.toUrlTime.
        if (!isTimeShift) {
            String epgStartTime;
            if ("0".equals(eventStartTime)) {
                epgStartTime = eventStartTime;
                builder.appendQueryParameter("starttime", epgStartTime);
                epgStartTime = eventEndTime;
            } else {
                epgStartTime = DateFormatter.toUrlTime(Long.parseLong(eventStartTime));
                builder.appendQueryParameter("starttime", epgStartTime);
                epgStartTime = DateFormatter.toUrlTime(Long.parseLong(eventEndTime));
            }
            builder.appendQueryParameter("endtime", epgStartTime);
        } else {
            // Seek from live: the window is the current event. When a time-shift limit ends after
            // the event start, the start moves forward by seekTime seconds. Example: event start
            // 1000, seekTime 300, limit end 2000, so starttime is formatted from 1300.
            String epgStartTime = DateFormatter.toUrlTime(eventItem.getStart_time());
            if (limitInfo != null && Long.valueOf(limitInfo.getEnd_time()) > eventItem.getStart_time()) {
                epgStartTime = DateFormatter.toUrlTime(eventItem.getStart_time() + Long.valueOf(seekTime));
            }

            builder.appendQueryParameter("starttime", epgStartTime);
            epgStartTime = DateFormatter.toUrlTime(eventItem.getEnd_time());
            builder.appendQueryParameter("endtime", epgStartTime);
        }
        builder.appendQueryParameter("playtype", "timeshift");
        builder.appendQueryParameter("accesstoken", AppConfig.accessToken);
        builder.appendQueryParameter("playtoken", playToken);
        builder.appendQueryParameter("protocol", getProtocol());
        builder.appendQueryParameter("programid", channelId);
        if (!"normal".equals(rate) && !"org".equals(rate)) {
            builder.appendQueryParameter("rate", rate);
        }
        builder.appendQueryParameter("verifycode", "" + AppConfig.verifyCode);

        playUrl = builder.build().toString();
        Logger.logArgs(new Object[]{"LivePlayerActivity", "playTS url:" + Uri.parse(playUrl).buildUpon().clearQuery().build()});

        // Mode and preview are set before the account check, so the controller shows time shift
        // even when remind type 1 blocks playback.
        mediaController.setPlayMode(PLAY_MODE_TIMESHIFT);
        seekPreview.bindChannel(channelDetail);
        if (videoSurface != null) {
            videoSurface.stopPlayback();
        }

        if (AppConfig.accountState < 0) {
            showRemind(1);
            return;
        }
        startPlayer();
    }

    /**
     * Plays eventDetail, which loadEvent fills, through its first demand URL. programid is eventId
     * here rather than the channel, and the event's own play token is used.
     */
    private void playLookBack() {
        String demandUrl = eventDetail.getDemandUrlByPosition(0);
        long start_time = eventDetail.getStart_time();
        long end_time = eventDetail.getEnd_time();

        Uri.Builder builder = Uri.parse(demandUrl).buildUpon();
        builder.appendQueryParameter("playtype", "lookback");
        builder.appendQueryParameter("protocol", getProtocol());

        builder.appendQueryParameter("starttime", DateFormatter.toUrlTime(start_time));
        builder.appendQueryParameter("endtime", DateFormatter.toUrlTime(end_time));

        builder.appendQueryParameter("accesstoken", AppConfig.accessToken);
        builder.appendQueryParameter("programid", eventId);
        builder.appendQueryParameter("playtoken", eventDetail.getPlay_token());

        if (!"normal".equals(rate) && !"org".equals(rate)) {
            builder.appendQueryParameter("rate", rate);
        }

        builder.appendQueryParameter("verifycode", "" + AppConfig.verifyCode);
        playUrl = builder.build().toString();
        Logger.logArgs(new Object[]{"LivePlayerActivity", "LookBack playUrl:" + Uri.parse(playUrl).buildUpon().clearQuery().build()});

        mediaController.setPlayMode(PLAY_MODE_LOOKBACK);

        if (AppConfig.accountState < 0) {
            showRemind(1);
        } else {
            startPlayer();
        }

        // Markers go to the controller together with the event length (end minus start) and start
        // time; the seek preview always gets the event detail.
        if (markInfo != null && markInfo.getMark_list() != null && markInfo.getMark_list().size() > 0) {
            mediaController.setMarkInfo(markInfo, eventDetail.getEnd_time() - eventDetail.getStart_time(), eventDetail.getStart_time());
            seekPreview.showMarkInfo(markInfo);
        }
        seekPreview.showEventDetail(eventDetail);
    }

    /**
     * Last step before the player. The lookback corner badge shows only in lookback. Network type
     * 0 toasts and stops. Types 1 to 3 check nonwifiremind (default 1 prompts every time, 0
     * prompts once using isRemind, other values play). Type 4 plays, and any other type returns
     * without playing.
     */
    private void startPlayer() {
        if (playMode == PLAY_MODE_LOOKBACK) {
            playbackCorner.setVisibility(View.VISIBLE);
        } else {
            playbackCorner.setVisibility(View.GONE);
        }
        if (videoSurface.getVisibility() != View.VISIBLE) {
            videoSurface.setVisibility(View.VISIBLE);
        }
        int netWorkType = NetworkUtils.getNetworkType(this);
        Logger.logInfo("LivePlayerActivity", "getNetWorkType:  " + netWorkType);
        switch (netWorkType) {
            case 0:
                Toast.makeText(this, "当前网络不可用！", Toast.LENGTH_SHORT).show();
                return;
            case 1:
            case 2:
            case 3:
                // 移动网络下按设置提醒
                int remindType = PrefsManager.getInstance(this, AppConfig.prefsName).getInt("nonwifiremind", 1);
                Boolean isRemind = PrefsManager.getInstance(this, AppConfig.prefsName).getBoolean("isRemind", false);
                if (remindType == 1 || (remindType == 0 && !isRemind)) {
                    if (remindType == 0) {
                        PrefsManager.getInstance(this, AppConfig.prefsName).putBoolean("isRemind", true).apply();
                    }
                    showRemind(2);
                    return;
                }
                break;
            case 4:
                break;
            default:
                return;
        }
        // Statistics are updated only once a stream is really handed to the player.
        videoSurface.setVideoURI(Uri.parse(playUrl), getPlayerType());
        updateStatistics();
    }

    /**
     * 播放完毕
     */
    private void onPlaybackComplete() {
        // Live never completes into anything. Time shift falls back to live through loadChannel.
        // Lookback moves on: eventStartTime becomes the finished event's end and eventId is
        // cleared. loadEventList then takes the first event from that time and starts it through
        // checkLimitAndPlay, switching to live if that event is the current one.
        if (playMode == PLAY_MODE_CHANNEL) {
            return;
        }
        if (playMode == PLAY_MODE_TIMESHIFT) {
            // time shift playback complete, change to channel play mode.
            playMode = PLAY_MODE_CHANNEL;
            loadChannel();
        } else if (playMode == PLAY_MODE_LOOKBACK) {
            eventStartTime = eventDetail.getEnd_time() + "";
            eventId = "";
            loadEventList();
        }
    }

    /**
     * Writes the playing media to ActionTracker: mediaType 1 for live, 2 for time shift, 3 for
     * lookback. In lookback the event id and start are written only when eventItem is known.
     */
    private void updateStatistics() {
        if (playMode == PLAY_MODE_CHANNEL) {
            ActionTracker.mediaType = 1;
        } else if (playMode == PLAY_MODE_TIMESHIFT) {
            ActionTracker.mediaType = 2;
        } else {
            ActionTracker.mediaType = 3;
            ActionTracker.channelId = channelId;
            if (eventItem != null) {
                ActionTracker.eventId = eventId;
                ActionTracker.startTime = eventItem.getStart_time() + "";
            }
            return;
        }

        ActionTracker.channelId = channelId;
        ActionTracker.eventId = eventId;
    }

    /**
     * Fetches one order (page 1, size 1) and sets an app alarm for it if it starts more than
     * orderLeadTime after server time. Order, cancel and replace call this after they succeed.
     */
    private void refreshOrders() {
        ApiClient.getInstance().getOrderList(1, 1, null, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String s) {
                if (s != null) {
                    Gson gson = new GsonBuilder().create();
                    OrderListObject resp = gson.fromJson(s, OrderListObject.class);
                    if (resp.getOrderInfoList() != null) {
                        for (OrderListObject.OrderInfo info : resp.getOrderInfoList()) {
                            if (info.getStart_time() - DateFormatter.getServerTime() <= AppConfig.orderLeadTime) {
                                continue;
                            }
                            MobileApplication.app.setAlarm(info);
                            break;
                        }
                    }
                }
            }
        });
    }

    /**
     * Reverses showError: the player and list become visible, and the error layout and page state
     * are hidden.
     */
    private void showPlayerView() {
        errorShown = false;
        findViewById(R.id.player_wrap).setVisibility(View.VISIBLE);
        listView.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);

        pageStateLayout.hideState();
    }

    /**
     * 播放失败
     */
    private void onPlayFailed() {
        // Fullscreen is left first, then remind type 5 is shown; its primary button retries
        // through loadChannel.
        if (screenOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            mediaController.exitFullscreen();
        }
        showRemind(5);
    }

    /**
     * Reports entering the channel from onPrepared and leaving it on channel switches and in
     * onStop; both are skipped when channelId is empty.
     */
    private void reportProgramEnter() {
        if (TextUtils.isEmpty(channelId)) {
            return;
        }
        ApiClient.getInstance().reportProgramEnter(channelId, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String response) {
                Logger.debug("setProgramEnter resp:" + response);
            }
        });
    }

    private void reportProgramExit() {
        if (TextUtils.isEmpty(channelId)) {
            return;
        }

        ApiClient.getInstance().reportProgramExit(channelId, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String response) {
                Logger.debug("setProgramExit resp:" + response);
            }
        });
    }

    /**
     * Event id and start are put only for time shift and lookback, and end time, shift type and
     * seek only for time shift; seekTime is passed as a string. Extras left out read back as null
     * or as the parseIntent defaults.
     */
    public static Intent createPlayIntent(Context context, int playMode, String channelID, String eventID, String startTime, String endTime, int shiftType, long seekTime, String labelParam, long actionParam) {
        Intent intent = new Intent(context, LivePlayerActivity.class);
        intent.putExtra(PLAY_MODE, playMode);
        intent.putExtra(CHANNEL_ID, channelID);
        if (playMode == PLAY_MODE_TIMESHIFT || playMode == PLAY_MODE_LOOKBACK) {
            intent.putExtra(EVENT_ID, eventID);
            intent.putExtra(EVENT_START_TIME, startTime);
        }
        if (playMode == PLAY_MODE_TIMESHIFT) {
            intent.putExtra(EVENT_END_TIME, endTime);
            intent.putExtra(SHIFT_TYPE, shiftType);
            intent.putExtra(SEEK_TIME, "" + seekTime);
        }
        intent.putExtra(LABEL_PARAM, labelParam);
        intent.putExtra(ACTION_PARAM, actionParam);
        return intent;
    }

    /**
     * Inflates a header row and adds it to the merge adapter at once, so the order of calls
     * decides the list order. Type 0 opens the EPG for the channel but does nothing until
     * channelDetail loads. Any other type shows the next page of recommendations, and only when
     * more than five exist.
     */
    private View createSectionHeader(String title, String more, final int type) {
        final View view = LayoutInflater.from(this).inflate(R.layout.normal_list_view_section_header, listView, false);
        ((TextView) view.findViewById(R.id.name)).setText(title);
        ((TextView) view.findViewById(R.id.more)).setText(more);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 0) {
                    if (channelDetail == null) return;
                    Intent intent = new Intent(LivePlayerActivity.this, EpgActivity.class);
                    intent.putExtra("channel_id", channelId);
                    intent.putExtra("channel_name", channelDetail.getChnl_name());
                    startActivity(intent);
                    return;
                }
                if (recommendList != null) {
                    if (recommendList.size() <= 5) {
                        return;
                    }
                    recommendAdapter.setItems(pickRecommendations());
                }
            }
        });

        adapter.addView(view);
        return view;
    }

    /**
     * Type 3 is redirected: a user who is not logged in gets type 1, and a logged-in user without
     * a CA card number gets type 9. The controller is kept showing for 3,600,000 ms. An existing
     * RemindFragment is given the new type instead of being replaced. Nothing happens while the
     * activity finishes, and exceptions are only logged.
     */
    private void showRemind(int remindMode) {
        if (remindMode == 3) {
            if (!isLoggedIn()) {
                showRemind(1);
                return;
            } else if (TextUtils.isEmpty(AppConfig.caCardNumber)) {
                Logger.debug("ca no bind ");
                showRemind(9);
                return;
            }
        }
        try {
            if (!isFinishing()) {
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.remind_fragment_holder);

                remindHolder.setVisibility(View.VISIBLE);
                mediaController.show(3600000);
                RemindFragment remindFragment;

                if (fragment instanceof RemindFragment) {
                    remindFragment = (RemindFragment) fragment;
                    remindFragment.setType(remindMode);
                } else {
                    remindFragment = RemindFragment.newInstance(remindMode);
                }
                remindFragment.setListener(remindListener);
                getSupportFragmentManager().beginTransaction().replace(R.id.remind_fragment_holder, remindFragment).commitAllowingStateLoss();
            } else {
                Logger.logInfo("LivePlayerActivity", "VideoView_TV is finishing");
            }
        } catch (Exception e) {
            Logger.logInfo("LivePlayerActivity", "error massage:" + e.getMessage());
        }
    }

    /**
     * Posts a user action for the current mode. It needs channelDetail, and time shift and
     * lookback also need eventItem; otherwise nothing is sent. An empty or "0" labelParam is
     * replaced by the app's current label id. The protocol here is http for playStyle 0 and hls
     * otherwise.
     */
    private void postUserAction(int action, String detail, int value) {
        Logger.logInfo("LivePlayerActivity", "postUserAction : " + action);
        if (channelDetail == null) {
            return;
        }
        if ((TextUtils.isEmpty(labelParam) || "0".equals(labelParam)) && MobileApplication.app.currentLabel != null) {
            labelParam = "" + MobileApplication.app.currentLabel.getId();
        }
        if (playMode == PLAY_MODE_CHANNEL) {
            UserActionPoster.getInstance(this).postLiveAction(playStyle == 0 ? "http" : "hls", channelId, labelParam,
                    channelDetail.getChnl_name(), "" + channelDetail.getChnl_num(), "" + action, detail, "" + value);
            return;
        }
        if (playMode == PLAY_MODE_TIMESHIFT) {
            if (eventItem == null) {
                return;
            }
            UserActionPoster.getInstance(this).postTimeShiftAction(playStyle == 0 ? "http" : "hls", channelId,
                    "" + eventItem.getStart_time(), "" + eventItem.getEnd_time(), labelParam,
                    channelDetail.getChnl_name() == null ? "" : channelDetail.getChnl_name(),
                    "" + channelDetail.getChnl_num(), "" + action, detail, "" + value);
            return;
        }
        if (eventItem == null) {
            return;
        }
        UserActionPoster.getInstance(this).postLookBackAction(eventItem.getEvent_id(), rate, labelParam, "" + action,
                "" + eventItem.getStart_time(), "" + eventItem.getEnd_time(), detail, "" + value, channelId);
    }

    /**
     * Starts live play through createPlayIntent; the arguments live play does not use are passed
     * as empty strings and zeros.
     */
    public static void startChannel(Context context, String channelId, String labelParam, long actionParam) {
        Intent intent = createPlayIntent(context, PLAY_MODE_CHANNEL, channelId, "", "", "", 0, 0, labelParam, actionParam);
        context.startActivity(intent);
    }

    /**
     * The "home" extra is added only when false. onBackPressed reads it with a default of true,
     * and for false starts MainActivity while clearing the task.
     */
    public static void startChannelWithHome(Context context, String channelId, String labelParam, long actionParam, boolean home) {
        Intent intent = createPlayIntent(context, PLAY_MODE_CHANNEL, channelId, "", "", "", 0, 0, labelParam, actionParam);
        if (!home) {
            intent.putExtra("home", false);
        }
        context.startActivity(intent);
    }

    public static void startTimeShift(Context context, String channelId, String eventId, String startTime, String endTime, int shiftType, long seekTime, String labelParam, long actionParam) {
        Intent intent = createPlayIntent(context, PLAY_MODE_TIMESHIFT, channelId, eventId, startTime, endTime, shiftType, seekTime, labelParam, actionParam);
        context.startActivity(intent);
    }

    /**
     * Lookback passes "0" as the end time, which createPlayIntent drops for this mode.
     */
    public static void startLookBack(Context context, String channelId, String eventId, String startTime, String labelParam, long actionParam) {
        Intent intent = createPlayIntent(context, PLAY_MODE_LOOKBACK, channelId, eventId, startTime, "0", 0, 0, labelParam, actionParam);
        context.startActivity(intent);
    }

    /**
     * Choosing a different rate saves where playback is. Time shift stores the seconds since
     * stream start in seekTime, and lookback stores the position in offTime. The method then sets
     * rate, updates the button and replays the current mode, so onPrepared seeks back to that
     * point. Choosing the same rate does nothing.
     */
    private void showRateSwitch(View anchor) {
        if (rateList != null) {
            if (rateList.size() == 0) {
                return;
            }
            mediaController.hide();
            SwitchRateFragment fragment = SwitchRateFragment.newInstance(rateList, rate);
            fragment.setOnRateSelectedListener(new SwitchRateFragment.OnRateSelectedListener() {
                @Override
                public void onRateSelected(String curPlayRate) {
                    if (rate.equals(curPlayRate)) {
                        return;
                    }
                    // 如果是时移, 则获取时移相对时间
                    if (playMode == PLAY_MODE_TIMESHIFT) {
                        seekTime = (videoSurface.getPresentTime() - videoSurface.getStartTime()) / 1000 + "";
                    }

                    // 回看时记录当前播放位置
                    if (playMode == PLAY_MODE_LOOKBACK) {
                        long curPos = videoSurface.getCurrentPosition() / 1000;
                        offTime = curPos;
                    }

                    // 启动切换码率播放流程
                    rate = curPlayRate;
                    mediaController.getSwitchRateButton().setText(RateHelper.getRateName(rate));

                    if (playMode == PLAY_MODE_CHANNEL) {
                        playLive();
                    } else if (playMode == PLAY_MODE_TIMESHIFT) {
                        playTimeShift();
                    } else if (playMode == PLAY_MODE_LOOKBACK) {
                        playLookBack();
                    }
                }
            });
            fragment.show(getSupportFragmentManager(), "SwitchRateFragment");
        }
    }

    /**
     * Cancels an order (first updateOrder argument true). On ret 0 the item is marked as not
     * ordered (-1), the alarm is refreshed and the entry is removed from the "orders" preference.
     * Any other ret or a null response shows a tip.
     */
    private void cancelOrder(final EventListObject.EventListItem finalListItem) {
        ApiClient.getInstance().updateOrder(true, channelId, finalListItem.getEvent_id(), "" + finalListItem.getStart_time(),
                new JSONApiHelper.StringResponseListener() {
                    @Override
                    public void onResponse(String resp) {
                        if (resp != null) {
                            Gson gson = new GsonBuilder().create();
                            BaseResponse response = gson.fromJson(resp, BaseResponse.class);
                            if (response.ret == 0) {   // success
                                finalListItem.setIs_order(-1);
                                if (eventAdapter != null) {
                                    eventAdapter.notifyDataSetChanged();
                                }
                                refreshOrders();

                                // "orders" holds entries of the form "channelId eventId startTime"
                                // joined by ";", and "order_num" holds how many there are.
                                SharedPreferences sharedPreferences = getSharedPreferences("order_info", MODE_PRIVATE);
                                SharedPreferences.Editor edit = sharedPreferences.edit();
                                String orderValues = sharedPreferences.getString("orders", "");
                                String[] splits = orderValues.split(";");
                                if (TextUtils.isEmpty(orderValues) || splits.length == 0) {
                                    return;
                                }

                                String de = channelId + " " + finalListItem.getEvent_id() + " " + finalListItem.getStart_time();
                                String remove = "";
                                // Rebuilds the list without the matching entry. Example: removing
                                // c from "a;b;c" gives "a;b;", and the trailing ";" is cut to
                                // "a;b" with order_num 2. An empty result stores "" and 0.
                                for (int i = 0; i < splits.length; i++) {
                                    if (!splits[i].equals(de)) {
                                        remove = remove + splits[i];
                                        if (i != splits.length - 1) {
                                            remove += ";";
                                        }
                                    }
                                }
                                if (!remove.isEmpty() && (remove.charAt(remove.length() - 1) + "").equals(";")) {
                                    remove = remove.substring(0, remove.length() - 1);
                                }

                                edit.putString("orders", remove);
                                edit.putInt("order_num", remove.isEmpty() ? 0 : remove.split(";").length);
                                edit.commit();
                            } else {
                                showTipDialog("操作失败");
                            }
                        } else {
                            showTipDialog(getResources().getString(R.string.error_no_internet));
                        }
                    }
                });
    }

    /**
     * Asks whether to replace an order that starts in the same minute. On result 102 it cancels
     * the old order, and places the new one only after the cancel returns ret 0. The preference
     * list then drops the old entry and appends the new one.
     */
    private void replaceOrder(final OrderListObject.OrderInfo info, final EventListObject.EventListItem finalListItem) {
        MessageDialog dialog = MessageDialog.newInstance(100);
        dialog.show(getSupportFragmentManager(), "replace");
        getSupportFragmentManager().executePendingTransactions();
        dialog.setContent("是否用 " + finalListItem.getEvent_name() + "(" + channelDetail.getChnl_name() + ") "
                + "替换掉   " + info.getEvent_name() + "(" + info.getChnl_name() + ") ?", "替换", "", "取消");
        dialog.setButtonVisibility(View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE);
        dialog.setDialogResultListener(new DialogResultListener() {
            @Override
            public void onResult(int result) {
                if (result == 102) {
                    // 先取消原预约, 再预约当前节目
                    ApiClient.getInstance().updateOrder(true, info.getChnl_id(), info.getEvent_id(), "" + info.getStart_time(), new JSONApiHelper.StringResponseListener() {
                        @Override
                        public void onResponse(String resp) {
                            if (resp == null) {
                                showTipDialog(getResources().getString(R.string.error_no_internet));
                                return;
                            }
                            Gson gson = new GsonBuilder().create();
                            BaseResponse response = gson.fromJson(resp, BaseResponse.class);
                            if (response.ret != 0) {
                                showToast("后台返回出错，替换失败");
                            } else {
                                ApiClient.getInstance().updateOrder(false, channelId, finalListItem.getEvent_id(), "" + finalListItem.getStart_time(), new JSONApiHelper.StringResponseListener() {
                                    @Override
                                    public void onResponse(String resp) {
                                        if (resp == null) {
                                            showTipDialog(getResources().getString(R.string.error_no_internet));
                                            return;
                                        }
                                        Gson gson = new GsonBuilder().create();
                                        BaseResponse response = gson.fromJson(resp, BaseResponse.class);
                                        if (response.ret != 0) {
                                            showToast("后台返回出错，替换失败");
                                        } else {
                                            showTipDialog("替换成功！");

                                            finalListItem.setIs_order(1);   // success
                                            SharedPreferences sharedPreferences = getSharedPreferences("order_info", MODE_PRIVATE);
                                            String old = info.getChnl_id() + " " + info.getEvent_id() + " " + info.getStart_time();
                                            List<String> entries = new ArrayList<>();
                                            // Empty pieces from split are skipped, so an empty
                                            // preference ends up holding only the new entry, with
                                            // order_num 1.
                                            for (String entry : sharedPreferences.getString("orders", "").split(";")) {
                                                if (!entry.isEmpty() && !entry.equals(old)) {
                                                    entries.add(entry);
                                                }
                                            }
                                            entries.add(channelId + " " + finalListItem.getEvent_id() + " " + finalListItem.getStart_time());
                                            sharedPreferences.edit().putString("orders", TextUtils.join(";", entries)).putInt("order_num", entries.size()).commit();
                                            if (eventAdapter != null) {
                                                eventAdapter.notifyDataSetChanged();
                                            }
                                            refreshOrders();
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Plays one ad on the ad controller's own player, using the first demand URL and the first
     * listed rate. "normal" is the default and adds no rate parameter. A missing URL moves on to
     * the next ad.
     */
    private void playAdDetail(VideoDetail adDetail, String adid) {
        final String programId = adid;
        if (adDetail.getDemand_url() == null || TextUtils.isEmpty((String) adDetail.getDemand_url().get(0))) {
            Toast.makeText(this, "广告播放地址不存在", Toast.LENGTH_LONG).show();
            playNextAd();
            return;
        }

        String curRate = "normal";
        if (adDetail.getRate_list() != null && adDetail.getRate_list().size() > 0) {
            curRate = (String) adDetail.getRate_list().get(0);
        }

        Uri.Builder builder = Uri.parse((String) adDetail.getDemand_url().get(0)).buildUpon();
        builder.appendQueryParameter("playtype", "demand");
        builder.appendQueryParameter("protocol", "http");

        builder.appendQueryParameter("accesstoken", AppConfig.accessToken);
        builder.appendQueryParameter("programid", programId);
        builder.appendQueryParameter("playtoken", adDetail.getPlay_token());
        builder.appendQueryParameter("verifycode", "" + AppConfig.verifyCode);
        if (!curRate.equals("normal")) {
            builder.appendQueryParameter("rate", curRate);
        }
        String adPlayUrl = builder.build().toString();
        Logger.logArgs(new Object[]{"LivePlayerActivity", "adPlayUrl:  " + Uri.parse(adPlayUrl).buildUpon().clearQuery().build()});

        // The main surface becomes INVISIBLE rather than GONE, so it keeps its layout while the ad
        // plays.
        hidePlayLoading();

        if (videoSurface.getVisibility() == View.VISIBLE) {
            videoSurface.setVisibility(View.INVISIBLE);
        }

        adMediaController.setUpAdVideo(adPlayUrl);
        // bindAdControls resets adUrlIndex and binds the skip and detail buttons to the ad at
        // adIndex.
        bindAdControls();
        updateStatistics();
    }

    /**
     * State and id are stored before the request, so onPause and onResume can reload this ad. A
     * failed or bad detail moves on to the next ad instead of stopping.
     */
    private void loadAd(final STATE adstate, final String adid) {
        adState = adstate;
        this.adId = adid;
        adUrlIndex = 0;
        ApiClient.getInstance().getVideoDetail(adid, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String resp) {
                if (TextUtils.isEmpty(resp)) {
                    Logger.logWarn(TAG, "获取广告失败");
                    Toast.makeText(LivePlayerActivity.this, "获取广告详情失败", Toast.LENGTH_LONG).show();
                    playNextAd();
                    return;
                }
                Gson gson = new GsonBuilder().create();
                VideoDetail adDetail = gson.fromJson(resp, VideoDetail.class);
                if (adDetail == null || adDetail.getRet() != 0) {
                    Logger.logWarn(TAG, "获取广告失败");
                    Toast.makeText(LivePlayerActivity.this, "获取广告详情失败", Toast.LENGTH_LONG).show();
                    playNextAd();
                    return;
                }

                // 累计同一插入点剩余广告的时长
                if (adstate == STATE.ad_before) {
                    // Example: pre-roll ads of 15 s (this one) and 30 s (listed later) give
                    // adDurations[0] = 45. Every later item with insert time "0" is added.
                    adDurations[0] = adDetail.getDuration();
                    for (int i = adIndex + 1; i < adList.list.size(); i++) {
                        AdListResp.AdItem item = adList.list.get(i);
                        if (item.insert_time.equals("0")) {
                            adDurations[0] += Long.parseLong(item.duration);
                        }
                    }
                } else if (adstate == STATE.ad_middle) {
                    // Mid-roll adds every later ad whose insert_time equals the current ad's
                    // insert_time.
                    adDurations[1] = adDetail.getDuration();
                    for (int i = adIndex + 1; i < adList.list.size(); i++) {
                        AdListResp.AdItem item = adList.list.get(i);
                        if (item.insert_time.equals("" + adList.list.get(adIndex).insert_time)) {
                            adDurations[1] += Long.parseLong(item.duration);
                        }
                    }
                } else if (adstate == STATE.ad_after) {
                    // Post-roll adds every later ad with insert time "-1".
                    adDurations[2] = adDetail.getDuration();
                    for (int i = adIndex + 1; i < adList.list.size(); i++) {
                        AdListResp.AdItem item = adList.list.get(i);
                        if (item.insert_time.equals("-1")) {
                            adDurations[2] += Long.parseLong(item.duration);
                        }
                    }
                }

                // The detail button is visible only when the current ad has a non-empty link at
                // adUrlIndex, which is 0 after loadAd.
                if (adList != null && adList.list != null && adIndex < adList.list.size()
                        && adList.list.get(adIndex).urls != null && adUrlIndex < adList.list.get(adIndex).urls.length
                        && !TextUtils.isEmpty(adList.list.get(adIndex).urls[adUrlIndex])) {
                    adMediaController.getDetailButton().setVisibility(View.VISIBLE);
                } else {
                    adMediaController.getDetailButton().setVisibility(View.GONE);
                }
                playAdDetail(adDetail, adid);
            }
        });
    }

    /**
     * Dialog with a title and a tip, closed by its centre button. Both callers return right after
     * showing it, so playback does not start.
     */
    private void showLimitDialog(String title, String tip) {
        final Dialog dialog = new Dialog(this);
        LayoutInflater inflater = LayoutInflater.from(MobileApplication.app);
        View layout = inflater.inflate(R.layout.dialog_limit_time, null);
        TextView dialog_content = (TextView) layout.findViewById(R.id.dialog_content);
        dialog_content.setText(tip);
        TextView textView = (TextView) layout.findViewById(R.id.dialog_title);
        textView.setText(title);
        layout.findViewById(R.id.dialog_center).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(layout);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
    }

    /**
     * Filters the server rates with RateHelper, then sets rate. Every call in this class passes a
     * null callbackRate, so rate is "normal" for an empty list, the saved last rate if still
     * offered, or RateHelper's default, which is then saved.
     */
    private void setRateList(List<String> list, String callbackRate) {
        Logger.debug("原码率：" + list);
        List<String> rate_list = RateHelper.filterRates(list);
        Logger.debug("过滤之后码率：" + rate_list);

        rateList = rate_list;
        if (TextUtils.isEmpty(callbackRate)) {
            rate = "normal";
            if (rateList != null && rateList.size() > 0) {
                String lastPlayRate = PrefsManager.getInstance(this, AppConfig.prefsName).getString(LAST_PLAY_RATE);
                if (!TextUtils.isEmpty(lastPlayRate) && rateList.contains(lastPlayRate)) {
                    rate = lastPlayRate;
                } else {
                    rate = RateHelper.pickDefaultRate(rateList);
                    PrefsManager.getInstance(this, AppConfig.prefsName).putString(LAST_PLAY_RATE, rate).apply();
                }
            }
        } else {
            rate = callbackRate;
            PrefsManager.getInstance(this, AppConfig.prefsName).putString(LAST_PLAY_RATE, rate).apply();
        }
        mediaController.getSwitchRateButton().setText(RateHelper.getRateName(rate));

        // With fewer than two rates the switch button is made unclickable and greyed.
        if (rateList == null || rateList.size() == 0 || rateList.size() == 1) {
            mediaController.getSwitchRateButton().setClickable(false);
            mediaController.getSwitchRateButton().setTextColor(getResources().getColor(R.color.gray_textcolor));
        } else {
            mediaController.getSwitchRateButton().setClickable(true);
        }
    }

    /**
     * Outside an ad phase this fetches the ad list again; inside one it reloads the current ad by
     * adId.
     */
    private void resumePlayback(boolean checkVip) {
        if (adState != STATE.ad_after && adState != STATE.ad_middle && adState != STATE.ad_before) {
            loadAdList(checkVip);
            return;
        }
        loadAd(adState, adId);
    }

    /**
     * Looks only at the next ad in the list and returns true if it shares the insertion point: "0"
     * for pre-roll, "-1" for post-roll, or the same insert_time for mid-roll. movie and free
     * always give false.
     */
    private boolean hasNextAd(STATE adState) {
        if (adState == STATE.ad_before) {
            return adIndex < adList.list.size() - 1 && adList.list.get(adIndex + 1).insert_time.equals("0");
        } else if (adState == STATE.ad_after) {
            return adIndex < adList.list.size() - 1 && adList.list.get(adIndex + 1).insert_time.equals("-1");
        } else if (adState == STATE.ad_middle) {
            String target = adList.list.get(adIndex).insert_time;
            if (adIndex < adList.list.size() - 1 && adList.list.get(adIndex + 1).insert_time.equals(target)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Posts a play state code (0 from onPrepared, 9 from onError) with a type per mode: "0101"
     * live, "0102" time shift, "0103" for the rest. The "0103" case sends the event id instead of
     * the channel id and always http.
     */
    private void reportPlayAction(int code) {
        String type, channel, style;
        UserActionPoster poster;
        if (playMode == PLAY_MODE_CHANNEL) {
            poster = UserActionPoster.getInstance(this);
            type = "0101";
            channel = channelId;
            if (playStyle == 0) {
                style = "http";
            } else {
                style = "hls";
            }
        } else if (playMode != PLAY_MODE_TIMESHIFT) {
            poster = UserActionPoster.getInstance(this);
            type = "0103";
            channel = eventItem.getEvent_id();
            style = "http";
        } else {
            poster = UserActionPoster.getInstance(this);
            type = "0102";
            channel = channelId;
            if (playStyle == 0) {
                style = "http";
            } else {
                style = "hls";
            }
        }

        poster.postPlayState(type, channel, "" + code, style);
    }

    /**
     * Places an order (first argument false). On ret 0 the item is marked ordered (1), the entry
     * is appended to "orders" with a ";" separator when the list is not empty, and order_num is
     * recounted.
     */
    private void orderEvent(final EventListObject.EventListItem finalListItem) {
        ApiClient.getInstance().updateOrder(false, channelId, finalListItem.getEvent_id(), "" + finalListItem.getStart_time(), new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String resp) {
                if (resp == null) {
                    showToast("后台返回出错，预约失败");
                    return;
                }
                Gson gson = new GsonBuilder().create();
                BaseResponse response = gson.fromJson(resp, BaseResponse.class);
                if (response.ret == 0) {   // success
                    finalListItem.setIs_order(1);
                    if (eventAdapter != null) {
                        eventAdapter.notifyDataSetChanged();
                    }

                    refreshOrders();
                    SharedPreferences sharedPreferences = getSharedPreferences("order_info", MODE_PRIVATE);
                    SharedPreferences.Editor edit = sharedPreferences.edit();
                    String orderValues = sharedPreferences.getString("orders", "");
                    if (!TextUtils.isEmpty(orderValues)) {
                        orderValues += ";";
                    }

                    orderValues += channelId + " " + finalListItem.getEvent_id() + " " + finalListItem.getStart_time();
                    edit.putString("orders", orderValues);
                    edit.putInt("order_num", orderValues.isEmpty() ? 0 : orderValues.split(";").length);
                    edit.commit();
                } else {
                    showToast("后台返回出错，预约失败");
                }
            }
        });
    }

    /**
     * Fetches ads for eventId and labelParam and sorts them by insert time. A failed request shows
     * remind type 4. An empty list plays lookback directly, and continues through playNextAd when
     * checkVip is set.
     */
    private void loadAdList(final boolean checkVip) {
        adIndex = 0;
        ApiClient.getInstance().getAdList(eventId, labelParam, AdListResp.class,
                new ServiceHelper.ResultListener<AdListResp>() {
                    @Override
                    public void onResult(boolean success, AdListResp response) {
                        if (!success) {
                            Logger.logWarn(TAG, "获取广告失败");
                            showRemind(4);
                            return;
                        }
                        if (response != null && response.list != null && response.list.size() > 0) {
                            Logger.logInfo(TAG, "有广告");
                            isVip = response.is_vip == 1;
                            adList = response;
                            adList.sortAdByInsertTime();
                            mediaController.setAdList(adList.list);
                            Logger.logArgs(new Object[]{"LivePlayerActivity", "mVideoAdList.list.size:  " + adList.list.size()});
                            // Without checkVip, a first ad at "0" starts pre-roll after
                            // updateAdHeader; with no pre-roll, lookback starts straight away.
                            if (!TextUtils.isEmpty(adList.list.get(adIndex).insert_time) && adList.list.get(adIndex).insert_time.equals("0")) {
                                if (!checkVip) {
                                    String adid = adList.list.get(adIndex).adid;
                                    updateAdHeader();
                                    loadAd(STATE.ad_before, adid);
                                }
                            } else if (!checkVip && playMode == PLAY_MODE_LOOKBACK) {
                                playLookBack();
                            }
                            // With checkVip, users without VIP go to OrderVipActivity, and VIP
                            // users continue through playNextAd.
                            if (checkVip) {
                                if (!isVip) {
                                    Intent intent = new Intent(LivePlayerActivity.this, OrderVipActivity.class);
                                    intent.putExtra("vodid", channelId);
                                    intent.putExtra("series_id", eventId);
                                    intent.putExtra("type", 5);
                                    intent.putExtra("name", "");
                                    startActivity(intent);
                                    return;
                                }
                                playNextAd();
                            }
                        } else {
                            if (checkVip) {
                                playNextAd();
                            }
                            if (playMode == PLAY_MODE_LOOKBACK) {
                                playLookBack();
                            }
                        }
                    }
                });
    }

    /**
     * Swaps the player for the error layout: code 1 is a data error, -1 no network, and anything
     * else a server error. Each kind toasts once per activity. The retry button and
     * pull-to-refresh both show loading and run loadChannel again.
     */
    private void showError(int errorCode) {
        if (screenOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            mediaController.exitFullscreen();
        }

        errorShown = true;
        errorLayout.setVisibility(View.VISIBLE);

        findViewById(R.id.player_wrap).setVisibility(View.GONE);

        pageStateLayout.hideState();

        TextView errorMsgView = (TextView) findViewById(R.id.error_msg);
        if (errorCode == 1) {
            errorMsgView.setText("数据异常，请稍后重试");
            pageStateLayout.setErrorState(R.drawable.image_service_exception, "数据异常", true).show();
            if (!dataErrorTipped) {
                showToast("数据访问异常");
                dataErrorTipped = true;
            }
        } else if (errorCode == -1) {
            errorMsgView.setText("网络未连接，请稍后重试");
            pageStateLayout.setErrorState(R.drawable.image_network_not_connection, "网络未连接", true).show();
            if (!networkErrorTipped) {
                showToast("网络未连接，检查网络设置");
                networkErrorTipped = true;
            }
        } else {
            errorMsgView.setText("后台返回错误，请稍后重试");
            pageStateLayout.setErrorState(R.drawable.image_server_return_false, "后台返回错误", true).show();
            if (!serverErrorTipped) {
                serverErrorTipped = true;
                showToast("页面后台返回错误");
            }
        }

        errorLayout.findViewById(R.id.error_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageStateLayout.showLoading();
                loadChannel();
            }
        });

        pageStateLayout.setRefreshListener(new PageStateLayout.RefreshListener() {
            @Override
            public void onRefresh() {
                pageStateLayout.showLoading();
                loadChannel();
            }
        });
    }

    private void showToast(String msg) {
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Missing extras give mode 1, shiftType 0, actionParam -1 and null strings. seekTime can
     * become null here, replacing its "0" default.
     */
    private void parseIntent() {
        playMode = getIntent().getIntExtra(PLAY_MODE, 1);
        channelId = getIntent().getStringExtra(CHANNEL_ID);
        eventId = getIntent().getStringExtra(EVENT_ID);
        eventStartTime = getIntent().getStringExtra(EVENT_START_TIME);
        eventEndTime = getIntent().getStringExtra(EVENT_END_TIME);
        seekTime = getIntent().getStringExtra(SEEK_TIME);
        shiftType = getIntent().getIntExtra(SHIFT_TYPE, 0);
        labelParam = getIntent().getStringExtra(LABEL_PARAM);
        actionParam = getIntent().getLongExtra(ACTION_PARAM, -1);
    }

    /**
     * Binds the views and links the controller to the surface and the loading view; the ad
     * controller starts hidden.
     */
    private void createViews() {
        playerWrap = findViewById(R.id.player_wrap);
        // player and media controller
        videoSurface = (VideoSurface) findViewById(R.id.channel_player_videoSurface);
        loadingView = findViewById(R.id.player_loading_view);
        mediaController = (LiveMediaController) findViewById(R.id.channel_player_media_controller);
        videoSurface.setMediaController(mediaController);
        mediaController.setLoadingView(loadingView);

        channelNameView = (TextView) findViewById(R.id.channel_tv_name);
        favoriteIcon = (ImageView) findViewById(R.id.channel_tv_favorite_icon);
        favoriteText = (TextView) findViewById(R.id.channel_tv_favorite_text);
        posterView = (ImageView) findViewById(R.id.channel_img_poster);
        // list view
        listView = (ListView) findViewById(R.id.channel_liveView);
        pageStateLayout = (PageStateLayout) findViewById(R.id.page_state);
        remindHolder = findViewById(R.id.remind_fragment_holder);

        playbackCorner = findViewById(R.id.img_playback_corner);

        adMediaController = (AdMediaController) findViewById(R.id.ad_media_controller);
        adMediaController.setVisibility(View.GONE);

        errorLayout = findViewById(R.id.error_layout);

        // 播放器高度为屏幕短边的 9/16
        ViewGroup.LayoutParams lp = playerWrap.getLayoutParams();
        // The player height is 9/16 of the shorter screen side; a 1080-pixel short side gives 607
        // pixels.
        lp.height = (int) (Math.min(ScreenSize.getScreenWidth(), ScreenSize.getScreenHeight()) * 0.5625);
        playerWrap.setLayoutParams(lp);

        // adjustPlayerSize then sizes both surfaces for the current orientation.
        adjustPlayerSize();
    }

    // video view callback
    private void setupPlayerListeners() {
        // Sets adState to movie, so onResume replays the main stream, then starts playback, hides
        // loading, restores the saved position and reports the play.
        videoSurface.setOnPreparedListener(new MediaPlayerHandle.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayerHandle mediaPlayer) {
                Logger.logInfo("LivePlayerActivity", "onPrepared");
                adState = STATE.movie;
                videoSurface.start();
                hidePlayLoading();
                // Time shift seeks to the stream start plus seekTime seconds, and only if that
                // point is before the stream end. Example: start 5,000,000 ms and seekTime 120
                // give 5,120,000 ms.
                if (playMode == PLAY_MODE_TIMESHIFT && !TextUtils.isEmpty(seekTime)) {
                    long seek = Long.parseLong(seekTime) * 1000 + videoSurface.getStartTime();
                    Logger.debug("TS seekTo:" + DateFormatter.toLogTime(seek / 1000));
                    if (seek < videoSurface.getEndTime()) {
                        videoSurface.seekTo(Long.parseLong(seekTime) * 1000 + videoSurface.getStartTime());
                    }
                }

                // Lookback seeks to offTime once and then clears it, so the next prepare starts
                // from the beginning.
                if (playMode == PLAY_MODE_LOOKBACK) {
                    if (offTime > 0) {
                        videoSurface.seekTo(offTime * 1000);
                    }
                    offTime = 0;
                }
                reportPlayAction(0);
                reportProgramEnter();
            }
        });
        videoSurface.setOnCompletionListener(new MediaPlayerHandle.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayerHandle mediaPlayer) {
                Logger.logInfo("LivePlayerActivity", "onCompletion");
                onPlaybackComplete();
            }
        });
        videoSurface.setOnErrorListener(new MediaPlayerHandle.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayerHandle mediaPlayer, int what, int extra) {
                Logger.logError("LivePlayerActivity", "onError toLive: " + toLive);
                Logger.logError("LivePlayerActivity", "onError what: " + what + "-extra:" + extra);

                // Every error is reported with play state 9 before it is handled; every branch
                // returns true, marking it handled.
                reportPlayAction(9);

                // In live mode, what 5225 with extra 2222 stops the player and reloads the
                // channel, with no prompt.
                if (what == 5225 && extra == 2222 && playMode == PLAY_MODE_CHANNEL) {
                    Logger.error("解码器已崩溃,播放器将重新打开，请稍后");
                    videoSurface.stopPlayback();
                    loadChannel();
                    return true;
                }

                // For extra 404: when toLive is false, it is set back to true and nothing else
                // happens. Time shift falls back to live and sets toLive to false. Otherwise a
                // lookback limit swallows the error; without one, a toast is shown and the code
                // goes on to onPlayFailed.
                if (extra == 404) {
                    Logger.error("error:404-播放地址错误");
                    if (!toLive) {
                        toLive = true;
                        return true;
                    }
                    if (playMode == PLAY_MODE_TIMESHIFT) { // 时移播放失败, 切换到直播
                        toLive = false;
                        playMode = PLAY_MODE_CHANNEL;
                        Logger.logInfo("LivePlayerActivity", "追上直播");
                        playLive();
                        return true;
                    } else {
                        if (playbackLimited) {
                            return true;
                        } else {
                            Toast.makeText(LivePlayerActivity.this, "资源已被删除", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else if (extra == 401) {
                    // An unpurchased channel shows the purchase remind (type 3); purchased
                    // channels go on to onPlayFailed.
                    Logger.logError("LivePlayerActivity", "error:401--鉴权失败");
                    if (channelDetail != null && channelDetail.getIs_purchased() == 0) {
                        showRemind(3);
                        return true;
                    }
                } else {
                    // Other errors toast their two codes, except what 5225 with extra 2105, which
                    // is only logged. extra 0 with no network shows remind type 4. Everything else
                    // ends in onPlayFailed.
                    if (!(what == 5225 && extra == 2105)) {
                        Toast.makeText(LivePlayerActivity.this, "播放异常【" + what + ":" + extra + "】", Toast.LENGTH_SHORT).show();
                    }
                    if (extra == 0) {
                        if (NetworkUtils.getNetworkType(LivePlayerActivity.this) == 0) {
                            showRemind(4);
                            return true;
                        }
                    } else if (what == 5225 && extra == 2105) { // 连不上服务器[2105]
                        Logger.error("连不上服务器");
                        return true;
                    }
                }
                onPlayFailed();
                return true;
            }
        });
    }

    /**
     * Wires the back and favourite buttons, every LiveMediaController event, the seek preview
     * panel and the ad controller callbacks.
     */
    private void setupControls() {
        errorLayout.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.channel_favorite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleFavorite();
            }
        });
        mediaController.setMediaControllerEventListener(new LiveMediaController.ControllerEventListener() {
            @Override
            public void onResumeLive() {
                // Back to live from time shift. toLive false makes a 404 right after this be
                // ignored once.
                Logger.logArgs(new Object[]{"LivePlayerActivity", "toLive"});
                toLive = false;
                playMode = PLAY_MODE_CHANNEL;
                showAutoTip("追上直播");
                Logger.logInfo("LivePlayerActivity", "追上直播");
                loadChannel();
            }

            @Override
            public void onVolumeChanged(int delta) {
                // While pushing, volume steps go to the TV as code 10109 with the delta.
                if (pushScreen) {
                    CastController.getInstance(LivePlayerActivity.this).sendTimeAndVolume(10109L, -1L, delta);
                }
            }

            @Override
            public void onSeekLive(long _seekTime) {
                // A seek in live mode switches to time shift; this needs a channel with time shift
                // and a known current event. The target is the event start plus the offset. When a
                // time-shift limit exists, playback goes ahead only if the target is at or after
                // the limit end; otherwise the limit dialog appears.
                if (channelDetail.getIs_tstv() == 1 && eventItem != null) {
                    Logger.logArgs(new Object[]{"LivePlayerActivity", "goTSPlay _seekTime:" + _seekTime});
                    postUserAction(19, null, 7);
                    // 点击跳转,则先切换到时移
                    playMode = PLAY_MODE_TIMESHIFT;
                    playToken = channelDetail.getPlay_token();
                    isTimeShift = true;
                    playUrl = timeShiftUrl; // timeshift url
                    seekTime = _seekTime + "";
                    showAutoTip("正在切换到时移，请稍后...");
                    long starttime = eventItem.getStart_time() + _seekTime;
                    if (limitInfo == null) {
                        if (pushScreen) {
                            syncPlayStatus();
                        }
                        playTimeShift();
                        postUserAction(1, "", 0);
                    } else {
                        String limitstarttime = limitInfo.getStart_time();
                        String limitendtime = limitInfo.getEnd_time();

                        // Example: limit end 2000, event start 1800 and offset 300 give 2100,
                        // which is at or after 2000, so time shift plays.
                        if ((starttime >= Long.valueOf(limitendtime) + Long.valueOf(((LimitInfo.Forbit_info) limitInfo.getForbit_info().get(0)).getPlayback_delay()))//限播结束
                                || (starttime >= Long.valueOf(limitendtime))) {
                            // 时移跳转到限播之后, 跳转时移
                            if (pushScreen) {
                                syncPlayStatus();
                            }
                            playTimeShift();
                            postUserAction(1, "", 0);
                        } else {// 限播没结束
                            String tip = "限播时间：" + DateFormatter.toDisplayTime(Long.parseLong(limitstarttime)) + "-" + DateFormatter.toDisplayTime(Long.parseLong(limitendtime));
                            showLimitDialog("此节目时移暂时限播", tip);
                        }
                    }
                } else {
                    showTipDialog("本频道不支持时移播放！");
                }
            }

            @Override
            public void onPlayAd(String adid) {
                // A mid-roll point was reached. The main position is saved in seconds and the
                // player stopped; the ad's index is found by id and it is loaded as mid-roll.
                offTime = videoSurface.getCurrentPosition() / 1000;
                Logger.logArgs(new Object[]{"LivePlayerActivity", "onPlayAd offTime:" + offTime});
                videoSurface.stopPlayback();
                for (int i = 0; i < adList.list.size(); i++) {
                    if (adList.list.get(i).adid.equals(adid)) {
                        adIndex = i;
                        break;
                    }
                }
                loadAd(STATE.ad_middle, adid);
            }

            @Override
            public void onSeekDirection(boolean isSeek) {
                Logger.logArgs(new Object[]{"LivePlayerActivity", "type = " + playMode + ",onSeek = " + isSeek});
                // Seeks post action 15 or 16 with value 3 or 4, by direction. While pushing, the
                // new position in seconds goes out as code 10106: relative to the stream start in
                // time shift, the plain position otherwise.
                postUserAction(isSeek ? 15 : 16, null, isSeek ? 3 : 4);
                Logger.logArgs(new Object[]{"LivePlayerActivity", "isPushScreenState:" + pushScreen});
                if (pushScreen) {
                    if (playMode == PLAY_MODE_TIMESHIFT) {
                        Logger.logArgs(new Object[]{
                                "LivePlayerActivity", "push screen = " + videoSurface.getPresentTime() + "," + videoSurface.getStartTime()});
                        long currentpostion = videoSurface.getPresentTime() == 0 ? 0 : videoSurface.getPresentTime() - videoSurface.getStartTime();
                        CastController.getInstance(LivePlayerActivity.this).sendTimeAndVolume(10106L, currentpostion / 1000, 0);
                    } else {
                        CastController.getInstance(LivePlayerActivity.this).sendTimeAndVolume(10106L, videoSurface.getCurrentPosition() / 1000, 0);
                    }
                }
            }

            @Override
            public void onFullscreenChanged(boolean isLandscape, int orientation) {
                // Landscape sets fullscreen, the requested orientation and a MATCH_PARENT height,
                // then resizes both players.
                if (isLandscape) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    setRequestedOrientation(orientation);
                    ViewGroup.LayoutParams lp = playerWrap.getLayoutParams();
                    lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    playerWrap.setLayoutParams(lp);
                    screenOrientation = orientation;
                    adjustPlayerSize();
                    adMediaController.setFullScreen();
                } else {
                    // Portrait clears fullscreen, sets the player height to 9/16 of the short
                    // side, resizes, and dismisses every visible DialogFragment.
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    ViewGroup.LayoutParams lp = playerWrap.getLayoutParams();
                    int screenShortSide = Math.min(ScreenSize.getScreenWidth(), ScreenSize.getScreenHeight());
                    lp.height = getResources().getDimensionPixelSize(R.dimen.frag_sub_program_list_video_height);
                    lp.height = (int) (screenShortSide * 0.5625);
                    playerWrap.setLayoutParams(lp);
                    screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    adjustPlayerSize();
                    adMediaController.exitFullScreen();

                    //去掉半屏状态下的Dialog
                    if (getSupportFragmentManager().getFragments() != null) {
                        int count = getSupportFragmentManager().getFragments().size();
                        for (int i = 0; i < count; i++) {
                            Fragment fragment = (Fragment) getSupportFragmentManager().getFragments().get(i);
                            if (fragment instanceof DialogFragment) {
                                DialogFragment dialogFragment = (DialogFragment) fragment;
                                if (dialogFragment.isVisible()) {
                                    dialogFragment.dismiss();
                                    Logger.logArgs(new Object[]{"LivePlayerActivity", "count:" + i + "   tag:" + dialogFragment.getTag()});
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onPause() {
                // Pause posts action 18 and, while pushing, sends code 10107; onPlay below posts
                // 28 and sends 10108.
                postUserAction(18, null, 6);
                if (pushScreen) {
                    CastController.getInstance(LivePlayerActivity.this).sendTimeAndVolume(10107L, -1L, -1);
                }
            }

            @Override
            public void onSwitchProgram(boolean onlyUpdateEpg) {
                Logger.logArgs(new Object[]{"LivePlayerActivity", "onNextPlayEpg onlyUpdateEpg:" + onlyUpdateEpg});
                // Either refresh the EPG to pick the current event again, or treat the programme
                // as finished.
                if (onlyUpdateEpg) {
                    // 要更新EPG, 并重新选定一个节目
                    loadEventList();
                } else {
                    // 否则, 播放完毕
                    onPlaybackComplete();
                }
            }

            @Override
            public void onPlay() {
                postUserAction(28, null, 0);
                if (pushScreen) {
                    CastController.getInstance(LivePlayerActivity.this).sendTimeAndVolume(10108L, -1L, -1);
                }
            }

            @Override
            public void onOpenChannelList() {
                //频道列表
                mediaController.hide();
                // Shows ChannelSwitchFragment under tag "2" unless one is present. Picking the
                // channel already playing live only toasts. Otherwise it reports exit, switches to
                // live on the new id with actionParam 5, resets actionReported so loadChannel
                // reports the entry, and resyncs when pushing.
                if (!(getSupportFragmentManager().findFragmentByTag("2") instanceof ChannelSwitchFragment)) {
                    ChannelSwitchFragment fragment = ChannelSwitchFragment.newInstance(channelId);
                    fragment.setOnChannelSelectedListener(new ChannelSwitchFragment.OnChannelSelectedListener() {
                        @Override
                        public void onChannelSelected(String programId, String programName) {
                            if (playMode == PLAY_MODE_CHANNEL && channelId.equals(programId)) {
                                showToast("当前频道正在播放");
                                return;
                            }
                            reportProgramExit();
                            playMode = PLAY_MODE_CHANNEL;
                            channelId = programId;
                            loadChannel();

                            actionReported = false;
                            actionParam = 5L;
                            if (pushScreen) {
                                syncPlayStatus();
                            }
                        }
                    });
                    fragment.show(getSupportFragmentManager().beginTransaction(), "2");
                }
            }

            @Override
            public void onFavorite() {
                //收藏
                toggleFavorite();
            }

            @Override
            public void onPush() {
                handlePushScreen();
            }

            @Override
            public void onSwitchRate() {
                showRateSwitch(mediaController.getSwitchRateButton());
            }

            @Override
            public void onTryWatchEnd() {
                // 试看结束
                Logger.logArgs(new Object[]{"LivePlayerActivity", "onTryWatchEnd"});
                // The trial is over: the player stops and the purchase remind (type 3) shows,
                // which showRemind may redirect to login or card binding.
                videoSurface.stopPlayback();
                showRemind(3);
            }

            @Override
            public void onShare() {
                // Sharing needs loaded channel detail; the dialog gets the description, two poster
                // URLs, the channel id and name.
                if (channelDetail != null) {
                    PortalShareFullScreenDialog.newInstance(channelDetail.getDesc(),
                            channelDetail.getPoster_list().getPostUrl(),
                            channelId,
                            channelDetail.getChnl_name(),
                            channelDetail.getPoster_list().getPostUrlBySize(AppConfig.posterSize),
                            1)
                            .show(getSupportFragmentManager(), "PortalShareFragment");
                }
            }

            @Override
            public void onBuy() {
                // Buying needs a bound CA card number; without one there is only a toast.
                Logger.debug("ca info:" + AppConfig.caCardNumber);
                if (TextUtils.isEmpty(AppConfig.caCardNumber)) {
                    showToast("请先绑定智能卡再订购");
                } else {
                    showPackageList();
                }
            }
        });
        // The preview panel is built once with "1" for lookback or "2" otherwise, from playMode as
        // it is here. Later mode changes do not rebuild it.
        mediaController.setSeekControlListener(seekPreview = new VodInfoPanel(
                (ImageView) findViewById(R.id.channel_player_img_frame),
                (TextView) findViewById(R.id.channel_player_tv_mark_info), null, playMode == PLAY_MODE_LOOKBACK ? "1" : "2"));

        adMediaController.setOnAdEventCallback(new AdMediaController.AdEventCallback() {
            @Override
            public void onNextAd() {
                playNextAd();
            }

            @Override
            public void onMuteChanged(boolean silent) {
                if (silent) {
                    mediaController.setSilentMode();
                } else {
                    mediaController.restoreVolume();
                }
            }

            @Override
            public void onStart() {
                // Each ad start seeks to adOffTime once, clears it, and starts the countdown with
                // message 0 a second later.
                if (adOffTime != 0) {
                    adMediaController.getPlayer().seekTo(adOffTime * 1000);
                }
                adOffTime = 0;
                countdownHandler.sendEmptyMessageDelayed(0, 1000);
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onBack() {
                onBackPressed();
            }

            @Override
            public void onPause() {
            }

            @Override
            public void onFullScreen() {
                // The ad's fullscreen button toggles into fullscreen from portrait and leaves it
                // from any other orientation.
                if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    mediaController.toggleFullscreen();
                } else {
                    mediaController.exitFullscreen();
                }
            }

            @Override
            public void onStop() {
                // Removes only messages 0 and 2; queued messages 1, 3 and 4 are left.
                countdownHandler.removeMessages(0);
                countdownHandler.removeMessages(2);
            }
        });
    }

    /**
     * Fits 16:9 surfaces. In portrait the width is the short side and the height 0.5625 of it.
     * Otherwise the width for a full-height 16:9 picture is used if it fits the long side, else
     * the long side with a 16:9 height. Example: 1080×2340 gives 1920×1080; for 1200×1600, 2133
     * exceeds 1600, giving 1600×900.
     */
    private void adjustPlayerSize() {
        int screenWidth = ScreenSize.getScreenWidth();
        int screenHeight = ScreenSize.getScreenHeight();
        int shortSide = Math.min(screenWidth, screenHeight);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) videoSurface.getLayoutParams();
        if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            layoutParams.width = shortSide;
            layoutParams.height = (int) (shortSide * 0.5625);
        } else {
            int width = (int) (shortSide / 0.5625);
            int longSide = Math.max(screenWidth, screenHeight);
            if (width <= longSide) {
                layoutParams.width = width;
                layoutParams.height = shortSide;
            } else {
                layoutParams.width = longSide;
                layoutParams.height = (int) (longSide * 0.5625);
            }
        }
        videoSurface.setLayoutParams(layoutParams);

        // The ad player gets the landscape size only for SCREEN_ORIENTATION_LANDSCAPE; every other
        // orientation, reverse landscape included, gets the portrait size.
        layoutParams = (FrameLayout.LayoutParams) adMediaController.getPlayer().getLayoutParams();
        if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            int width = (int) (shortSide / 0.5625);
            int longSide = Math.max(screenWidth, screenHeight);
            if (width <= longSide) {
                layoutParams.width = width;
                layoutParams.height = shortSide;
            } else {
                layoutParams.width = longSide;
                layoutParams.height = (int) (longSide * 0.5625);
            }
        } else {
            layoutParams.width = shortSide;
            layoutParams.height = (int) (shortSide * 0.5625);
        }
        adMediaController.getPlayer().setLayoutParams(layoutParams);
    }

    /**
     * Starts every reload. No connection shows error -1; otherwise the channel detail is fetched
     * and the player view restored. An empty response shows error 1, and a bad ret shows error 0.
     * A hidden channel shows a tip and stops there.
     */
    private void loadChannel() {
        if (!NetworkUtils.isConnected(this)) {
            showError(-1);
            return;
        }
        showPlayerView();
        ApiClient.getInstance().getChannelDetail(channelId, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String resp) {
                if (TextUtils.isEmpty(resp)) {
                    showError(1);
                    return;
                }

                pageStateLayout.hideState();
                Gson gson = new GsonBuilder().create();
                channelDetail = gson.fromJson(resp, ChannelDetail.class);
                if (channelDetail != null && channelDetail.ret == 0) {

                    if (channelDetail.getIs_hide() != 0) {//已被隐藏
                        showTipDialog("频道已被隐藏，暂时无法播放！");
                        return;
                    }
                    // The entry action goes out once per actionParam value.
                    if (!actionReported && actionParam != -1L) {
                        postUserAction(1, actionParam + "", 0);
                        // The flag becomes true only when the report could carry its data: live,
                        // or an event already known. postUserAction drops time-shift and lookback
                        // reports without eventItem, so the flag stays false and a later load
                        // reports again.
                        actionReported = playMode == PLAY_MODE_CHANNEL || eventItem != null;
                    }

                    // With a play token, the live address is checked and timeShiftUrl set. Without
                    // one only a warning is logged, and loading goes on.
                    if (!TextUtils.isEmpty(channelDetail.getPlay_token())) {
                        if (channelDetail.getLivetv_url() == null || channelDetail.getLivetv_url().size() == 0
                                || TextUtils.isEmpty(channelDetail.getUrlByScheme("http"))) {
                            showTipDialog("播放地址有误");
                        }
                        if (channelDetail.getIs_tstv() == 1) {
                            timeShiftUrl = channelDetail.getTstvUrlByPosition(0);
                        } else {
                            timeShiftUrl = null;
                        }
                    } else {
                        Logger.warn("play token is null");
                    }
                    // Rates, lists (rebuilt each time) and the limit check follow, in that order;
                    // checkLimitAndPlay leads on to playback.
                    setRateList(channelDetail.getRate_list(), null);
                    setupLists();
                    checkLimitAndPlay();
                } else {
                    // A failed detail still reports the entry, with an empty name and number,
                    // before the server-error page.
                    if (!actionReported && actionParam != -1L) {
                        UserActionPoster.getInstance(LivePlayerActivity.this).postLiveAction("http",
                                channelId, labelParam, "", "", "1", actionParam + "", "0");
                        actionReported = playMode == PLAY_MODE_CHANNEL || eventItem != null;
                    }
                    showError(0);
                }
            }
        });
    }

    /**
     * Fetches the lookback event into eventDetail, then sets titles and rates and parses the
     * markers. An empty response shows error 1, and a bad ret error 0.
     */
    private void loadEvent() {
        ApiClient.getInstance().getEventDetail(eventId, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String resp) {
                if (TextUtils.isEmpty(resp)) {
                    showError(1);
                    return;
                }
                Gson gson = new GsonBuilder().create();
                eventDetail = gson.fromJson(resp, EventDetail.class);

                if (eventDetail == null || eventDetail.ret != 0) {
                    showError(0);
                    return;
                }
                channelNameView.setText(eventDetail.getEvent_name());
                mediaController.setVideoName(eventDetail.getEvent_name());
                setRateList(eventDetail.getRate_list(), null);

                if (eventDetail.getMark_info() != null) {
                    // The first nine characters of mark_info are dropped, the quoted key mark_list
                    // is put in front, and the result is wrapped in braces so Gson reads it as
                    // MarkInfo. A syntax error leaves markInfo null.
                    String subMarkInfo = "\"mark_list\"" + eventDetail.getMark_info().substring(9);
                    String json = "{" + subMarkInfo + "}";
                    Logger.logArgs(new Object[]{"LivePlayerActivity", "markInfo:" + json});
                    Gson g = new Gson();
                    try {
                        markInfo = g.fromJson(json, MarkInfo.class);
                    } catch (JsonSyntaxException e) {
                        markInfo = null;
                        Logger.logWarn("LivePlayerActivity", e.toString());
                    }
                }

                // No play token means no playback: remind type 1 for an account in a negative
                // state, else type 3.
                if (TextUtils.isEmpty(eventDetail.getPlay_token())) {
                    if (AppConfig.accountState < 0) {
                        showRemind(1);
                    } else {
                        showRemind(3);
                    }
                    return;
                }
                // The video_ad preference (default 1) and the event's ad_needed flag must both be
                // 1 for ads; resumePlayback(false) then goes through the ad list before
                // playLookBack.
                if (PrefsManager.getInstance(LivePlayerActivity.this, AppConfig.prefsName).getInt("video_ad", 1) == 1
                        && eventDetail.getAd_needed() == 1) {
                    Logger.logArgs(new Object[]{"LivePlayerActivity", "需要播放广告"});
                    resumePlayback(false);
                } else {
                    // A trial applies when the channel is unpurchased and trial_short is non-zero.
                    // The controller is unlocked, the trial timer started from server time, and
                    // the buy icon shown.
                    if (channelDetail.getIs_purchased() == 0 && channelDetail.trial_short != 0) {
                        // 试看
                        Logger.debug("try watch time:" + channelDetail.trial_short);
                        mediaController.setLock(false);
                        mediaController.setTryWatch(true, channelDetail.trial_short);
                        mediaController.setBuyIconVisibility(View.VISIBLE);
                        mediaController.setTryWatchStartTime(DateFormatter.getServerTime());
                        Toast.makeText(LivePlayerActivity.this, "节目试看中", Toast.LENGTH_LONG).show();
                    } else {
                        // 未购买订购节目
                        if (channelDetail.getIs_purchased() == 0) {
                            showRemind(3);
                            if (videoSurface != null) {
                                videoSurface.stopPlayback();
                            }
                            mediaController.hide();
                            return;
                        }
                        mediaController.setBuyIconVisibility(View.GONE);
                    }

                    // 直接带节目播放
                    playLookBack();
                }
            }
        });
    }

    /**
     * A purchased channel is marked as not in trial. Then limits are fetched; a null response
     * stops here with nothing played.
     */
    private void checkLimitAndPlay() {
        if (channelDetail.getIs_purchased() != 0) {
            Logger.logInfo("LivePlayerActivity", "已购买此频道，" + channelDetail.getIs_purchased());
            mediaController.setTryWatch(false, 1 * 60);
        } else {
            Logger.logInfo("LivePlayerActivity", "未购买此频道， " + channelDetail.getIs_purchased());
        }
        ApiClient.getInstance().getLimitInfo(channelId, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    Gson gson = new Gson();
                    LimitInfo limitTimeInfo = gson.fromJson(response, LimitInfo.class);
                    limitInfo = null;
                    if (limitTimeInfo.getRet() == 0) {

                        long currenttime = System.currentTimeMillis() / 1000;
                        long serverTime = DateFormatter.getServerTime();
                        // realTime is the start (eventStartTime when numeric, else local now in
                        // seconds) plus 120 s. Only limits for device type "3" or "0" count.
                        long startTime = TextUtils.isEmpty(eventStartTime) || !TextUtils.isDigitsOnly(eventStartTime) ? currenttime : Long.parseLong(eventStartTime);
                        long realTime = startTime + 2 * 60;
                        int length = limitTimeInfo.getLimit_list().size();
                        for (int i = 0; i < length; i++) {
                            List<LimitInfo.Forbit_info> forbitInfoList = ((LimitInfo.Limit_list) limitTimeInfo.getLimit_list().get(i)).getForbit_info();

                            String service = forbitInfoList.get(0).getService();
                            // Service "0": realTime strictly between start and end shows the
                            // dialog and stops. Example: start 1000, end 1200 and eventStartTime
                            // 1000 give realTime 1120, which is blocked.
                            if (service.equals("0")) {//定时限播
                                String device_type = forbitInfoList.get(0).getDevice_type();
                                if (device_type.equals("3") || device_type.equals("0")) {
                                    String starttime = ((LimitInfo.Limit_list) limitTimeInfo.getLimit_list().get(i)).getStart_time();
                                    String endtime = ((LimitInfo.Limit_list) limitTimeInfo.getLimit_list().get(i)).getEnd_time();
                                    if (!TextUtils.isEmpty(starttime) && realTime > Long.valueOf(starttime) && realTime < Long.valueOf(endtime)) {
                                        String tip = "限播时间：" + DateFormatter.toDisplayTime(Long.parseLong(starttime)) + "-" + DateFormatter.toDisplayTime(Long.parseLong(endtime));
                                        showLimitDialog("此直播节目暂时限播", tip);
                                        return;
                                    }
                                }
                            } else if (service.equals("2")) {//回看限播
                                String device_type = forbitInfoList.get(0).getDevice_type();
                                if (device_type.equals("3") || device_type.equals("0")) {
                                    String limit_start_Time = ((LimitInfo.Limit_list) limitTimeInfo.getLimit_list().get(i)).getStart_time();
                                    String limit_end_Time = ((LimitInfo.Limit_list) limitTimeInfo.getLimit_list().get(i)).getEnd_time();
                                    // Service "2" blocks while server time is before end plus
                                    // playback_delay and realTime lies in [start, end); it also
                                    // sets playbackLimited.
                                    long disablePlyTime = Long.valueOf(limit_end_Time) + Long.valueOf(forbitInfoList.get(0).getPlayback_delay());

                                    if (serverTime < disablePlyTime && realTime >= Long.valueOf(limit_start_Time) && realTime < Long.valueOf(limit_end_Time)) {
                                        String tip = "限播时间：" + DateFormatter.toDisplayTime(Long.parseLong(limit_start_Time)) + "-" + DateFormatter.toDisplayTime(Long.parseLong(limit_end_Time))
                                                + ",限制失效时间:" + DateFormatter.toDisplayTime(disablePlyTime);
                                        showLimitDialog("此回看节目暂时限播", tip);
                                        playbackLimited = true;
                                        return;
                                    }
                                }
                            } else if (service.equals("1")) {//时移限播
                                String device_type = forbitInfoList.get(0).getDevice_type();
                                if (device_type.equals("3") || device_type.equals("0")) {
                                    limitInfo = (LimitInfo.Limit_list) limitTimeInfo.getLimit_list().get(i);
                                }
                            }
                        }
                    }
                    // Reached whenever no limit blocked, including a response whose ret is
                    // non-zero. Then comes the same trial or purchase check as in loadEvent before
                    // dispatchPlay.
                    if (channelDetail.getIs_purchased() == 0 && channelDetail.trial_short != 0) {
                        // 试看
                        mediaController.setLock(false);
                        mediaController.setTryWatch(true, channelDetail.trial_short);
                        mediaController.setBuyIconVisibility(View.VISIBLE);
                        mediaController.setTryWatchStartTime(DateFormatter.getServerTime());
                        Toast.makeText(LivePlayerActivity.this, "节目试看中", Toast.LENGTH_LONG).show();
                    } else {
                        if (channelDetail.getIs_purchased() == 0) {
                            showRemind(3);
                            if (videoSurface != null) {
                                videoSurface.stopPlayback();
                            }
                            mediaController.hide();
                            return;
                        }
                        mediaController.setBuyIconVisibility(View.GONE);
                    }
                    dispatchPlay();
                }
            }
        });
    }

    /**
     * Time shift plays only when is_purchased is 2; otherwise the buy dialog shows. Lookback goes
     * through loadEvent to get the event's own URL and token.
     */
    private void dispatchPlay() {
        if (playMode == PLAY_MODE_CHANNEL) {
            playLive();
        } else if (playMode == PLAY_MODE_TIMESHIFT) {
            if (channelDetail.getIs_purchased() == 2) {
                playTimeShift();
                return;
            }

            showBuyTimeShiftDialog();
        } else if (playMode == PLAY_MODE_LOOKBACK) {
            loadEvent();
        }
    }

    /**
     * Shows a buy prompt, using the same show, executePendingTransactions, setContent order as the
     * other MessageDialog uses here.
     */
    private void showBuyTimeShiftDialog() {
        MessageDialog dialog = MessageDialog.newInstance(100);
        dialog.show(getSupportFragmentManager(), "buy ts");
        getSupportFragmentManager().executePendingTransactions();
        dialog.setContent("本频道暂未购买时移套餐，是否立即购买？", "暂不处理", "", "立即购买");
        dialog.setButtonVisibility(View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE);
    }

    /**
     * Server time offset in seconds. Example: local 1010 and utc 1000 give timeDelay 10, which
     * goes to the controller. An empty response, a non-zero ret or bad JSON leaves it unchanged.
     */
    private void fetchTimeDelay() {
        ApiClient.getInstance().getServerTime(new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String resp) {
                if (TextUtils.isEmpty(resp)) {
                    return;
                }
                try {
                    JSONObject root = new JSONObject(resp);
                    if (root.getInt("ret") == 0) {
                        long utc = root.getInt("utc");
                        timeDelay = System.currentTimeMillis() / 1000 - utc;
                        Logger.logArgs(new Object[]{"LivePlayerActivity", "timeDelay: " + timeDelay});
                        mediaController.setTimeDelay(timeDelay);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The VIP badge shows only for VIP users whose account state is positive.
     */
    private void updateAdHeader() {
        if (isVip && AppConfig.accountState > 0) {
            adMediaController.setVipImageVisibility(View.VISIBLE);
        } else {
            adMediaController.setVipImageVisibility(View.GONE);
        }

        // title
        if (playMode == PLAY_MODE_LOOKBACK) {
            // In lookback the ad title is the event name, followed by the index returned by
            // getPlayShowEvent_idx when event_idx has at least eight characters.
            if (eventDetail.getEvent_idx().length() >= 8) {
                adMediaController.setTitleText(eventDetail.getEvent_name() + "  " + eventDetail.getPlayShowEvent_idx());
            } else {
                adMediaController.setTitleText(eventDetail.getEvent_name());
            }
        }
    }

    /**
     * Binds the detail and skip buttons to the ad at adIndex. The detail button opens the current
     * link through LinkHandler or toasts that none exists.
     */
    private void bindAdControls() {
        adUrlIndex = 0;
        adMediaController.getDetailButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adList != null && adList.list != null && adIndex < adList.list.size()) {
                    if (adList.list.get(adIndex).urls != null && adUrlIndex < adList.list.get(adIndex).urls.length
                            && !TextUtils.isEmpty(adList.list.get(adIndex).urls[adUrlIndex])) {
                        int[] link_types = adList.list.get(adIndex).link_types;
                        String[] urls = adList.list.get(adIndex).urls;
                        LinkHandler.open(LivePlayerActivity.this, link_types, urls);
                        return;
                    }
                }
                Toast.makeText(LivePlayerActivity.this, "暂无广告详情", Toast.LENGTH_LONG).show();
            }
        });
        adMediaController.getTimeButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An ad marked is_vip moves adIndex to the very last ad in the list, so playNextAd
                // finds no next ad and ends the ad phase.
                if (adList.list.get(adIndex).is_vip == 1) {
                    adOffTime = 0;
                    adIndex = adList.list.size() - 1;
                } else {
                    // Other ads need login (request code 1) and VIP. The position is saved in
                    // adOffTime and the ad rewound, so a later start resumes there. A VIP user
                    // skips to the last adjacent ad of this insertion point, and mid-roll also
                    // clears the controller's ad list.
                    if (!isLoggedIn()) {
                        Intent login = new Intent(LivePlayerActivity.this, LoginActivity.class);
                        startActivityForResult(login, 1);
                        return;
                    }
                    adOffTime = adMediaController.getPlayer().getCurrentPosition() / 1000;
                    adMediaController.getPlayer().seekTo(0);
                    Logger.logInfo("LivePlayerActivity", "adOffTime:  " + adOffTime);
                    Logger.debug("adSecond ,adOffTime:" + adOffTime);
                    if (!isVip) {
                        Intent intent = new Intent(LivePlayerActivity.this, OrderVipActivity.class);
                        intent.putExtra("vodid", channelId);
                        startActivity(intent);
                        return;
                    }
                    while (hasNextAd(adState)) {
                        adIndex++;
                    }
                    if (adState == STATE.ad_middle) {
                        mediaController.clearAdList();
                    }
                }
                playNextAd();
            }
        });
        // Link rotation starts only for ads with more than one link; the first step comes after
        // url_times[0] ms.
        if (adList.list.get(adIndex).urls != null && adList.list.get(adIndex).urls.length > 1) {
            countdownHandler.sendEmptyMessageDelayed(2, adList.list.get(adIndex).url_times[0]);
        }
    }

    /**
     * Loads the next ad at the same insertion point, or ends the phase. Pre-roll in lookback
     * starts the programme. Post-roll resets to free with index 0 and runs onPlaybackComplete.
     * Mid-roll in lookback reloads the event.
     */
    private void playNextAd() {
        if (hasNextAd(adState)) {
            String nextId = adList.list.get(adIndex + 1).adid;
            adIndex++;
            loadAd(adState, nextId);
        } else {//广告播放完毕
            adMediaController.finishAd();
            if (adState == STATE.ad_before && playMode == PLAY_MODE_LOOKBACK) {
                playLookBack();
            }
            if (adState == STATE.ad_after) {
                adState = STATE.free;
                adIndex = 0;
                onPlaybackComplete();
            }
            if (adState == STATE.ad_middle) {
                if (playMode == PLAY_MODE_LOOKBACK) {
                    loadEvent();
                }
            }
        }
    }

    /**
     * Builds a new MergeAdapter in list order: programme header, event list, recommendation
     * header, recommendations. This runs on every loadChannel, so adapters and their requests are
     * recreated for each channel.
     */
    private void setupLists() {
        updateChannelInfo();
        adapter = new MergeAdapter();
        // program list
        createSectionHeader("节目单", "更多 ", 0);
        setupEventList();
        // recommend list
        createSectionHeader("换台", "换一批 ", 1);
        setupRecommend();
        listView.setAdapter(adapter);
    }

    /**
     * Fills the name, poster and favourite state from channelDetail; it does nothing before the
     * detail loads.
     */
    private void updateChannelInfo() {
        if (channelDetail != null) {
            channelNameView.setText(channelDetail.getChnl_name());
            mediaController.setVideoName(channelDetail.getChnl_name());
            ImageLoader.load(channelDetail.getPoster_list().getPostUrl(), posterView);
            isFavorite = channelDetail.getIs_favorite() == 1;
            updateFavoriteView();
        }
    }

    /**
     * Favourite uses the theme colour and non-favourite the grey colours; the controller's icon is
     * set to match.
     */
    private void updateFavoriteView() {
        if (isFavorite) {
            favoriteIcon.setImageResource(R.drawable.ic_channel_like_selected);
            favoriteIcon.setColorFilter(getResources().getColor(AppConfig.themeColor));
            favoriteText.setTextColor(getResources().getColor(AppConfig.themeColor));
        } else {
            favoriteIcon.setImageResource(R.drawable.ic_channel_like_normal);
            favoriteIcon.setColorFilter(getResources().getColor(R.color.color_6));
            favoriteText.setTextColor(getResources().getColor(R.color.gray_textcolor));
        }

        mediaController.setFavoriteState(isFavorite);
    }

    /**
     * Needs login and a network connection. Both favourite buttons stay unclickable until the
     * response comes, so repeated taps cannot send more requests. The local state flips only on
     * ret 0.
     */
    private void toggleFavorite() {
        if (!isLoggedIn()) {
            showLoginDialog();
            return;
        }

        if (!NetworkUtils.isConnected(this)) {
            showToast("网络不可用，操作失败");
            return;
        }

        favoriteIcon.setClickable(false);
        mediaController.getFavoriteIcon().setClickable(false);
        ApiClient.getInstance().updateFavorite(isFavorite, channelId, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String s) {

                if (favoriteIcon != null) {
                    favoriteIcon.setClickable(true);
                    mediaController.getFavoriteIcon().setClickable(true);
                }

                if (TextUtils.isEmpty(s)) {
                    showToast("数据异常，操作失败");
                    return;
                }

                Gson gson = new GsonBuilder().create();
                BaseResponse response = gson.fromJson(s, BaseResponse.class);
                if (response == null || response.ret != 0) {
                    showToast("数据异常，操作失败");
                    return;
                }

                isFavorite = !isFavorite;
                updateFavoriteView();
            }
        });
    }

    /**
     * The event list highlights eventId and is marked as lookback in lookback mode. Clicks act on
     * the item's status: "1" orders or cancels, "0" returns to live, "-1" plays that event as
     * lookback.
     */
    private void setupEventList() {
        eventAdapter = new EventListAdapter(new ArrayList<EventListObject.EventListItem>(), eventId, playMode == PLAY_MODE_LOOKBACK);
        eventAdapter.setOnItemClickListener(new AdapterItemClickListener() {
            @Override
            public void onItemClick(BaseAdapter adapter, View view, int position) {
                final EventListObject.EventListItem listItem = (EventListObject.EventListItem) adapter.getItem(position);
                if (listItem == null) {
                    return;
                }

                // Status "1": ordering needs login and a network connection.
                if (listItem.getStatus().equals("1")) {
                    // 预约 / 取消预约
                    if (!isLoggedIn()) {
                        showLoginDialog();
                        return;
                    }

                    if (!NetworkUtils.isConnected(LivePlayerActivity.this)) {
                        ToastUtil.show(Gravity.CENTER, LivePlayerActivity.this, "当前网络不可用");
                        return;
                    }

                    // is_order of 0 or more counts as ordered, so the click cancels; cancelOrder
                    // sets it to -1.
                    if (listItem.getIs_order() >= 0) {
                        cancelOrder(listItem);
                        return;
                    }

                    // An event starting within orderLeadTime of server time cannot be ordered.
                    if (listItem.getStart_time() - DateFormatter.getServerTime() <= AppConfig.orderLeadTime) {
                        showTipDialog("节目即将播放，不能预定");
                        return;
                    }

                    // The start is rounded down to the minute (1000 becomes 960) to look for an
                    // order in that same minute. None there places the order. A different event
                    // opens the replace dialog, and the same event is only logged.
                    final long order_start = listItem.getStart_time() / 60 * 60;
                    ApiClient.getInstance().getOrderList(1, 10, order_start + "", new JSONApiHelper.StringResponseListener() {
                        @Override
                        public void onResponse(String resp) {
                            if (resp == null) {
                                showToast("网络不可用，预约失败");
                                return;
                            }
                            Gson gson = new GsonBuilder().create();
                            OrderListObject rep = gson.fromJson(resp, OrderListObject.class);
                            if (rep.getOrderInfoList() == null || rep.getOrderInfoList().size() <= 0 ||
                                    ((OrderListObject.OrderInfo) rep.getOrderInfoList().get(0)).getStart_time() / 60 * 60 != order_start) {
                                orderEvent(listItem);
                            } else {
                                OrderListObject.OrderInfo info = (OrderListObject.OrderInfo) rep.getOrderInfoList().get(0);
                                if (info.getEvent_id().equals(listItem.getEvent_id())) {
                                    Logger.debug("Event_id 相同");
                                } else {
                                    replaceOrder(info, listItem);
                                }
                            }
                        }
                    });
                } else if (listItem.getStatus().equals("0")) {
                    // Status "0" is ignored in live and time shift; from lookback it reloads the
                    // channel live.
                    if (playMode == PLAY_MODE_CHANNEL) {
                        return;
                    }
                    if (playMode == PLAY_MODE_TIMESHIFT) {
                        return;
                    }
                    postUserAction(19, null, 7);
                    playMode = PLAY_MODE_CHANNEL;
                    loadChannel();
                    postUserAction(1, "4", 0);
                    if (pushScreen) {
                        syncPlayStatus();
                    }
                } else if (listItem.getStatus().equals("-1")) {
                    // Plays the clicked event as lookback. offTime 0 starts from the beginning and
                    // the trial is cleared. Then both the detail and the list reload, and the list
                    // reload selects the event again.
                    postUserAction(19, null, 7);
                    playMode = PLAY_MODE_LOOKBACK;
                    eventId = listItem.getEvent_id();
                    eventItem = listItem;
                    eventStartTime = listItem.getStart_time() + "";
                    offTime = 0;
                    showPlayLoading();
                    mediaController.setTryWatch(false, 0);
                    loadEvent();
                    loadEventList();
                    postUserAction(1, "4", 0);
                    adapter.notifyDataSetChanged();
                    if (pushScreen) {
                        syncPlayStatus();
                    }
                }
            }
        });
        adapter.addAdapter(eventAdapter);
        loadEventList();
    }

    /**
     * Range is from eventStartTime (when numeric) or getDayTime(0), to getDayTime(1), with up to
     * 100 events. A null response does nothing.
     */
    private void loadEventList() {
        long start_offset = DateFormatter.getDayTime(0);
        long start_time = TextUtils.isEmpty(eventStartTime) || !TextUtils.isDigitsOnly(eventStartTime) ? start_offset : Long.parseLong(eventStartTime);
        final long end_time = DateFormatter.getDayTime(1);
        ApiClient.getInstance().getEventList(channelId, 1, 100, "" + start_time, "" + end_time,
                "", null, 1, new JSONApiHelper.StringResponseListener() {
                    @Override
                    public void onResponse(String resp) {
                        if (resp != null) {
                            Gson gson = new GsonBuilder().create();
                            EventListObject eventList = gson.fromJson(resp, EventListObject.class);
                            List<EventListObject.EventListItem> event_list = eventList.getEvent_list();
                            List<EventListObject.EventListItem> remover = new ArrayList<>();
                            if (event_list == null) {
                                Logger.logArgs(new Object[]{"LivePlayerActivity", "getPFData is null "});
                            } else if (playMode == PLAY_MODE_CHANNEL || playMode == PLAY_MODE_TIMESHIFT) {
                                // 直播/时移只保留已播和当天的节目
                                for (EventListObject.EventListItem item : event_list) {
                                    // In live and time shift, items with status "-1" and items
                                    // starting after the end time are removed.
                                    if (!item.getStatus().equals("-1") && item.getStart_time() <= end_time) {
                                        continue;
                                    }
                                    remover.add(item);
                                }
                                event_list.removeAll(remover);
                            }

                            if (event_list != null && event_list.size() > 0) {
                                eventAdapter.setData(event_list);
                                Boolean isFirst = false;
                                // Lookback with no eventId, as after a finished programme, takes
                                // the first event. If that event has status "0" the mode becomes
                                // live. isFirst makes checkLimitAndPlay start it.
                                if (TextUtils.isEmpty(eventId) && playMode == PLAY_MODE_LOOKBACK) {
                                    eventId = event_list.get(0).getEvent_id();
                                    if (event_list.get(0).getStatus().equals("0")) {
                                        playMode = PLAY_MODE_CHANNEL;
                                    }
                                    isFirst = true;
                                    eventAdapter.setSelectedEvent(eventId, true);
                                }

                                // Selects eventItem. In live and time shift this is the "0" event,
                                // whose times go to the controller and ActionTracker; in lookback
                                // it is the event matching eventId.
                                for (EventListObject.EventListItem evt : eventList.getEvent_list()) {
                                    if (playMode == PLAY_MODE_CHANNEL || playMode == PLAY_MODE_TIMESHIFT) {
                                        if (evt.getStatus().equals("0")) {
                                            eventItem = evt;
                                            eventId = eventItem.getEvent_id();
                                            mediaController.setCurrentEventInfo(eventItem.getStart_time(), eventItem.getEnd_time());
                                            ActionTracker.eventId = eventId;
                                            eventAdapter.setSelectedEvent(eventId, false);
                                            break;
                                        }
                                    } else if (playMode == PLAY_MODE_LOOKBACK) {
                                        if (evt.getEvent_id().equals(eventId)) {
                                            eventItem = evt;
                                            mediaController.setCurrentEventInfo(eventItem.getStart_time(), eventItem.getEnd_time());
                                            eventAdapter.setSelectedEvent(eventItem.getEvent_id(), true);
                                            break;
                                        }
                                    }
                                }
                                if (isFirst) {
                                    checkLimitAndPlay();
                                }
                            } else {
                                if (playMode == PLAY_MODE_LOOKBACK) {
                                    Toast.makeText(LivePlayerActivity.this, "获取频道节目信息失败", Toast.LENGTH_SHORT).show();
                                }
                                if (playMode == PLAY_MODE_TIMESHIFT) {
                                    Logger.logArgs(new Object[]{"LivePlayerActivity", "get pf info failed"});
                                }
                            }
                        }
                    }
                });
    }

    /**
     * A click switches live to the recommended channel with actionParam 9, scrolls the list to the
     * top and resyncs when pushing. Twenty recommendations are requested, and pickRecommendations
     * shows three at a time.
     */
    private void setupRecommend() {
        recommendAdapter = new RecommendAdapter(this, new ArrayList<RecommendData.RecommendInfo>());
        recommendAdapter.setOnItemClickListener(new AdapterItemClickListener() {
            @Override
            public void onItemClick(BaseAdapter adapter, View view, int position) {
                if (!NetworkUtils.isConnected(LivePlayerActivity.this)) {
                    ToastUtil.show(Gravity.CENTER, LivePlayerActivity.this, "当前网络不可用");
                    return;
                }
                RecommendData.RecommendInfo item = (RecommendData.RecommendInfo) adapter.getItem(position);
                if (remindHolder.getVisibility() == View.VISIBLE) {
                    remindHolder.setVisibility(View.GONE);
                }
                postUserAction(19, null, 7);
                reportProgramExit();
                playMode = PLAY_MODE_CHANNEL;
                channelId = item.getId();
                actionReported = false;
                actionParam = 9L;
                loadChannel();
                listView.setSelection(0);
                postUserAction(1, "9", 0);
                if (pushScreen) {
                    syncPlayStatus();
                }
            }
        });
        adapter.addAdapter(recommendAdapter);
        ApiClient.getInstance().getRecommend(channelId, 20, "1", new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String rep) {
                if (rep != null) {
                    Gson gson = new GsonBuilder().create();
                    RecommendData recommendData = gson.fromJson(rep, RecommendData.class);
                    if (recommendData.getRecommendList() == null) {
                        return;
                    }
                    recommendList = recommendData.getListByIndex(0);
                    if (recommendAdapter != null) {
                        recommendIndex = 0;
                        recommendAdapter.setItems(pickRecommendations());
                    }
                }
            }
        });
    }

    /**
     * Prices are requested for the channel (type "1") in live mode and for the event (type "3")
     * otherwise. On success PackageFeeListActivity opens, and returnFromOrder makes onResume
     * reload.
     */
    private void showPackageList() {
        ApiClient.getInstance().getPriceInfo(playMode == PLAY_MODE_CHANNEL ? channelId : eventId, (playMode == PLAY_MODE_CHANNEL) ? "1" : "3", new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String response) {
                if (TextUtils.isEmpty(response)) {
                    showToast("获取套餐信息失败");
                    return;
                }
                Gson gson = new GsonBuilder().create();
                PriceInfoObject resp = gson.fromJson(response, PriceInfoObject.class);
                if (resp != null && resp.ret == 0) {
                    // switch to activity
                    Intent intent = new Intent(LivePlayerActivity.this, PackageFeeListActivity.class);
                    intent.putExtra("pay_response", resp);
                    intent.putExtra("vodid", eventId);
                    intent.putExtra("type", 0);
                    intent.putExtra("name", channelDetail.getChnl_name());
                    startActivity(intent);
                    returnFromOrder = true;
                    return;
                }
                showToast("未获取到套餐信息");
            }
        });
    }

    /**
     * Shows a MessageDialog of type 106 with the tip text, under tag "autotipDialog".
     */
    public void showAutoTip(String tip) {
        MessageDialog.newInstance(106, tip).show(getSupportFragmentManager(), "autotipDialog");
    }

    // 每次取3个推荐频道, 循环取
    List<RecommendData.RecommendInfo> pickRecommendations() {
        // Three or fewer recommendations give an empty page. Otherwise it takes three items from
        // recommendIndex, wrapping to 0. Example: 5 items and index 3 give items 3, 4 and 0, and
        // the index becomes 1.
        if (recommendList == null || recommendList.size() <= 3) {
            return new ArrayList<>();
        }
        List<RecommendData.RecommendInfo> ret = new ArrayList<>();
        while (true) {
            if (recommendIndex >= recommendList.size()) {
                if (recommendList.size() > 3) {
                    recommendIndex = 0;
                } else {
                    break;
                }
            }
            if (ret.size() == 3) {
                break;
            }
            if (ret.size() == recommendList.size()) {
                break;
            }
            ret.add(recommendList.get(recommendIndex));
            recommendIndex++;
        }
        return ret;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.logArgs(new Object[]{"LivePlayerActivity", "onActivityResult"});
        // Request codes 10103 and 10104 are handed to the Tencent share SDK with QqShareUiListener
        // before the normal handling.
        if (requestCode == 10103 || requestCode == 10104) {
            Tencent.onActivityResultData(requestCode, resultCode, data, new QqShareUiListener());
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // A locked controller swallows back, and the controller may also consume it itself.
        if (mediaController.isLocked() || mediaController.handleBackPress()) {
            return;
        }

        // Opened with home set to false, back starts MainActivity as a new cleared task with a
        // fade, then finishes as usual.
        if (!getIntent().getBooleanExtra("home", true)) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is added to ActivityStackManager, and cleanUp runs, before the layout is
        // set.
        ActivityStackManager.init();
        ActivityStackManager.addActivity(this);
        ActivityStackManager.cleanUp();
        setContentView(R.layout.channel_activity_live_player);

        // parseIntent has to run before setupControls, which builds the preview panel from
        // playMode.
        parseIntent();

        // The activity starts in portrait, with the accelerometer and orientation listener ready
        // for onResume to register.
        screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        orientationListener = new CommentDialog(orientationCallback);

        playStyle = PrefsManager.getInstance(this, AppConfig.prefsName).getInt("playstyles", 0);
        // Emptying the saved rate makes the first setRateList of this activity pick a default.
        PrefsManager.getInstance(this, AppConfig.prefsName).putString(LAST_PLAY_RATE, "").apply();
        createViews();
        setupPlayerListeners();
        setupControls();
        // The loading cover shows first, then loadChannel starts the load chain; the server time
        // offset is fetched at the same time.
        showPlayLoading();
        loadChannel();
        fetchTimeDelay();
    }

    @Override
    protected void onDestroy() {
        // Drops every queued countdown message so none runs after destruction, then stops the main
        // player.
        countdownHandler.removeCallbacksAndMessages(null);
        if (videoSurface != null) {
            videoSurface.stopPlayback();
        }
        ActivityStackManager.removeActivity(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While pushing, volume keys go to the TV as ±1 steps with code 10109 and are consumed;
        // other keys take the normal path.
        if (pushScreen) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                    CastController.getInstance(LivePlayerActivity.this).sendTimeAndVolume(10109L, -1L, 1);
                    return true;

                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    CastController.getInstance(LivePlayerActivity.this).sendTimeAndVolume(10109L, -1L, -1);
                    return true;

                default:
                    break;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // Saves the position for onResume. Time shift stores the seconds since stream start in
        // seekTime.
        if (playMode == PLAY_MODE_TIMESHIFT) {
            seekTime = (videoSurface.getPresentTime() - videoSurface.getStartTime()) / 1000 + "";
        }

        if (playMode == PLAY_MODE_LOOKBACK) {
            long curPos;
            // Lookback during an ad keeps the ad's insert_time as the resume point and the ad's
            // own position in adOffTime. Otherwise it keeps the main position; either one is
            // stored in offTime only if offTime is still 0.
            if (adState != STATE.movie && adList != null && adList.list != null && adList.list.size() > adIndex) {
                curPos = Integer.parseInt(adList.list.get(adIndex).insert_time);
                if (adMediaController.getPlayer() != null && adOffTime == 0) {
                    adOffTime = adMediaController.getPlayer().getCurrentPosition() / 1000;
                }
            } else {
                curPos = videoSurface.getCurrentPosition() / 1000;
            }
            if (offTime == 0) {
                offTime = curPos;
            }
        }
        // Rewinds the surface, stops tracking, posts action 19, unregisters the sensor and push
        // receiver, and ends any push session with code 10110.
        videoSurface.seekTo(0);
        ActionTracker.stop();
        postUserAction(19, null, 7);
        sensorManager.unregisterListener(orientationListener);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pushReceiver);

        if (pushScreen) {
            // 离开本页面, 结束同步
            CastController.getInstance(LivePlayerActivity.this).sendTimeAndVolume(10110L, -1L, 0);
        }
        exitPushScreen();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Posts the entry action whenever actionParam is set, then registers the listeners again.
        Logger.logArgs(new Object[]{"LivePlayerActivity", "onResume"});
        super.onResume();
        ActionTracker.active = true;
        if (actionParam != -1L) {
            postUserAction(1, actionParam + "", 0);
        }

        // Without loaded channel or event data, loadChannel may report the entry again.
        if (channelDetail == null) {
            actionReported = false;
        }

        if (playMode != PLAY_MODE_CHANNEL && eventItem == null) {
            actionReported = false;
        }

        sensorManager.registerListener(orientationListener, accelerometer, SensorManager.SENSOR_DELAY_UI);
        LocalBroadcastManager.getInstance(this).registerReceiver(pushReceiver, new IntentFilter("com.melsadex.mobile.action.pushscreen"));
        // Coming back from an order reloads the channel. An ad phase reloads that ad. movie
        // replays the mode from the saved positions. The first onResume after onCreate finds the
        // initial free state and does nothing here, because onCreate already started loading.
        if (returnFromOrder) {
            Logger.logArgs(new Object[]{"LivePlayerActivity", "从订购页面回来"});
            showPlayLoading();
            loadChannel();
            returnFromOrder = false;
        } else if (adState == STATE.ad_after || adState == STATE.ad_middle || adState == STATE.ad_before) {
            loadAd(adState, adId);
        } else if (adState == STATE.movie) {
            if (playMode == PLAY_MODE_CHANNEL) {
                Logger.logArgs(new Object[]{"LivePlayerActivity", "继续播放直播"});
                playLive();
            } else if (playMode == PLAY_MODE_TIMESHIFT) {
                Logger.logArgs(new Object[]{"LivePlayerActivity", "继续播放时移"});
                playTimeShift();
            } else if (playMode == PLAY_MODE_LOOKBACK) {
                Logger.logArgs(new Object[]{"LivePlayerActivity", "继续播放回看"});
                playLookBack();
            }
        }
    }

    @Override
    protected void onStop() {
        // Reports leaving the channel each time the activity stops.
        super.onStop();
        reportProgramExit();
    }
}
