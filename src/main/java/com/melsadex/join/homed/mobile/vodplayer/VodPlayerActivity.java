/*
 * Runs a single program's player page, for either plain videos or paid events (playType 4 or 99),
 * with its detail list underneath. reloadPlayback fetches series info first when a series id is
 * known, then the video or event detail. The detail builds the sectioned list through setupContent
 * and then takes one of three routes: a purchase reminder, the ad path (requestAdList, then loadAd
 * and playAd, with advancePlayback moving through the ads), or a direct play. Direct play builds
 * the stream URL in playVideo or playLookback, passes it through the network check in
 * showNetworkWarning, and starts it in setupPlayback. The fields playState, adIndex, offTime and
 * lastPosition carry progress through ads, screen switches and the pause/resume cycle. onPause
 * reports the position and releases both players, and onResume either reloads everything or
 * resumes through resumePlayOrAd.
 */
package com.melsadex.join.homed.mobile.vodplayer;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.widget.ListCallback;
import cn.melsadex.android.widget.MergeAdapter;
import cn.melsadex.android.widget.RecyclerViewHelper;
import cn.melsadex.android.widget.TipDialog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.DeviceListLoader;
import com.melsadex.join.homed.action.ActionParams;
import com.melsadex.join.homed.action.PlayAction;
import com.melsadex.join.homed.action.UserActionPoster;
import com.melsadex.join.homed.data.ActivityRouter;
import com.melsadex.join.homed.data.ApiClient;
import com.melsadex.join.homed.data.PrefsManager;
import com.melsadex.join.homed.download.DownloadTaskQueue;
import com.melsadex.join.homed.download.DownloadManager;
import com.melsadex.join.homed.entity.AdListResp;
import com.melsadex.join.homed.entity.BaiKeStarListResponse;
import com.melsadex.join.homed.entity.BaseResponse;
import com.melsadex.join.homed.entity.CommentChild;
import com.melsadex.join.homed.entity.CommentListObject;
import com.melsadex.join.homed.entity.EventDetail;
import com.melsadex.join.homed.entity.MarkInfo;
import com.melsadex.join.homed.entity.PraiseOperationResponse;
import com.melsadex.join.homed.entity.PriceInfoObject;
import com.melsadex.join.homed.entity.RecommendData;
import com.melsadex.join.homed.entity.RespDevList;
import com.melsadex.join.homed.entity.SeriesInfoListObject;
import com.melsadex.join.homed.entity.VideoDetail;
import com.melsadex.join.homed.mobile.ActivityStackManager;
import com.melsadex.join.homed.mobile.BaseActivity;
import com.melsadex.join.homed.mobile.ChangeInfoActivity;
import com.melsadex.join.homed.mobile.MainActivity;
import com.melsadex.join.homed.mobile.MyHomeActivity;
import com.melsadex.join.homed.mobile.R;
import cn.melsadex.business.common.annualmeeting.RemindFragment;
import com.melsadex.join.homed.mobile.VodItem;
import com.melsadex.join.homed.mobile.account.LoginActivity;
import com.melsadex.join.homed.mobile.control.CastController;
import com.melsadex.join.homed.mobile.dispatch.LinkHandler;
import com.melsadex.join.homed.mobile.dispatch.Logger;
import com.melsadex.join.homed.mobile.dispatch.RateHelper;
import com.melsadex.join.homed.mobile.dispatch.ScreenSize;
import com.melsadex.join.homed.mobile.media.MediaHelper;
import cn.melsadex.business.common.annualmeeting.PlayLoadingFragment;
import com.melsadex.join.homed.mobile.media.ProgramActivity;
import com.melsadex.join.homed.mobile.media.SubjectInfoActivity;
import com.melsadex.join.homed.mobile.news.CommentPopupWindow;
import com.melsadex.join.homed.mobile.pay.OrderVipActivity;
import com.melsadex.join.homed.mobile.pay.PackageFeeListActivity;
import com.melsadex.join.homed.mobile.shareapi.QqShareUiListener;
import com.melsadex.join.homed.mobile.smartcard.BindCaCardActivity;
import com.melsadex.join.homed.mobile.videoviewfragment.DownloadFragment;
import com.melsadex.join.homed.mobile.videoviewfragment.EpisodePopupWindow;
import com.melsadex.join.homed.mobile.videoviewfragment.PortalShareDialog;
import com.melsadex.join.homed.mobile.videoviewfragment.PortalShareFullScreenDialog;
import com.melsadex.join.homed.mobile.videoviewfragment.PushHelpFragment;
import com.melsadex.join.homed.mobile.videoviewfragment.RecomendFragment;
import com.melsadex.join.homed.mobile.videoviewfragment.SeekHelpFragment;
import com.melsadex.join.homed.mobile.videoviewfragment.SwitchRateFragment;
import com.melsadex.join.homed.mobile.videoviewfragment.TVShowFragment;
import com.melsadex.join.homed.mobile.videoviewfragment.VideoSetFragment;
import com.melsadex.join.homed.mobile.vodplayer.adapter.CommentAdapter;
import com.melsadex.join.homed.mobile.vodplayer.adapter.EpisodeListAdapter;
import com.melsadex.join.homed.mobile.vodplayer.adapter.EpisodePagerAdapter;
import com.melsadex.join.homed.mobile.vodplayer.adapter.EpisodeGridAdapter;
import com.melsadex.join.homed.mobile.vodplayer.adapter.PosterAdapter;
import com.melsadex.join.homed.mobile.vodplayer.adapter.RecommendAdapter;
import com.melsadex.join.homed.mobile.vodplayer.adapter.HotRecommendAdapter;
import com.melsadex.join.homed.mobile.vodplayer.adapter.StarAdapter;
import com.melsadex.join.homed.mobile.vodplayer.adapter.MusicListAdapter;
import com.melsadex.join.homed.mobile.widget.AdImageSwitcher;
import com.melsadex.join.homed.mobile.widget.AdMediaController;
import com.melsadex.join.homed.mobile.widget.AdapterItemClickListener;
import com.melsadex.join.homed.mobile.widget.DateFormats;
import com.melsadex.join.homed.mobile.widget.ExpandGridView;
import com.melsadex.join.homed.mobile.widget.MessageDialog;
import com.melsadex.join.homed.mobile.widget.PageStateLayout;
import com.melsadex.join.homed.mobile.widget.RecyclerItemClickListener;
import com.melsadex.join.homed.mobile.widget.VodInfoPanel;
import com.melsadex.join.homed.mobile.widget.VodMediaController;
import com.melsadex.join.homed.util.DateFormatter;
import com.melsadex.join.homed.util.HomedHelper;
import com.melsadex.join.homed.util.NetworkUtils;
import com.melsadex.join.homed.widget.DialogResultListener;
import com.melsadex.join.homed.widget.UnderLinePageIndicator;
import com.melsadex.join.homed.widget.orientation.CommentDialog;
import com.melsadex.join.homed.widget.orientation.OrientationCallback;
import com.melsadex.join.mediaplayer.MediaPlayerHandle;
import com.melsadex.join.mediaplayer.VideoSurface;
import com.melsadex.join.mobile.application.MobileApplication;
import com.melsadex.join.protocol.a7.ServiceHelper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * isPaidType splits every flow here in two: playType 4 or 99 reads eventDetail and builds lookback
 * URLs, and any other value reads videoDetail and builds demand URLs.
 */
public class VodPlayerActivity extends BaseActivity {

	private static final String TAG = "VodPlayerActivity";
	/**
	 * Handler message that moves urlIndex to the next detail link of the current ad. It is first
	 * queued by bindAdClickListeners and then requeues itself while links remain.
	 */
	private static final int MSG_SWIPE_ADVERTISING = 2;
	/**
	 * Request code for the login screen that the ad skip button opens for guests. onActivityResult
	 * checks only the result code, not this value.
	 */
	private static final int REQUEST_LOGIN = 1;
	/**
	 * EVENT_TYPE and LOOKBACK_TYPE are the two playType values that isPaidType accepts.
	 * onSeriesInfoLoaded compares against them to choose the event request over the video request.
	 */
	private static final int EVENT_TYPE = 4;
	private static final int LOOKBACK_TYPE = 99;
	/**
	 * Passed to showErrorState, where the value 1 selects the data-error text, picture and
	 * one-time toast.
	 */
	private static final int VOD_INFO_INVALIDATE = 1;

    /*播放的广告列表*/
    AdListResp adList;
    TipDialog tipDialog;
	ImageView favoriteButton, coverImage, downloadButton, favoriteIcon, commentIcon;
    ImageView bufferImage;
    ImageView adCloseView;
    ImageView adAngleView;
	TextView titleText, favoriteCountText, commentCountText, broadcastCountText, abstractText;
	TextView favoriteLabel;
	TextView titleView;
    EpisodePagerAdapter episodeAdapter;
	EpisodePagerAdapter episodePagerAdapter;
    ViewPager episodePager;
    UnderLinePageIndicator episodeIndicator;
	EpisodeGridAdapter seriesAdapter;
	HotRecommendAdapter pagerAdapter;
	RecommendAdapter recommendAdapter;
	CommentAdapter commentAdapter;
    EpisodeListAdapter episodeListAdapter;
    PosterAdapter adPagerAdapter;
    /**
     * Popup opened by the download button. onResume calls refresh on it, so it stays non-null
     * after its first creation.
     */
    MediaHelper mediaHelper;
    VideoSurface videoSurface;
    private List<RecommendData.RecommendInfo> recommendList;
    private CommentDialog commentDialog;
    private SensorManager sensorManager;
    private Sensor accelerometer;
    /**
     * Current program id and the key for nearly every request, report and comparison. It is
     * replaced by the intent, the chosen series episode, playEventItem and switchProgram.
     */
    private String programId;
	private String vodId;
    /**
     * When this is non-empty, reloadPlayback starts with the series request, which then picks
     * programId from the episode list.
     */
    private String seriesId;
    private String archiveId;
    /**
     * Filled only when the setEnter call answers. reportExit does nothing while it is empty, so an
     * exit is reported only after a matching enter.
     */
    private String enterProgramId = "";
    /**
     * Chapter marks parsed from the detail's mark_info. setupPlayback draws them only when the
     * list is non-empty.
     */
    private MarkInfo markInfo;
    /**
     * Label parameter sent with the ad list request and with user actions. postUserAction refills
     * it from the current label whenever it is empty or "0".
     */
    private String adRequestParam;

    //投屏状态下需要重新获取剩余时长
    private long offTime;
    /**
     * Copy of the intent's offset in seconds. onPrepared prefers it over offTime while it is
     * positive, then zeroes both.
     */
    private long endTime;
    /**
     * Taken from the ad list's is_vip field. It decides whether the ad time button skips the ads
     * or opens the VIP order page.
     */
    private boolean isVip = false;
    VodMediaController mediaController;
    View titleBar;
    ListView listView;
    PageStateLayout pageStateLayout;
    View controlView;
    View errorView;
    View remindContainer;
	View loadingContainer;
	View contentView;
	View footerView;
    View emptyView;
	View contentView2;
    TextView tryWatchNotice;
    View rateChooser;
	View overlayView;
	TextView commentTitleView;
    View portraitMediaContainer;
    View allBottom;
    View episodesContainer;
    TextView homePeople;

    //广告
    AdMediaController adMediaController;
    View errorLayout;
    View contentView3,adPausePictureView;//暂停图片广告
	View topView;
	View bottomView;
    View adContainer;
    View commentView;
    View limitPlayController;
    AdImageSwitcher adImageSwitcher;
    ImageView playImage;
    ImageView fullScreenImage;
    HomedHelper homedHelper;
	DownloadTaskQueue collectionManager;
    List<VodItem> adItems;
    List<VodItem> normalItems;
	List<VodItem> vodItems;

    // 节目信息
    VodInfoPanel infoPanel;
    SeriesInfoListObject seriesInfo;

    /*视频的详细信息*/
    VideoDetail videoDetail;

    /*事件的详细信息*/
    EventDetail eventDetail;
	MergeAdapter sectionAdapter;
	MergeAdapter commentListAdapter;
    RecyclerViewHelper recyclerViewHelper;

    /**
     * Holds ActivityInfo orientation constants: 1 is portrait, 0 landscape and 8 reverse
     * landscape. Layout sizing, hint display and the fullscreen toggle all branch on it.
     */
    private int mode = 1;
	private int playMode = 1;
    /**
     * 4 and 99 make isPaidType true, and any other value is treated as a plain video. The intent
     * default is 2.
     */
    private int playType = 2;
    /**
     * -1 means no entry action. Any other value is reported with action 1 in onResume and after
     * the series loads, and recommend switches set it to 9.
     */
    private long actionCode = -1L;
	private long pendingRecommendTime = -1L;

    /**当前的清晰度，默认是normal*/
    private String playRate = "normal";

    private List<String> rateList = null;

    // 1: hls, 其他: http
    private int playStyle = 0;

    /**
     * Boxed flag shown by updateFavoriteIcon. It is set from each detail response and flipped only
     * after the server accepts a change.
     */
    private Boolean isFavourite = false;
	private Boolean favorite = false;
    /**
     * True between enterPushScreen and exitPushScreen. While it is set, seeks, pauses, volume keys
     * and lifecycle events are also sent through CastController.
     */
    private boolean isCasting = false;
	private boolean pushScreenActive = false;
    boolean adPlaying = false;
	/**
	 * Set when the user pauses and cleared on play or next. onPrepared uses it to pause the
	 * freshly prepared stream again, so a pause survives a stream rebuild.
	 */
	private boolean adPlaying2 = false;
    boolean isAdFinished = false;
    private boolean rotationLocked = false;
    /**
     * Phase of the ad and movie sequence. free means nothing has started since the last switch,
     * and movie is set by onPrepared.
     */
    private STATE playState = STATE.free;

    /**
     * Id of the ad being played. playOrResumeAd, resumePlayOrAd and onActivityResult pass it back
     * to loadAd to restart the same ad.
     */
    private String adProgramId = null;
    private final int initialMode = 0;
    /**
     * Set before opening the order, bind-card or fee pages. On return, onResume runs a full
     * reloadPlayback instead of resuming, so a purchase takes effect.
     */
    private boolean exitRequested = false;
	private boolean returnFromPayment;
    private boolean controlsVisible = true;

    // 为true时先刷新playToken再播放
    private boolean needRefreshToken;
    View detailLayout;
    View titleLayout;
    /**
     * Popups that are currently open. Each one removes itself on dismiss, and entering fullscreen
     * dismisses every one still listed.
     */
    private List<PopupWindow> popupWindows = new ArrayList<>();
    private boolean hintPending;
    /**
     * Full stream URL with its query parameters. It is written by playVideo or playLookback and
     * read only by setupPlayback, so a URL must be built before setupPlayback runs.
     */
    private String playUrl;

    /**
     * Message 1 refreshes the comment rows and the merged list. Message 2 is the one-time seek
     * hint queued 1.5 s after entering fullscreen.
     */
    Handler handler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                commentAdapter.notifyDataSetChanged();
                sectionAdapter.notifyDataSetChanged();
            } else if (msg.what == 2) {
                // The hint shows only while still in landscape mode 0. After a rotation to reverse
                // landscape or back to portrait, the queued message does nothing.
                if (mode == 0) {
                    mediaController.hide();
                    showDialogByType(9);
                    // Stores "show_full_screen" as false, which onFullscreenChanged reads before
                    // queuing the hint again.
                    PrefsManager.with(VodPlayerActivity.this, AppConfig.PREFS_NAME)
                            .putBoolean("show_full_screen", false).commit();
                    removeMessages(2);
                }
            }
        }
    };

    int adCounter = 0;
	/**
	 * Position in the series list of the episode to play. onSeriesInfoLoaded takes it from the
	 * last viewed index, or 0 when none matches or it is out of range.
	 */
	int currentIndex;
    int selectedIndex;
    private boolean remindMuteTraffic;
    /**
     * Index into adList.list of the current ad. Every ad phase reads it, so it is reset to 0 on
     * every program switch.
     */
    private int adIndex = 0;

    /**
     * Seconds left in the pre-roll, mid-roll and post-roll blocks, measured from the start of the
     * current ad. loadAd fills them and the countdown subtracts elapsed time from them.
     */
    private int[] adDurations = {0, 0, 0};
    /**
     * Seconds into an ad at which it was left, for example by the skip button or by onPause. The
     * ad controller's onStart seeks back to it and then clears it.
     */
    private long lastPosition = 0;

    //广告详情地址列表中的索引
    private int urlIndex = 0;

    /**
     * Ad countdown: messages 0, 1, 3 and 4 update the skip button text once per second, and
     * message 2 rotates the ad's detail links.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                case 1:
                case 3:
                case 4:
                    // While the remind or loading holder covers the player, the tick ends without
                    // requeuing, so the countdown halts until onStart sends message 0 again.
                    if (errorView.getVisibility() == View.VISIBLE)
                        break;

                    // Total seconds of the current phase block. For example, a pre-roll block of
                    // 15, 10 and 20 seconds, loaded at its first ad, gives 45.
                    long total = playState == STATE.ad_before ? adDurations[0] : playState == STATE.ad_middle ? adDurations[1] : playState == STATE.ad_after ? adDurations[2] : 0;
                    // Seconds left in the whole block. With a total of 45 and the ad at 12000 ms
                    // this is 45 - 12 = 33.
                    long lastSecond = total - adMediaController.getPlayer().getCurrentPosition() / 1000;

                    // An unknown duration is reported as -1 and counted as 0, which makes left 0
                    // and stops the ticking.
                    long duration = adMediaController.getPlayer().getDuration();
                    duration = duration == -1 ? 0 : duration;

                    // Whole seconds left in this ad, never below 0. For example, a 15000 ms ad at
                    // 13500 ms gives 15 - 13 = 2.
                    long left = Math.max(0, (duration / 1000 - adMediaController.getPlayer().getCurrentPosition() / 1000));

                    // Final tick: shows one less than the remaining block seconds, then moves to
                    // the next ad or to the movie.
                    if (msg.what == 1) {
                        adMediaController.getTimeButton().setText(getResources().getString(R.string.pass_ad, "" + (lastSecond - 1)));
                        advancePlayback();
                    } else if (msg.what == 3) {
                        Logger.log(new Object[]{"VodPlayerActivity", "lastSecond: " + lastSecond});
                        adMediaController.getTimeButton().setText(getResources().getString(R.string.pass_ad, "0"));
                        handler.sendEmptyMessageDelayed(1, 1000);
                    } else if (msg.what == 4) {
                        adMediaController.getTimeButton().setText(getResources().getString(R.string.pass_ad, "1"));
                        handler.sendEmptyMessageDelayed(3, 1000);
                    } else if (msg.what == 0) {
                        if (left >= 2) {
                            adMediaController.getTimeButton().setText(getResources().getString(R.string.pass_ad, "" + lastSecond));
                            handler.sendEmptyMessageDelayed(0, 1000);
                        } else if (left == 1) {
                            // At the last second of an ad, lastSecond picks the ending: 1 gives 3
                            // then 1, 2 gives 4 then 3 then 1, and any larger value (more ads in
                            // the block) goes straight to 1.
                            adMediaController.getTimeButton().setText(getResources().getString(R.string.pass_ad, "" + lastSecond));
                            Logger.log(new Object[]{"VodPlayerActivity", "lastSecond: " + lastSecond});
                            if (lastSecond == 1) {
                                handler.sendEmptyMessageDelayed(3, 1000);
                            } else if (lastSecond == 2) {
                                handler.sendEmptyMessageDelayed(4, 1000);
                            } else {
                                handler.sendEmptyMessageDelayed(1, 1000);
                            }
                        }
                    }
                    break;
                case 2:

                    // The delay for each next link comes from url_times at the new index, in
                    // milliseconds. Rotation stops once urlIndex reaches the number of links.
                    urlIndex++;

                    if (adList.list.get(adIndex).urls != null && urlIndex < adList.list.get(adIndex).urls.length) {
                        handler.sendEmptyMessageDelayed(2, adList.list.get(adIndex).url_times[urlIndex]);
                    }

                    break;
            }
        }
    };

    /**
     * Favorite click listener.
     */
    View.OnClickListener favoriteClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!isLoggedIn()) {
                showLoginDialog();
                return;
            }
            // Both like controls stay disabled until the answer arrives, so repeated taps cannot
            // send overlapping requests.
            favoriteCountText.setClickable(false);
            favoriteIcon.setClickable(false);
            // A like record of 1 on whichever detail is loaded means the program is already liked,
            // so the tap cancels. Any other record sends a like.
            if ((videoDetail != null && videoDetail.getMy_praise_record() != 1) ||
                    (eventDetail != null && eventDetail.getMy_praise_record() != 1)) {
                // The reply restores the controls only if the icon still exists, then applies the
                // server's count, not a local increment.
                ApiClient.getInstance().praise(programId, 1, 0, new JSONApiHelper.StringResponseListener() {
                    @Override
                    public void onResponse(String body) {
                        if (favoriteIcon != null) {
                            favoriteCountText.setClickable(true);
                            favoriteIcon.setClickable(true);
                        }
                        if (!TextUtils.isEmpty(body)) {
                            Gson gson = new GsonBuilder().create();
                            PraiseOperationResponse result = gson.fromJson(body, PraiseOperationResponse.class);
                            // Only ret 0 changes state. Both detail records are set to 1, so the
                            // next tap takes the cancel branch.
                            if (result != null && result.getRet() == 0) {
                                long count = result.getPraiseNum();
                                favoriteCountText.setText(ActivityRouter.formatCount(count) + "赞");
                                favoriteCountText.setTextColor(getResources().getColor(AppConfig.PRAISED_COLOR));
                                favoriteIcon.setColorFilter(getResources().getColor(AppConfig.PRAISED_COLOR));
                                if (videoDetail != null) {
                                    videoDetail.setMy_praise_record(1);
                                }
                                if (eventDetail != null) {
                                    eventDetail.setMy_praise_record(1);
                                }
                                return;
                            }
                        }
                        // An empty body, an unparsable body or a nonzero ret all reach this toast
                        // and leave the icon and records unchanged.
                        showToast("点赞失败");
                    }
                });
            } else {
                // The cancel branch mirrors the like branch: on ret 0 it restores the neutral grey
                // and sets the records to -1.
                ApiClient.getInstance().cancelPraise(programId, null, 0, new JSONApiHelper.StringResponseListener() {
                    @Override
                    public void onResponse(String body) {
                        if (favoriteIcon != null) {
                            favoriteCountText.setClickable(true);
                            favoriteIcon.setClickable(true);
                        }
                        if (!TextUtils.isEmpty(body)) {
                            Gson gson = new GsonBuilder().create();
                            PraiseOperationResponse result = gson.fromJson(body, PraiseOperationResponse.class);
                            if (result != null && result.getRet() == 0) {
                                long count = result.getPraiseNum();
                                favoriteCountText.setText(ActivityRouter.formatCount(count) + "赞");
                                favoriteCountText.setTextColor(Color.parseColor("#323232"));
                                favoriteIcon.setColorFilter(Color.parseColor("#323232"));
                                if (videoDetail != null) {
                                    videoDetail.setMy_praise_record(-1);
                                }
                                if (eventDetail != null) {
                                    eventDetail.setMy_praise_record(-1);
                                }
                                return;
                            }
                        }
                        showToast("取消点赞失败");
                    }
                });
            }
        }
    };

    private int recommendIndex = 0;

    View.OnClickListener downloadClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Read before the branches because only the direct-download branch uses it, to word
            // its refusal toast.
            int netType = getNetworkType(VodPlayerActivity.this);
            // A series with more than one episode gets the episode picker popup. It uses 3 columns
            // when the first episode label is shorter than 8 characters, otherwise 2.
            if (seriesInfo != null && seriesInfo.getVideo_list() != null && seriesInfo.getSeries_num() > 1) {
                // Short episode labels fit three to a row
                int columns = ((SeriesInfoListObject.SeriesInfoListItem) seriesInfo.getVideo_list().get(0)).getSeries_idx().length() < 8 ? 3 : 2;
                // The type is 3 for paid events and 98 for plain videos. The same pair is passed
                // to the order and fee pages.
                mediaHelper = new MediaHelper(VodPlayerActivity.this, rateList, playRate, columns, isPaidType() ? 3 : 98, seriesInfo, programId);
                mediaHelper.showAsDropDown(videoSurface);
                mediaHelper.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Keeps popupWindows limited to open popups, which the fullscreen handler
                        // dismisses in bulk.
                        popupWindows.remove(mediaHelper);
                    }
                });
                popupWindows.add(mediaHelper);
            } else if (rateList != null && rateList.size() > 1) {
                List<String> rates = new ArrayList<>();
                for (String rate1 : rateList) {
                    // rateLabels is read at the same index as rateValues, so the two lists must
                    // stay parallel and every filtered rate must appear in rateValues.
                    int idx = MediaHelper.rateValues.indexOf(rate1);
                    rates.add(MediaHelper.rateLabels.get(idx));
                }
                mediaHelper = new MediaHelper(VodPlayerActivity.this, rates, playRate, 1, isPaidType() ? 3 : 98, seriesInfo, programId);
                mediaHelper.showAsDropDown(contentView3);
                mediaHelper.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        popupWindows.remove(mediaHelper);
                    }
                });
                popupWindows.add(mediaHelper);
            } else {
                int result = DownloadManager.getInstance().addDownload(programId, playRate);

                // addDownload results: 0 is silent, 1 is a network refusal, 2 is a duplicate, and 100
                // is a queued task.
                switch (result) {

                    case 0:
                        return;
                    case 1:
                        Toast toast;
                        // -1 means no active network, and 2 or 3 mean mobile data. Wi-Fi (1)
                        // produces no toast for a refusal.
                        if (netType == -1) {
                            toast = Toast.makeText(VodPlayerActivity.this, Html.fromHtml("当前网络未连接,<Br>等待连接WiFi网络再下载"), Toast.LENGTH_SHORT);
                        } else if (netType == 2 || netType == 3) {
                            toast = Toast.makeText(VodPlayerActivity.this, Html.fromHtml("当前正使用数据流量,<Br>请连接WiFi网络再下载"), Toast.LENGTH_SHORT);
                        } else {
                            return;
                        }
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        return;
                    case 2:
                        Toast.makeText(VodPlayerActivity.this, "请不要重复下载", Toast.LENGTH_SHORT).show();

                        return;
                    case 100:
                        Toast.makeText(VodPlayerActivity.this, "成功添加至下载列表", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }
    };

    private int adRemainTime;
    private Handler timeHandler;
    View.OnClickListener clickListener;
    View.OnClickListener adClickListener;
	View.OnClickListener silentPushClickListener;
	View.OnClickListener payClickListener;
    private int commentCount;
    private CommentListObject commentList = null;

    /**
     * Reloads the whole comment list after a successful post, so the new comment and the totals
     * come from the server.
     */
    CommentPopupWindow.CommentCallback commentListener = new CommentPopupWindow.CommentCallback() {
        @Override
        public void onCommentPosted() {
            loadComments(programId);
        }
    };

	CommentPopupWindow.CommentCallback commentDialogListener;
    private BroadcastReceiver networkReceiver;

    /**
     * Listens on the local push-screen action. It is registered in onResume and unregistered in
     * onPause, so casts are followed only while the page is in front.
     */
    private BroadcastReceiver pushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.melsadex.mobile.action.pushscreen".equals(action)) {
                // A true sync flag enters casting and a false one leaves it. Both are checked only
                // when the extra is present.
                if (intent.hasExtra("multi_screen_sync")) {
                    if (intent.getBooleanExtra("multi_screen_sync", false)) {

                        Toast.makeText(getApplicationContext(), "推屏成功", Toast.LENGTH_LONG).show();
                        enterPushScreen();
                    } else {
                        Toast.makeText(getApplicationContext(), "TV端已退出，本次多屏同步中断", Toast.LENGTH_LONG).show();
                        exitPushScreen();
                    }
                }
                // Positions from the TV side arrive in seconds and are applied in milliseconds. -1
                // marks a missing value.
                if (intent.hasExtra("multi_screen_seek") && isCasting) {
                    long position = intent.getLongExtra("multi_screen_seek", -1);
                    if (position != -1 && videoSurface != null) {
                        videoSurface.seekTo(position * 1000);
                    }
                }
                // After any push broadcast the push button is re-enabled with the current casting
                // state, which undoes the two-second disable in showCastDevices.
                mediaController.setPushEnabled(true, isCasting);
            }
        }
    };

    /**
     * Maps the RemindFragment type that was shown, the same number given to showRemindFragment, to
     * the action of its primary button.
     */
    RemindFragment.ActionListener remindListener = new RemindFragment.ActionListener() {
        @Override
        public void onPrimaryClick(int id) {
            mediaController.hide();
            switch (id) {
                case 9:
                    // Leaving for the bind-card page sets exitRequested so that onResume reloads
                    // with the new card state.
                    exitRequested = true;
                    BindCaCardActivity.start(VodPlayerActivity.this);
                    break;
                case 1:
                    Intent intent0 = new Intent(VodPlayerActivity.this, LoginActivity.class);
                    intent0.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent0);
                    break;
                case 2:
                    errorView.setVisibility(View.INVISIBLE);
                    // Type 2 clears the cover and plays the URL that was already built, skipping
                    // the network check.
                    setupPlayback();
                    break;
                case 3:
                    openPackageFeeList();
                    break;
                case 6:
                    Intent intent = new Intent(VodPlayerActivity.this, OrderVipActivity.class);
                    intent.putExtra("vodid", programId);
                    intent.putExtra("series_id", seriesId);
                    intent.putExtra("type", isPaidType() ? 3 : 98);
                    intent.putExtra("name", isPaidType() ? eventDetail.getEvent_name() : videoDetail.getVideo_name());
                    startActivity(intent);
                    // Set after starting the order page so the return reloads and picks up the
                    // purchase.
                    exitRequested = true;
                    break;
                case 4:
                case 5:
                    // Types 4 (request failure, no network) and 5 (player error) retry with a full
                    // reload from the series or detail request.
                    reloadPlayback();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onSecondaryClick(final int action) {
            // The secondary button always clears the cover. Only type 6 acts further, by
            // restarting the interrupted ad.
            errorView.setVisibility(View.INVISIBLE);
            if (action == 6) {
                if (lastPosition != 0) {
                    // Shows the block time minus the seconds already watched. For example, 45 - 10
                    // = 35 before the ad reloads and seeks back through onStart.
                    long total = playState == STATE.ad_before ? adDurations[0] : playState == STATE.ad_middle ? adDurations[1] : playState == STATE.ad_after ? adDurations[2] : 0;
                    adMediaController.getTimeButton().setText(getResources().getString(R.string.pass_ad, "" + (total - lastPosition)));
                }
                String adid = adList.list.get(adIndex).adid;
                loadAd(playState, adid);
            }
        }
    };

    public boolean adVisible = false;
	public boolean fullScreenRecommend;
    public boolean timerShow;
    private boolean errorShown = false;
    /**
     * Each error toast is shown at most once per activity instance, while the error layout itself
     * updates on every failure.
     */
    boolean dataErrorToasted = false;
    boolean networkErrorToasted;
    boolean serverErrorToasted;

    View.OnClickListener commentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A userId of 0 or below counts as logged out here, unlike the isLoggedIn checks used
            // elsewhere.
            if (AppConfig.userId <= 0) {
                showLoginDialog();
                return;
            }
            // The message views jump to the comment list, any other view opens the comment input
            if ((v.getId() == R.id.icon_message || v.getId() == R.id.count_msg)
                    && listView.getCount() > commentAdapter.getCount()) {
                // Selects the row just before the last commentAdapter.getCount() rows. With 12 rows
                // and 4 comment items it selects position 7.
                listView.setSelection(listView.getCount() - commentAdapter.getCount() - 1);
            }
            if (v.getId() != R.id.icon_message && v.getId() != R.id.count_msg) {
                new CommentPopupWindow(VodPlayerActivity.this, programId, null, null, commentListener)
                        .showAtLocation(listView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        }
    };

    private boolean isPaused;
    boolean decodeTypeExpert;
    boolean isFullScreen;
    boolean isLandscape;
    boolean isLocked;
    View.OnClickListener menuClickListener;
    OrientationCallback orientationCallback;

    /**
     * Orientation events come from CommentDialog, the accelerometer listener registered in
     * onResume. Each event changes mode only when it differs, so repeated sensor events are
     * ignored.
     */
    OrientationCallback screenListener = new OrientationCallback() {
        @Override
        public void onReversePortrait() {
        }

        @Override
        public void onReverseLandscape() {
            if (mode != 8 && !rotationLocked) {
                mode = 8;
                mediaController.switchToFullscreen(mode);
            }
        }

        @Override
        public void onPortrait() {
            // Returning to portrait is ignored while the controller is locked, which keeps a
            // locked landscape view.
            if (mode != 1 && !mediaController.isLocked()) {
                mode = 1;
                mediaController.exitFullscreen();
            }
        }

        @Override
        public void onLandscape() {
            if (mode != 0 && !rotationLocked) {
                mode = 0;
                mediaController.switchToFullscreen(mode);
            }
        }
    };

	// Plays the next ad of the current state, or moves on once the ads are done
	private void advancePlayback() {
		// Another ad plays only if the next list entry belongs to the same block, as decided by
		// hasNextAd from insert_time.
		if (hasNextAd(playState)) {
			String adid = adList.list.get(adIndex + 1).adid;
			adIndex += 1;
			loadAd(playState, adid);
		} else {
			// After the last ad of a block, the post-roll ends the program through
			// onPlaybackEnded. A pre-roll or mid-roll block starts or resumes the movie, and for a
			// mid-roll onPlayAd has stored the seek point in offTime.
			adMediaController.finishAd();
			if (playState == STATE.ad_after) {
				playState = STATE.movie;
				onPlaybackEnded();
			} else {
				playCurrentVideo();
			}
		}
	}

	private void setupContent() {
		// Builds a new merged adapter on every call, so a program switch replaces all sections
		// rather than appending. Sections go in this order: header, episodes, stars, intro,
		// recommend, comments.
		sectionAdapter = new MergeAdapter();
		addDetailHeader();
		// No episode section is added for a missing series or for a list with one item or none.
		if(seriesInfo==null||seriesInfo.getVideo_list() == null||seriesInfo.getVideo_list().size() <= 1){
			Logger.log(new Object[]{"VodPlayerActivity","not need add episode view"});
		}else {
			// Content type 1103 uses the horizontal music list. Other types use the numbered grid
			// for short labels or the strip for long labels.
			if (seriesInfo.content_type == 1103) {
				if (seriesInfo.getVideo_list().size() > 1) {
					addVarietySection();
				}
			} else {
				// short episode indexes are shown as a numbered list, long (date-like) ones as a horizontal strip
				if (seriesInfo.getVideo_list().get(0).getSeries_idx().length() < 8
						&& seriesInfo.getVideo_list().get(seriesInfo.getVideo_list().size() - 1).getSeries_idx().length() < 8) {
					addEpisodeSection();
				} else {
					addFullSeriesSection();
				}
			}
			
		}
		
		// The star list is added only for content types 1100 to 1103 that carry a star id.
		if(seriesInfo != null && seriesInfo.content_type>=1100&&seriesInfo.content_type<=1103&&!TextUtils.isEmpty(seriesInfo.starId)){
			showRelatedList(seriesInfo.starId);
		}
		// Only non-paid programs of content type 1103 skip the plot and stills section.
		if (isPaidType() || seriesInfo == null || seriesInfo.content_type != 1103){
			addIntroSection();
		}
		addRecommendSection();
		initCommentAdapter();
		// The adapter is attached last, after every section and the comment adapter are in place.
		listView.setAdapter(sectionAdapter);
	}

	private void addDetailHeader() {
		// Header block with title, counts, abstract and the favorite, share and download buttons.
		// Its views are stored in fields that other methods update later.
		View view = LayoutInflater.from(this).inflate(R.layout.block_details_buttons, listView, false);
		favoriteButton = (ImageView) view.findViewById(R.id.add_favorite);
		// Despite its name, this view is the share button.
		coverImage = (ImageView) view.findViewById(R.id.add_share);
		downloadButton = (ImageView) view.findViewById(R.id.add_download);
		favoriteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleFavorite();
			}
		});
		coverImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showShareDialog();
			}
		});
		downloadButton.setOnClickListener(downloadClickListener);
		coverImage.setVisibility(View.VISIBLE);
		// Share is enabled both in the header and in the player controls.
		mediaController.getShareIcon().setVisibility(View.VISIBLE);
		
		favoriteIcon = (ImageView) view.findViewById(R.id.icon_favorite);
		favoriteCountText = (TextView) view.findViewById(R.id.count_favorite);
		commentIcon = (ImageView) view.findViewById(R.id.icon_message);
		commentCountText = (TextView) view.findViewById(R.id.count_msg);
		broadcastCountText = (TextView) view.findViewById(R.id.count_broadcst);
		abstractText = (TextView) view.findViewById(R.id.tv_abstract);
		titleText = (TextView) view.findViewById(R.id.add_name);
		// Zero counts are shown first, then updateFavoriteIcon and the detail object overwrite
		// them.
		commentCountText.setText("0评论");
		favoriteCountText.setText("0赞");
		commentIcon.setOnClickListener(commentClickListener);
		commentCountText.setOnClickListener(commentClickListener);
		favoriteCountText.setOnClickListener(favoriteClickListener);
		favoriteIcon.setOnClickListener(favoriteClickListener);
		updateFavoriteIcon();
		if (isPaidType() && eventDetail != null) {
			// Event indices of 8 or more characters are treated as long labels, and the formatted
			// show index is appended to the title with two spaces.
			if (eventDetail.getEvent_idx().length() >= 8) {
				mediaController.setVideoName(eventDetail.getEvent_name() + "  " + eventDetail.getPlayShowEvent_idx());
				titleText.setText(eventDetail.getEvent_name() + "  " + eventDetail.getPlayShowEvent_idx());
			} else {
				mediaController.setVideoName(eventDetail.getEvent_name());
				titleText.setText(eventDetail.getEvent_name());
			}
			broadcastCountText.setText(ActivityRouter.formatTimes(eventDetail.getTimes()));
			abstractText.setText(TextUtils.isEmpty(eventDetail.getAbstract_Introduction())?"摘要：暂无":eventDetail.getAbstract_Introduction());
			// The initial like count is the raw number, while later updates in
			// favoriteClickListener go through formatCount.
			favoriteCountText.setText(eventDetail.getPraise_num()+"赞");
			if (eventDetail.getMy_praise_record() == 1) {
				favoriteIcon.setColorFilter(getResources().getColor(AppConfig.praiseColor));
				favoriteCountText.setTextColor(getResources().getColor(AppConfig.praiseColor));
			}
		} else if (videoDetail != null) {
			mediaController.setVideoName(videoDetail.getVideo_name());
			titleText.setText(videoDetail.getVideo_name());
			broadcastCountText.setText(ActivityRouter.formatTimes(videoDetail.getTimes()));
			abstractText.setText(TextUtils.isEmpty(videoDetail.getAbstract_Introduction())?"摘要：暂无":videoDetail.getAbstract_Introduction());
			favoriteCountText.setText(videoDetail.getPraise_num()+"赞");
			if (videoDetail.getMy_praise_record() == 1) {
				favoriteIcon.setColorFilter(getResources().getColor(AppConfig.praiseColor));
				favoriteCountText.setTextColor(getResources().getColor(AppConfig.praiseColor));
			}
		}
		sectionAdapter.addView(view);
	}

	private void buildCollectionData() {
		// Both lists are replaced on every resume, so onPause resumes only the downloads that this
		// resume paused.
		adItems = new ArrayList<>();
		normalItems = new ArrayList<>();
		if (collectionManager != null && collectionManager.getItems() != null) {
			// With two or fewer collection items both lists stay empty. Only status 1 (downloading) and
			// 0 (waiting) are paused here, and any other status is left alone.
			if (collectionManager.getItems().size() <= 2) {
				return;
			}
			// Status 1 goes to adItems and status 0 to normalItems. Each item that is kept is
			// paused right away.
			for (VodItem item : collectionManager.getItems()) {
				if (item.status == 1) {
					adItems.add(item);
				} else if (item.status == 0) {
					normalItems.add(item);
				} else {
					continue;
				}
				collectionManager.pause(item);
			}
		}
	}

	/**
	 * The downloads paused on entry are resumed first. Then the items of status -1 (failed) are
	 * started again.
	 */
	private void saveRelatedItems() {
		if (adItems != null && adItems.size() > 0) {
			for (VodItem item : adItems)
				collectionManager.resume(item);
		}
		if (normalItems != null && normalItems.size() > 0) {
			for (VodItem item : normalItems)
				collectionManager.resume(item);
		}
		// Items with status -1 are restarted through DownloadManager, not resumed through the
		// queue.
		if (collectionManager != null && collectionManager.getItems() != null) {
			if (collectionManager.getItems().size() <= 0) {
				return;
			}
			for (VodItem item : collectionManager.getItems()) {
				if (item.status == -1) {
					DownloadManager.getInstance().startDownload(item);
				}
			}
		}
	}

	private void showShareDialog() {
		String desc;
		String posterUrl;
		String id;
		String name;
		String sizedPosterUrl;
		int shareType;
		// Share data comes from the event or the video detail. The matching detail must be loaded,
		// since its poster list is read without a null check.
		if (isPaidType()) {
			desc = eventDetail.getDesc();
			posterUrl = eventDetail.getPoster_list().getPostUrl();
			id = programId;
			name = eventDetail.getEvent_name();
			sizedPosterUrl = eventDetail.getPoster_list().getPostUrlBySize("640x338");
			shareType = 4;
		} else {
			desc = videoDetail.getDesc();
			posterUrl = videoDetail.getPoster_list().getPostUrl();
			id = programId;
			name = videoDetail.getVideo_name();
			sizedPosterUrl = videoDetail.getPoster_list().getPostUrlBySize("640x338");
			shareType = 2;
		}
		// The share type is 4 for events and 2 for videos, with the poster requested at 640x338.
		PortalShareDialog.newInstance(desc, posterUrl, id, name, sizedPosterUrl, shareType)
				.show(getSupportFragmentManager(), "PortalShareDialog");
		adVisible = true;
	}

	private void addEpisodeSection() {
		createSectionHeader("剧集", "", 0, false, null);
		// Series of up to 15 episodes use one flat grid. Larger ones use a pager whose pages each
		// hold 15 episodes.
		if (seriesInfo.getSeries_num() <= 15) {
			seriesAdapter = new EpisodeGridAdapter(this, programId, seriesInfo.getVideo_list());
			sectionAdapter.addAdapter(seriesAdapter);
			seriesAdapter.setOnItemClickListener(new AdapterItemClickListener() {
				
				@Override
				public void onItemClick(BaseAdapter adapter, View view, int position) {
					playEventItem((SeriesInfoListObject.SeriesInfoListItem) adapter.getItem(position));
				}
			});
			return;
		}
		
		View view = LayoutInflater.from(this).inflate(R.layout.home_viewpager_with_tab_indicator, listView, false);
		episodePager = (ViewPager) view.findViewById(R.id.viewpager);
		episodeIndicator = (UnderLinePageIndicator) view.findViewById(R.id.indicator);
		
		// This path is reached only when the first and last labels are under 8 characters, so the
		// last label parses as an int and sets the pager's range.
		int lastIndex = Integer.parseInt(seriesInfo.getVideo_list().get(seriesInfo.getVideo_list().size() - 1).getSeries_idx());
		episodeAdapter = new EpisodePagerAdapter(this, seriesInfo.getVideo_list(), lastIndex, programId);
		episodeAdapter.setOnItemClickListener(new AdapterItemClickListener() {
			
			@Override
			public void onItemClick(BaseAdapter adapter, View view, int position) {
				playEventItem((SeriesInfoListObject.SeriesInfoListItem) adapter.getItem(position));
			}
		});
		
		episodePager.setAdapter(episodeAdapter);
		
		episodeIndicator.setViewPager(episodePager);
		
		// Index 0 stays 0 and any other index is shifted down by one, then divided by 15. For
		// example, episode 31 becomes 30, which selects page 2.
		int pageSelected = 0;
		if (isPaidType()) {
			pageSelected = Integer.parseInt(eventDetail.getEvent_idx()) == 0 ? Integer.parseInt(eventDetail.getEvent_idx())
					: Integer.parseInt(eventDetail.getEvent_idx()) - 1;
		} else {
			pageSelected = Integer.parseInt(videoDetail.getVideo_idx()) == 0 ? Integer.parseInt(videoDetail.getVideo_idx())
					: Integer.parseInt(videoDetail.getVideo_idx()) - 1;
		}
		// each page holds 15 episodes
		pageSelected /= 15;
		episodePager.setCurrentItem(pageSelected);
		sectionAdapter.addView(view);
	}

	private void addVarietySection() {
		createSectionHeader("曲目列表", "", R.drawable.ic_common_down, true, null);
		
		View view = LayoutInflater.from(this).inflate(R.layout.home_listview_variety, listView, false);
		view.findViewById(R.id.more).setVisibility(View.GONE);
		RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.listview);
		// A single-row horizontal staggered grid lays the tracks out as a side-scrolling strip.
		recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
		
		MusicListAdapter adapter = new MusicListAdapter(programId, seriesInfo.getVideo_list());
		recyclerView.setAdapter(adapter);
		recyclerView.setHasFixedSize(true);
		recyclerView.setPadding((int) AppConfig.dpToPx(10), 0, (int) AppConfig.dpToPx(10), (int) AppConfig.dpToPx(10));
		// Every item except the first gets a 5 dp left gap, which spaces the tracks without a
		// leading gap.
		recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
			
			@Override
			public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
				int position = parent.getChildAdapterPosition(view);
				if (position != 0) {
					outRect.left = (int) AppConfig.dpToPx(5);
				}
			}
		});
		adapter.setOnItemClickListener(new RecyclerItemClickListener() {
			
			@Override
			public void onItemClick(RecyclerView.Adapter parent, View view, int position) {
				playEventItem(((MusicListAdapter) parent).getItem(position));
			}
		});
		
		// Scrolls to the entry whose id matches programId, using the last match. With no match it
		// stays at position 0.
		int pageSelected = 0;
		for (int i = 0; i < seriesInfo.getVideo_list().size(); i++) {
			if (seriesInfo.getVideo_list().get(i).getVideo_id().equals(programId)) {
				pageSelected = i;
			}
		}
		recyclerView.scrollToPosition(pageSelected);
		sectionAdapter.addView(view);
	}

	private void addFullSeriesSection() {
		// The header's "全部剧集" action opens the full episode popup below the video, and the popup
		// is tracked in popupWindows.
		createSectionHeader("剧集", "全部剧集", R.drawable.ic_titlebar_enter, true, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final EpisodePopupWindow popup = new EpisodePopupWindow(VodPlayerActivity.this, seriesInfo.getVideo_list(), programId, new EpisodePopupWindow.OnEpisodeSelectedListener() {
					
					@Override
					public void onEpisodeSelected(int position) {
						playEventItem(seriesInfo.getVideo_list().get(position));
					}
				});
				popup.showAsDropDown(videoSurface);
				popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
					
					@Override
					public void onDismiss() {
						popupWindows.remove(popup);
					}
				});
				popupWindows.add(popup);
			}
		});
		
		// The same horizontal strip as the music list, backed by EpisodeListAdapter and scrolled
		// to the current episode.
		View view = LayoutInflater.from(this).inflate(R.layout.home_listview_variety, listView, false);
		RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.listview);
		recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
		
		EpisodeListAdapter adapter = new EpisodeListAdapter(programId, seriesInfo.getVideo_list());
		recyclerView.setAdapter(adapter);
		recyclerView.setHasFixedSize(true);
		adapter.setOnItemClickListener(new RecyclerItemClickListener() {
			
			@Override
			public void onItemClick(RecyclerView.Adapter parent, View view, int position) {
				playEventItem(((EpisodeListAdapter) parent).getItem(position));
			}
		});
		
		int pageSelected = 0;
		for (int i = 0; i < seriesInfo.getVideo_list().size(); i++) {
			if (seriesInfo.getVideo_list().get(i).getVideo_id().equals(programId)) {
				pageSelected = i;
			}
		}
		recyclerView.scrollToPosition(pageSelected);
		view.findViewById(R.id.more).setVisibility(View.GONE);
		sectionAdapter.addView(view);
	}

	private void addIntroSection() {
		// The header is added before the guards, so a missing detail or id leaves a header with no
		// body under it.
		View view = createSectionHeader("剧情和剧照", "", R.drawable.ic_common_down, true, null);
		final ImageView moreIcon = (ImageView) view.findViewById(R.id.more);
		if(TextUtils.isEmpty(programId))return;
		if(isPaidType()){
			if(eventDetail==null){
				return;
			}
		}else {
			if(videoDetail==null){
				return;
			}
		}
		
		View infoView = LayoutInflater.from(this).inflate(R.layout.block_details_info, listView, false);
		final TextView contentText = (TextView) infoView.findViewById(R.id.video_content);
		TextView arrowIcon = (TextView) infoView.findViewById(R.id.drop_icon);
		arrowIcon.setVisibility(View.GONE);
		// The description is trimmed and every pair of full-width spaces is removed before
		// display.
		String desc = isPaidType() ? eventDetail.getDesc().trim() : videoDetail.getDesc().trim();
		desc = desc.replace("　　", "");
		
		// tag "1" = collapsed, "2" = expanded
		contentText.setTag("1");
		contentText.setText( TextUtils.isEmpty(desc)?"剧情： 暂无":"剧情： "+desc);
		// Starts collapsed to one line. The header tap toggles the tag between "1" and "2"
		// together with the line limit and the arrow icon.
		contentText.setMaxLines(1);
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (contentText.getTag() != null && "1".equals(contentText.getTag().toString())) {
					contentText.setMaxLines(Integer.MAX_VALUE);
					moreIcon.setImageResource(R.drawable.ic_common_up);
					contentText.setTag("2");
				} else {
					contentText.setMaxLines(1);
					moreIcon.setImageResource(R.drawable.ic_common_down);
					contentText.setTag("1");
				}
			}
		});
		ViewPager pager = (ViewPager) infoView.findViewById(R.id.pager);
		// Eight thumbnails fill the pager. A tap opens the gallery page with 60 thumbnails from
		// the same timeline.
		PosterAdapter adapter = new PosterAdapter(buildThumbnailUrls(8));
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) pager.getLayoutParams();
		// Height is 0.4 × 0.63 of the short screen side. For example, 1080 px gives 272 px.
		params.height = (int) (Math.min(ScreenSize.getScreenWidth(), ScreenSize.getScreenHeight()) * 0.4 * 0.63);
		pager.setLayoutParams(params);
		adapter.setOnPosterClickListener(new PosterAdapter.OnPosterClickListener() {
			
			@Override
			public void onPosterClick(View v, List<String> items) {
				Intent intent = new Intent(VodPlayerActivity.this, MyHomeActivity.class);
				intent.putExtra("type", 107);
				Bundle args = new Bundle();
				args.putStringArrayList("urls", (ArrayList<String>) buildThumbnailUrls(60));
				intent.putExtra("datas", args);
				startActivity(intent);
			}
		});
		pager.setAdapter(adapter);
		sectionAdapter.addView(infoView);
	}

	private void addRecommendSection() {
		// Programs that are not type 1103 get a three-item list that can be refreshed. Type 1103
		// gets a two-column grid of hot items.
		if (seriesInfo == null || seriesInfo.content_type != 1103) {
				createSectionHeader("推荐", "换一批", R.drawable.ic_titlebar_enter, true, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (recommendList == null) return;
					// "换一批" needs more than three stored items, matching the rule in
					// pickRecommendations.
					if (recommendList.size() <= 3) return;
					recommendAdapter.setItems(pickRecommendations());
				}
			});
			recommendAdapter = new RecommendAdapter(this, new ArrayList<RecommendData.RecommendInfo>());
			recommendAdapter.setOnItemClickListener(new AdapterItemClickListener() {

				@Override
				public void onItemClick(BaseAdapter adapter, View view, int position) {
					RecommendData.RecommendInfo item = (RecommendData.RecommendInfo) adapter.getItem(position);
					playRecommend(item);
				}
			});
			sectionAdapter.addAdapter(recommendAdapter);
			// The list case asks for 18 items and stores them for paging. The grid case below asks
			// for 6 and shows them all.
			loadRecommend(programId, recommendAdapter, false);
		} else {
			createSectionHeader("热推", "更多", 0, false, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (MobileApplication.getColumnInfo(AppConfig.hotColumnKey) != null) {
						Intent intent = new Intent(VodPlayerActivity.this, ProgramActivity.class);
						intent.putExtra("type", 2);
						intent.putExtra("label", MobileApplication.getColumnInfo(AppConfig.hotColumnKey).getId());
						startActivity(intent);
					}
				}
			});
			ExpandGridView gridView = new ExpandGridView(this);
			gridView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			gridView.setHorizontalSpacing((int) AppConfig.dpToPx(10));
			gridView.setVerticalSpacing((int) AppConfig.dpToPx(5));
			gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
			pagerAdapter = new HotRecommendAdapter(this, new ArrayList<RecommendData.RecommendInfo>());
			gridView.setAdapter(pagerAdapter);
			gridView.setNumColumns(2);
			gridView.setPadding((int)AppConfig.dpToPx(10), 0, (int)AppConfig.dpToPx(10), (int) AppConfig.dpToPx(5));
			pagerAdapter.setOnItemClickListener(new AdapterItemClickListener() {
				
				@Override
				public void onItemClick(BaseAdapter adapter, View view, int position) {
					RecommendData.RecommendInfo item = (RecommendData.RecommendInfo) adapter.getItem(position);
					playRecommend(item);
				}
			});
			sectionAdapter.addView(gridView);
			loadRecommend(programId, pagerAdapter, true);
		}
	}

	private void initCommentAdapter() {
		createSectionHeader("评论", "", 0, false, null);
		// Overrides notifyDataSetChanged so that every comment change also refreshes the merged
		// list that contains it.
		commentAdapter = new CommentAdapter(this, programId, new ArrayList<>()) {
			@Override
			public void onReplyClicked(CommentListObject.CommentListItem item) {
				CommentPopupWindow pop = new CommentPopupWindow(VodPlayerActivity.this, programId, item.getComment_id() + "", item.getNick_name(), commentListener);
				pop.showAtLocation(videoSurface, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,  0);
			}

			@Override
			public void notifyDataSetChanged() {
				super.notifyDataSetChanged();
				sectionAdapter.notifyDataSetChanged();
			}
		};
		commentAdapter.setOnItemClickListener(new CommentAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(BaseAdapter adapter, View view, CommentAdapter.ViewHolder holder, int position) {
				CommentChild child = (CommentChild) adapter.getItem(position);
				// Comment like record: 1 is liked, 0 is disliked, and -1 is neither.
				int praiseRecord = child.getCommentInfo().getMy_praise_record();
				switch (view.getId()) {
					case R.id.linear: {
						CommentPopupWindow pop = new CommentPopupWindow(VodPlayerActivity.this, programId, child.getCommentInfo().getComment_id() + "", child.getCommentInfo().getNick_name(), commentListener);
						pop.showAtLocation(videoSurface, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
						break;
					}
					case R.id.up_icon:
					{
						// A like on a disliked comment is refused. On a liked comment it sends a
						// cancel (-2), otherwise a like (-1). The local count and record change
						// right away, before the server answers.
						if(praiseRecord == 0)
						{
							Toast.makeText(VodPlayerActivity.this,"已点踩",Toast.LENGTH_SHORT).show();
						}
						else
						{
							int p;
							if(praiseRecord == 1)
								p = -2;
							else
								p = -1;
							handlePraise(child
									.getCommentInfo().getComment_id(), 1,
									1, p, holder.praiseIcon, holder.praiseText, holder.degradeIcon, holder.degradeText);
							if(p == -1)
							{
								child.getCommentInfo().setMy_praise_record(1);
								child.getCommentInfo().setPraise_num(child.getCommentInfo().getPraise_num() + 1);
							}
							else
							{
								child.getCommentInfo().setMy_praise_record(-1);
								child.getCommentInfo().setPraise_num(child.getCommentInfo().getPraise_num() - 1);
							}
							commentAdapter.notifyDataSetChanged();
						}

						break;
					}
					case R.id.up_text:
					{
						if(praiseRecord == 0)
						{
							Toast.makeText(VodPlayerActivity.this,"已点踩",Toast.LENGTH_SHORT).show();
						}
						else
						{
							int p;
							if(praiseRecord == 1)
								p = -2;
							else
								p = -1;
							handlePraise(child
									.getCommentInfo().getComment_id(), 1,
									1, p, holder.praiseIcon, holder.praiseText, holder.degradeIcon, holder.degradeText);
							if(p == -1)
							{
								child.getCommentInfo().setMy_praise_record(1);
								child.getCommentInfo().setPraise_num(child.getCommentInfo().getPraise_num() + 1);
							}
							else
							{
								child.getCommentInfo().setMy_praise_record(-1);
								child.getCommentInfo().setPraise_num(child.getCommentInfo().getPraise_num() - 1);
							}
							commentAdapter.notifyDataSetChanged();
						}

						break;
					}
					case R.id.down_icon:
					{
						// The dislike mirrors the like: refused on a liked comment, cancel (-2) on
						// a disliked one, otherwise a new dislike (-1) that adds one to the local
						// count.
						if(praiseRecord == 1)
						{
							Toast.makeText(VodPlayerActivity.this,"已点赞",Toast.LENGTH_SHORT).show();
						}
						else
						{
							int p;
							if(praiseRecord == 0)
								p = -2;
							else
								p = -1;
							handlePraise(child
									.getCommentInfo().getComment_id(), 0,
									1, p, holder.praiseIcon, holder.praiseText, holder.degradeIcon, holder.degradeText);
							if(p == -1)
							{
								child.getCommentInfo().setMy_praise_record(0);
								child.getCommentInfo().setDegrade_num(child.getCommentInfo().getDegrade_num() + 1);
							}
							else
							{
								child.getCommentInfo().setMy_praise_record(-1);
								child.getCommentInfo().setDegrade_num(child.getCommentInfo().getDegrade_num() - 1);
							}
							commentAdapter.notifyDataSetChanged();
						}

						break;
					}
					case R.id.down_text:
					{
						if(praiseRecord == 1)
						{
							Toast.makeText(VodPlayerActivity.this,"已点赞",Toast.LENGTH_SHORT).show();
						}
						else
						{
							int p;
							if(praiseRecord == 0)
								p = -2;
							else
								p = -1;
							handlePraise(child
									.getCommentInfo().getComment_id(), 0,
									1, p, holder.praiseIcon, holder.praiseText, holder.degradeIcon, holder.degradeText);
							if(p == -1)
							{
								child.getCommentInfo().setMy_praise_record(0);
								child.getCommentInfo().setDegrade_num(child.getCommentInfo().getDegrade_num() + 1);
							}
							else
							{
								child.getCommentInfo().setMy_praise_record(-1);
								child.getCommentInfo().setDegrade_num(child.getCommentInfo().getDegrade_num() - 1);
							}
							commentAdapter.notifyDataSetChanged();
						}

						break;
					}
				}
			}
		});
		sectionAdapter.addAdapter(commentAdapter);

		loadComments(programId);
	}

	private void toggleFavorite() {
		if (!isLoggedIn()) {
			showLoginDialog();
			return;
		}
		if (!NetworkUtils.isNetworkAvailable(this)) {
			showToast("网络不可用，操作失败");
			return;
		}
		// events are favorited by their series where one is known
		String id = isPaidType() && eventDetail != null && !TextUtils.isEmpty(eventDetail.getSeries_id()) ? eventDetail.getSeries_id() : programId;
		// Both favorite controls are disabled until the answer arrives, and the reply re-enables
		// them only while the header button exists.
		favoriteButton.setClickable(false);
		mediaController.getFavoriteIcon().setClickable(false);
		Logger.log(new Object[] { "VodPlayerActivity", "favoriteOperation current favorite:" + isFavourite });
		// Sends the state as it is before the flip. The local flag changes only after a ret of 0.
		ApiClient.getInstance().changeFavorite(isFavourite.booleanValue(), id, new JSONApiHelper.StringResponseListener() {
			@Override
			public void onResponse(String json) {
				if (favoriteButton != null) {
					favoriteButton.setClickable(true);
					mediaController.getFavoriteIcon().setClickable(true);
				}
				if (TextUtils.isEmpty(json)) {
					showToast("数据异常，操作失败");
					return;
				}
				BaseResponse response = new GsonBuilder().create().fromJson(json, BaseResponse.class);
				// isFavourite flips only when the server returns ret 0. Any other outcome keeps the
				// old state and icon.
				if (response != null && response.ret == 0) {
					isFavourite = !isFavourite;
					updateFavoriteIcon();
					return;
				}
				showToast("数据异常，操作失败");
			}
		});
	}

	private void updateFavoriteIcon() {
		// Keeps the header button and the controller icon in step, and is called after every
		// change to isFavourite.
		if (isFavourite) {
			favoriteButton.setImageResource(R.drawable.ic_home_favorite);
			favoriteButton.setColorFilter(getResources().getColor(AppConfig.themeColor));
		} else {
			favoriteButton.setImageResource(R.drawable.ic_common_collect_normal);
			favoriteButton.setColorFilter(getResources().getColor(R.color.color_3));
		}
		mediaController.setFavorite(isFavourite.booleanValue());
	}

	private void onPlaybackEnded() {
		// The auto-play preference defaults to true.
		boolean autoPlay = PrefsManager.getInstance(this, AppConfig.PREFS_NAME).getBoolean("auto_play_recommend", true);
		Logger.log(new Object[] { "VodPlayerActivity", "VideoView_Movie,currentPlayOrder=" + autoPlay });
		// In a series with more than one item, any episode but the last moves to the next one when
		// auto-play is on. The last episode, or auto-play off, falls through to the full-screen
		// recommend.
		if (seriesInfo != null && seriesInfo.getVideo_list() != null && seriesInfo.getVideo_list().size() > 1) {
			if (!seriesInfo.getVideo_list().get(seriesInfo.getVideo_list().size() - 1).getVideo_id().equals(programId) && autoPlay) {
				playNextEpisode();
				return;
			}
		} else if (autoPlay) {
			// A single program with auto-play switches to the first recommendation, and reports an
			// exit plus the leaving action first.
			reportExit();
			postUserAction(19, null, 7);
			if (recommendAdapter != null && recommendAdapter.getCount() != 0) {
				RecommendData.RecommendInfo info = recommendAdapter.getRecommend(0);
				switchProgram(info.getId(), info.getSeries_id(), info.getType());
				actionCode = 9L;
				if (isCasting) {
					// While casting, position 0 is sent for the new program id that switchProgram
					// has just set.
					reportOffTime(0L);
				}
				if (!TextUtils.isEmpty(programId)) {
					postUserAction(1, "9", 0);
				}
				return;
			}
			// With auto-play and no recommendation loaded, the page only shows a toast and stays
			// stopped.
			Toast.makeText(this, "暂无推荐影片", Toast.LENGTH_SHORT).show();
			return;
		}
		showFullScreenRecommend();
	}

	private void playNextEpisode() {
		List<SeriesInfoListObject.SeriesInfoListItem> videoList = seriesInfo.getVideo_list();
		int size = videoList.size();
		int index;
		// This is a linear search for programId. If it is not found, index ends at size and is handled
		// like the last episode.
		for (index = 0; index < size && !videoList.get(index).getVideo_id().equals(programId); index++) {
		}
		SeriesInfoListObject.SeriesInfoListItem next;
		// Reaching the last index, or not finding the id (index equal to size), wraps to the first
		// episode. For example, with 5 episodes and the current one at index 4, episode 0 plays.
		if (index >= size - 1) {
			Logger.log(new Object[] { "VodPlayerActivity", "已播放到最后一集" });
			next = videoList.get(0);
		} else {
			next = videoList.get(index + 1);
		}
		playEventItem(next);
	}

	private void showNetworkWarning() {
		// Gate before every stream start: only this method and the remind and dialog buttons call
		// setupPlayback.
		switch (NetworkUtils.getNetworkType(this)) {
		case 0:
			Toast.makeText(this, "当前网络不可用！", Toast.LENGTH_SHORT).show();
			showRemindFragment(4);
			return;
		case 1:
		case 2:
		case 3:
			// The reminder mode defaults to 1. isRemind records that the show-once reminder has
			// been used.
			int nonwifiremind = PrefsManager.getInstance(this , AppConfig.PREFS_NAME).getInt("nonwifiremind" , 1);
			Boolean isRemind =  PrefsManager.getInstance(this, AppConfig.PREFS_NAME).getBoolean("isRemind",false);
			// The dialog shows when the mode is 1 (every time) or when it is 0 and has not been
			// shown yet. Any other mode plays without asking.
			if (nonwifiremind != 1 && (nonwifiremind != 0 || isRemind)) {
				break;
			}
			// Mode 0 marks the reminder as used before showing it, so it appears once.
			if(nonwifiremind == 0){
				PrefsManager.getInstance(this, AppConfig.PREFS_NAME).putBoolean("isRemind",true).apply();
			}
			final Dialog dialog = new Dialog( this);
			View view = LayoutInflater.from(MobileApplication.context).inflate(R.layout.dialog_network,null);
			dialog.setContentView(view);
			dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			TextView tips = (TextView) view.findViewById(R.id.msg);
			tips.setText(Html.fromHtml("当前正使用数据流量网络，<br>是否继续观看"));
			// Declining closes the player page, and accepting starts the stream.
			view.findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
					finish();
				}
			});
			view.findViewById(R.id.right).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					setupPlayback();
					dialog.dismiss();
				}
			});
			// The dialog cannot be dismissed by an outside touch, so one of the two buttons has to
			// decide.
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			return;
		// Type 4 plays with no prompt. Types outside 0 to 4 return without starting anything.
		case 4:
			break;
		default:
			return;
		}
		setupPlayback();
	}

	private void updateFooterVisibility() {
		// The corner image shows for paid events and for videos whose source is 1 or 2.
		if (isPaidType() || videoDetail != null && (videoDetail.getVideo_source() == 1 || videoDetail.getVideo_source() == 2)) {
			contentView.setVisibility(View.VISIBLE);
		} else {
			contentView.setVisibility(View.GONE);
		}
	}

	private void showCastDevices() {
		// Casting needs a logged-in user and a program id.
		if(AppConfig.userId <= 0) {
			showToast("登录才能使用此功能，请先登录！");
			return;
		}
		if (TextUtils.isEmpty(programId)) {
			return;
		}
		DeviceListLoader.load(new DeviceListLoader.DeviceListListener() {
			@Override
			public void onDeviceList(List<RespDevList.Device> deviceList) {
				// Fewer than two devices, or no device of type "1" or "2", counts as nothing to
				// cast to and opens the helper instead.
				if(deviceList == null || deviceList.size() < 2) {
					// With mode 0 a dialog is shown over the player. Otherwise the helper
					// screen is opened as type 14.
					if (mode == 0) {
						mediaController.hide();
						showDialogByType(8);
					} else {
						Intent intent = new Intent(VodPlayerActivity.this, ChangeInfoActivity.class);
						intent.putExtra("type", 14);
						Bundle bundle = new Bundle();
						bundle.putString("name", "多屏小助手");
						bundle.putBoolean("showSearch", false);
						intent.putExtra("data", bundle);
						startActivity(intent);
					}
				} else {
					List<RespDevList.Device> devices = new ArrayList<RespDevList.Device>();
					for (RespDevList.Device device : deviceList) {
						if (device.device_type.equals("1") || device.device_type.equals("2")) {
							devices.add(device);
						}
					}
					if(devices.size() == 0) {
						if (mode == 0) {
							mediaController.hide();
							showDialogByType(8);
						} else {
							Intent intent = new Intent(VodPlayerActivity.this, ChangeInfoActivity.class);
							intent.putExtra("type", 14);
							Bundle bundle = new Bundle();
							bundle.putString("name", "多屏小助手");
							bundle.putBoolean("showSearch", false);
							intent.putExtra("data", bundle);
							startActivity(intent);
						}
					} else {
						// The push button is disabled for two seconds to absorb repeated taps. A
						// push broadcast re-enables it sooner.
						mediaController.showControls();
						mediaController.setPushEnabled(false, isCasting);
						mediaController.postDelayed(new Runnable() {
							@Override
							public void run() {
								mediaController.setPushEnabled(true, isCasting);
							}
						}, 2000L);
						// While casting, the button asks whether to stop. Result 104 is the
						// confirming choice.
						if (isCasting) {
							// 结束推屏
							MessageDialog dialog = MessageDialog.newInstance(100);
							dialog.show(getSupportFragmentManager(), "exitPushScreen");
							getSupportFragmentManager().executePendingTransactions();
							dialog.setTexts("是否结束推屏？", "否", "", "是");
							dialog.setVisibilities(0,0,8,0);
							dialog.setOnResultListener(new DialogResultListener() {
								@Override
								public void onResult(int id) {
									if (id == 104) {
										Toast.makeText(getApplicationContext(), "结束推屏", Toast.LENGTH_LONG).show();
										exitPushScreen();
										// 发送停止命令
										CastController.getInstance(VodPlayerActivity.this).sendTimeAndVolume(10110L, -1L, 0);
									}
								}
							});
						} else{
							// 开始推屏
							saveRecordPosition();
							// Casting itself starts only when the push broadcast reports a
							// successful sync. Here the position is sent and the action is
							// reported.
							postUserAction(11, null, 0);
						}
					}
				}
			}
		});

	}

	private void saveRecordPosition() {
		// The position is sent in seconds. A player at 0, for example during an ad, falls back to
		// lastPosition.
		reportOffTime(videoSurface.getCurrentPosition() / 1000L == 0L ? lastPosition : videoSurface.getCurrentPosition() / 1000L);
	}

	private void enterPushScreen() {
		// Mutes only on the change into casting, so a repeated sync broadcast does not mute again.
		if (!isCasting) {
			mediaController.setSilentMode();
		}
		isCasting = true;
		mediaController.setPushEnabled(true, true);
	}

	private void exitPushScreen() {
		// Does nothing when not casting, so onPause, errors and dialogs can all call it.
		if (!isCasting) {
			return;
		}

		isCasting = false;
		mediaController.restoreVolume();
		mediaController.setPushEnabled(true, false);
	}

	private void openPackageFeeList() {
		// The price request uses "3" for events and "2" for videos.
		ApiClient.getInstance().getPriceInfo(programId, isPaidType() ? "3" : "2", new JSONApiHelper.StringResponseListener() {
			@Override
			public void onResponse(String json) {
				if (TextUtils.isEmpty(json)) {
					Toast.makeText(VodPlayerActivity.this, "获取套餐信息失败", Toast.LENGTH_SHORT).show();
				} else {
					PriceInfoObject priceinfo = new GsonBuilder().create().fromJson(json, PriceInfoObject.class);
					// The fee page receives the parsed price object with the program, series, type
					// and name.
					if (priceinfo != null && priceinfo.ret == 0) {
						Intent intent = new Intent(VodPlayerActivity.this, PackageFeeListActivity.class);
						intent.putExtra("pay_response", priceinfo);
						intent.putExtra("vodid", programId);
						intent.putExtra("series_id", seriesId);
						intent.putExtra("type", isPaidType() ? 3 : 98);
						intent.putExtra("name", isPaidType() ? eventDetail.getEvent_name() : videoDetail.getVideo_name());
						startActivity(intent);
						// exitRequested is set only when the fee list was actually opened.
						exitRequested = true;
					} else {
						Toast.makeText(VodPlayerActivity.this, "未获取到套餐信息", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	private void showFullScreenRecommend() {
		Logger.log(new Object[] { "VodPlayerActivity", "showFullScreenRecommend" });
		videoSurface.stop();
		// restartPending is set after stopping, so the controller can restart playback later. The
		// recommend dialog appears only when mode is not 1, which is the initial mode.
		mediaController.restartPending = true;
		Logger.log("VodPlayerActivity", Boolean.valueOf(mode != 1));
		if (mode != 1) {
			showDialogByType(3);
		}
	}

	private void showLoadingFragment() {
		// Reuses a loading fragment that is already in the holder, and otherwise replaces whatever
		// is there.
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.remind_fragment_holder);
		errorView.setVisibility(View.VISIBLE);
		mediaController.hide();
		if (!(fragment instanceof PlayLoadingFragment)) {
			fragment = new PlayLoadingFragment();
		}
		// Commits with state loss allowed because this can run from callbacks after the state is
		// saved.
		getSupportFragmentManager().beginTransaction().replace(R.id.remind_fragment_holder, fragment).commitAllowingStateLoss();
	}

	private void hideLoadingFragment() {
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.remind_fragment_holder);
		// Removes only a loading fragment in a visible holder. A reminder in the holder stays, so
		// ad and prepare callbacks cannot clear a purchase prompt.
		if (fragment instanceof PlayLoadingFragment && errorView.getVisibility() == View.VISIBLE) {
			getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
			errorView.setVisibility(View.INVISIBLE);
			mediaController.hide();
		}
	}

    private void showPlayerLayout() {
        // Reverses showErrorState: the player, the list and the comment bar return and the error
        // layout hides.
        errorShown = false;
        View player_wrap = findViewById(R.id.player_wrap);
        player_wrap.setVisibility(View.VISIBLE);
        listView.setVisibility(View.VISIBLE);

        contentView2.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        findViewById(R.id.error_layout_name).setVisibility(View.GONE);
        pageStateLayout.showContent();
    }

    private void pausePlayback() {
        // Leaves fullscreen first so the reminder shows in the portrait player. Type 5's primary
        // button reloads.
        if (mode != 1) {
            mediaController.exitFullscreen();
        }
        showRemindFragment(5);
    }

    public static Intent createIntent(Context context, int type, String id, String parentId, long offTime, String labelParam, long action) {
        // The extra keys match readIntentExtras. offTime is in seconds.
        Intent intent = new Intent(context, VodPlayerActivity.class);
        intent.putExtra("EXTRA_PROGRAM_TYPE", type);
        intent.putExtra("EXTRA_PROGRAM_ID", id);
        intent.putExtra("EXTRA_SERIES_ID", parentId);
        intent.putExtra("EXTRA_LABEL_PARAM", labelParam);
        intent.putExtra("EXTRA_OFF_TIME", offTime);
        intent.putExtra("EXTRA_ACTION_PARAM", action);
        return intent;
    }

    private View createSectionHeader(String name, String more, int resId, boolean showMore, View.OnClickListener onClickListener) {
        // The header is appended to sectionAdapter, so a section's header always sits directly
        // above the views added after it.
        View sectionHeader = LayoutInflater.from(this).inflate(R.layout.layout_list_section_header, listView, false);
        ((TextView) sectionHeader.findViewById(R.id.name)).setText(name);
        ImageView iconView = (ImageView) sectionHeader.findViewById(R.id.more);
        TextView textView = (TextView) sectionHeader.findViewById(R.id.text_more);
        textView.setText(TextUtils.isEmpty(more) ? "" : more);
        // A resource id of 0 or below hides the icon, but showMore below overrides every
        // visibility set here.
        if (resId > 0) {
            iconView.setImageResource(resId);
        } else {
            iconView.setVisibility(View.INVISIBLE);
        }

        if (onClickListener != null) {
            iconView.setOnClickListener(onClickListener);
            textView.setOnClickListener(onClickListener);
        }

        if (showMore) {
            iconView.setVisibility(View.VISIBLE);
            textView.setVisibility(View.VISIBLE);
        } else {
            iconView.setVisibility(View.GONE);
            textView.setVisibility(View.GONE);
        }
        // sectionAdapter must already exist, since every header is appended to it.
        sectionAdapter.addView(sectionHeader);
        return sectionHeader;
    }

    private void postUserAction(int action, String playUrl, int etime) {
        Logger.debug("VodPlayerActivity", "postUserAction:" + action + "    video_id: " + programId);
        // An empty label param or "0" is replaced by the current label's id when one is set, and
        // the value is kept for later posts.
        if (TextUtils.isEmpty(adRequestParam) || adRequestParam.equals("0")) {
            if (MobileApplication.app.currentLabel != null)
                adRequestParam = MobileApplication.app.currentLabel.getId() + "";
        }

        // Event reports add start time, end time and channel, with empty strings while eventDetail
        // is null.
        if (isPaidType()) {
            UserActionPoster.getInstance(this)
                    .postAction(programId, playRate, adRequestParam,
                            action + "", eventDetail == null ? "" : eventDetail.getStart_time() + "", eventDetail == null ? "" : eventDetail.getEnd_time() + "",
                            playUrl, etime + "", eventDetail == null ? "" : eventDetail.chnl_id);
        } else
            UserActionPoster.getInstance(this)
                    .postAction(programId, playRate, adRequestParam,
                            action + "", playUrl, etime + "");
    }

    //同步播放记录
    private void syncPlayRecord(long fromStart) {
        // Guests skip the upload, and onPause reports their exit directly instead.
        if (!isLoggedIn())
            return;
        ApiClient.getInstance().uploadPlayRecord(isPaidType(), programId, fromStart + "", new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    BaseResponse baseResponse = new GsonBuilder().create().fromJson(response, BaseResponse.class);
                    if (baseResponse.ret == 0) {
                        Logger.info("VodPlayerActivity", "播放记录同步成功");
                    } else {
                        Logger.error("VodPlayerActivity", "播放记录同步失败");
                    }
                } else {
                    Logger.error("VodPlayerActivity", "播放记录同步失败");
                }
                // The exit is reported after the upload whether it succeeded or not.
                reportExit();
            }
        });

    }

    private void loadStarList(final RecyclerView rv_starList, String videoId) {
        // Requests page 1 with up to 100 stars.
        ApiClient.getInstance().getStarList(videoId, 1, 100, null, null, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String jsonData) {
                if (jsonData == null) {
                    return;
                }
                BaiKeStarListResponse starListResponse = new GsonBuilder().create().fromJson(jsonData, BaiKeStarListResponse.class);
                // The list stays empty on a missing body, a nonzero ret or a null list.
                if (starListResponse.ret == 0 && starListResponse.list != null) {
                    StarAdapter starAdapter =
                            new StarAdapter(VodPlayerActivity.this, starListResponse.list);
                    starAdapter.setOnStarClickListener(new StarAdapter.OnStarClickListener() {
                        @Override
                        public void onStarClick(String id) {
                            // 通过反射打开明星详情页
                            try {
                                // The detail page is reached through its class name and a static
                                // start(Context, String). If either is absent, the exception is
                                // logged and nothing opens.
                                Class clz = Class.forName("cn.melsadex.business.common.encyclopedia.StarDetailActivity");
                                Method startStardetail = clz.getMethod("start",
                                        Context.class,
                                        String.class);
                                startStardetail.invoke(null, VodPlayerActivity.this, id);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Logger.debug("error", e.toString());
                            }

                        }
                    });
                    rv_starList.setAdapter(starAdapter);
                }

            }
        });
    }

    private void showSwitchRateDialog(View anchorView) {
        // With no rates there is nothing to choose, and the controls stay shown.
        if (rateList == null || rateList.size() == 0)
            return;
        mediaController.hide();
        SwitchRateFragment switchRateFragment = SwitchRateFragment.newInstance(rateList, playRate);
        switchRateFragment.setOnRateSelectedListener(new SwitchRateFragment.OnRateSelectedListener() {
            @Override
            public void onRateSelected(String rate) {
                // Picking the current rate does nothing, so the stream is not rebuilt needlessly.
                if (playRate.equals(rate)) // 选择的与当前一样
                    return;
                // The current second is kept in offTime so the rebuilt stream resumes there
                // through onPrepared.
                offTime = videoSurface.getCurrentPosition() / 1000L;
                playRate = rate;
                mediaController.getSwitchRateButton().setText(RateHelper.getRateName(playRate));
                playCurrentVideo();
                // Only rates other than "normal" are reported.
                if (!"normal".equals(playRate))
                    postUserAction(12, playRate, 0);
            }
        });
        switchRateFragment.show(getSupportFragmentManager(), "SwitchRateFragment");
    }

    /**
     * 播放推荐中的视频
     */
    private void playRecommend(RecommendData.RecommendInfo item) {
        // The old program's exit is reported before the switch, while programId still names it.
        reportExit();
        postUserAction(19, null, 7);
        // Type 21 opens the subject page and closes this one, and any other type plays here.
        if (item.getType() == 21) {
            Intent intent = new Intent(this, SubjectInfoActivity.class);
            intent.putExtra("id", item.getId());
            startActivity(intent);
            finish();

        } else {
            // The label param is the first label's top label id, or empty. An empty value is
            // refilled by postUserAction.
            adRequestParam = (item.getLabel_list() != null && item.getLabel_list().size() > 0 &&
                    item.getLabel_list().get(0).getToplabel() != null) ?
                    item.getLabel_list().get(0).getToplabel().getId() + "" : "";

            // Stops the old stream before switchProgram reloads everything.
            videoSurface.stop();
            switchProgram(item.getId(), item.getSeries_id(), item.getType());
            actionCode = 9;
            if (!TextUtils.isEmpty(programId))
                postUserAction(1, "9", 0);
        }

    }

    /**
     * 播放节目单里面的视频
     */
    private void playEventItem(SeriesInfoListObject.SeriesInfoListItem eventItem) {
        // A null item is logged and ignored, and so is the episode that is already playing.
        if (eventItem == null) {
            Logger.error("VodPlayerActivity", "playNewEventItem item is null");
            return;
        }
        if (!TextUtils.isEmpty(eventItem.getVideo_id()) && eventItem.getVideo_id().equals(programId)) {
            Logger.info("VodPlayerActivity", "playNewEventItem item is same mProgramId");
            return;
        }

        // Stops any ad and clears every pending countdown and link message, so no tick from the
        // old ad reaches the new program.
        adMediaController.stopAd();
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        titleText.setText(eventItem.getVideo_name());
        mediaController.setVideoName(eventItem.getVideo_name());
        reportExit();
        postUserAction(19, null, 7);
        // Position, ad and phase state are reset so the new episode starts from its own server
        // offset and ad list.
        programId = eventItem.getVideo_id();
        playUrl = null;
        offTime = 0;
        lastPosition = 0;
        adProgramId = null;
        adIndex = 0;
        playState = STATE.free;
        postUserAction(1, "27", 0);
        // The surface is reset before the new detail arrives. The series and list sections stay,
        // and setupContent rebuilds them when the detail loads.
        videoSurface.reset();

        if (isPaidType()) {
            requestEventInfo();
        } else {
            requestVideoInfo();
        }

    }

    /**
     * 播放广告
     */
    private void playAd(VideoDetail videoDetail, String id) {
        //确保广告的地址一定存在
        if (videoDetail.getDemand_url() == null || TextUtils.isEmpty(videoDetail.getDemand_url().get(0))) {
            Toast.makeText(VodPlayerActivity.this, "广告播放地址不存在", Toast.LENGTH_LONG).show();
            advancePlayback(); //走下一个
            return;
        }
        String paramRate="normal";//广告的清晰度，一般取第一个值
        // The ad uses the first rate its detail offers, or "normal" when it offers none.
        if (videoDetail.getRate_list() != null && videoDetail.getRate_list().size()>0) {
            paramRate=videoDetail.getRate_list().get(0);
        }

        // The demand URL gets the same token parameters as a movie, always over http, with a rate
        // only when it is not "normal".
        Uri.Builder builder = Uri.parse(videoDetail.getDemand_url().get(0)).buildUpon();
        builder.appendQueryParameter("playtype", "demand");
        builder.appendQueryParameter("protocol", "http");
        builder.appendQueryParameter("accesstoken", AppConfig.accessToken);
        builder.appendQueryParameter("programid", id);
        builder.appendQueryParameter("playtoken", videoDetail.getPlay_token());
        builder.appendQueryParameter("verifycode", AppConfig.verifyCode + "");
        if (!paramRate.equals("normal")) {
            builder.appendQueryParameter("rate", paramRate);
        }

        String adPlayUrl = builder.build().toString();
        Logger.debug("VodPlayerActivity", "adPlayUrl:  " + adPlayUrl);

        // Only a loading fragment is cleared, so a reminder over the player is kept.
        hideLoadingFragment();

        // The movie surface is hidden while an ad plays. setupPlayback makes it visible again.
        if (videoSurface.getVisibility() == View.VISIBLE) {
            videoSurface.setVisibility(View.INVISIBLE);
        }

        adMediaController.setUpAdVideo(adPlayUrl);
        // Binds the detail and skip buttons for the current adIndex and restarts link rotation
        // from the first link.
        bindAdClickListeners();

        // Describes the program, not the ad, in the shared action parameters.
        if (isPaidType()) {
            ActionParams.mediaType = 3;
            ActionParams.eventId = programId;
            if (eventDetail != null) {
                ActionParams.mediaId = eventDetail.chnl_id;
                ActionParams.startTime = eventDetail.getStart_time() + "";
            }

        } else {
            ActionParams.mediaType = 4;
            ActionParams.mediaId = programId;
        }
    }

    private void loadAd(final STATE state, final String id) {
        // The phase and ad id are stored before the request, so the countdown and later resumes
        // use them even while the detail is loading.
        playState = state;
        adProgramId = id;
        urlIndex = 0;
        ApiClient.getInstance().getVideoDetail(id, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String response) {
                // A failed or empty detail skips to the next ad or to the movie, after a toast.
                if (TextUtils.isEmpty(response)) {
                    Logger.error("VodPlayerActivity", "获取广告失败");
                    Toast.makeText(VodPlayerActivity.this, "获取广告详情失败", Toast.LENGTH_LONG).show();
                    advancePlayback();
                    return;
                }
                VideoDetail videoDetail = new GsonBuilder().create().fromJson(response, VideoDetail.class);
                if (videoDetail == null || videoDetail.getRet() != 0) {
                    Logger.error("VodPlayerActivity", "获取广告失败");
                    Toast.makeText(VodPlayerActivity.this, "获取广告详情失败", Toast.LENGTH_LONG).show();
                    advancePlayback();
                    return;
                }
                // The block total is this ad's duration plus the durations of later entries of the
                // same block. Pre-rolls share insert_time "0", post-rolls "-1", and mid-rolls
                // share the current entry's insert time.
                if (state == STATE.ad_before) {
                    adDurations[0] = videoDetail.getDuration();
                    for (int i = adIndex + 1; i < adList.list.size(); i++) {
                        AdListResp.AdItem adItem = adList.list.get(i);
                        if (adItem.insert_time.equals("0")) {
                            adDurations[0] += Long.parseLong(adItem.duration);
                        }
                    }
                } else if (state == STATE.ad_middle) {
                    // For example, mid-roll entries at 300 s of 15 s and 20 s, loaded at the first
                    // one, give 35.
                    adDurations[1] = videoDetail.getDuration();
                    for (int i = adIndex + 1; i < adList.list.size(); i++) {
                        AdListResp.AdItem adItem = adList.list.get(i);
                        if (adItem.insert_time.equals(adList.list.get(adIndex).insert_time + "")) {
                            adDurations[1] += Long.parseLong(adItem.duration);
                        }
                    }
                } else if (state == STATE.ad_after) {
                    adDurations[2] = videoDetail.getDuration();
                    for (int i = adIndex + 1; i < adList.list.size(); i++) {
                        AdListResp.AdItem adItem = adList.list.get(i);
                        if (adItem.insert_time.equals("-1")) {
                            adDurations[2] += Long.parseLong(adItem.duration);
                        }
                    }
                }

                // 有详情地址时显示查看广告详情按钮
                if (adList != null && adList.list != null && adIndex < adList.list.size()
                        && adList.list.get(adIndex).urls != null
                        && urlIndex < adList.list.get(adIndex).urls.length
                        && !TextUtils.isEmpty(adList.list.get(adIndex).urls[urlIndex])) {
                    adMediaController.getDetailButton().setVisibility(View.VISIBLE);
                } else {
                    adMediaController.getDetailButton().setVisibility(View.GONE);
                }

                playAd(videoDetail, id);
            }
        });
    }

    /**
     *  userActionCode 0代表点踩，1代表点赞。
     */
    private void handlePraise(final String id, final int userActionCode, int praiseType, int praiseRecord,
                              final ImageView btn_praise, final TextView txt_praiseNum, final ImageView btn_degrade, final TextView txt_degradeNum) {
        // When the target is the program itself, the record from the loaded detail replaces the
        // one passed in.
        if (id.equals(programId)) {
        /*播放记录，1赞、0踩、-1未操作*/
            praiseRecord = isPaidType() ? eventDetail.getMy_praise_record() : videoDetail.getMy_praise_record();
            // Liked plus a like means cancel (-2), and liked plus a dislike is refused.
            if (praiseRecord == 1) {
                if (userActionCode == 1) {
                    praiseRecord = -2;
                } else {
                    Toast.makeText(this, "已点赞", Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // Disliked plus a dislike means cancel (-2), and disliked plus a like is refused.
            if (praiseRecord == 0) {
                if (userActionCode == 0) {
                    praiseRecord = -2;
                } else {
                    Toast.makeText(this, "已点踩", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }

        // Without a connection only a failure toast is shown.
        if (NetworkUtils.isConnected(this)) {
            // -1 sends a new vote and -2 cancels one. Any other record value sends nothing.
            if (praiseRecord == -1) {
                ApiClient.getInstance().praise(id, userActionCode, praiseType, new JSONApiHelper.StringResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        if (!TextUtils.isEmpty(response)) {
                            PraiseOperationResponse praiseOperationResponse = new GsonBuilder().create().fromJson(response, PraiseOperationResponse.class);
                            if (praiseOperationResponse != null && praiseOperationResponse.getRet() == 0) {
                                if (userActionCode == 1) {
                                    btn_praise.setColorFilter(getResources().getColor(AppConfig.themeColor));
                                    txt_praiseNum.setText(praiseOperationResponse.praiseNum);
                                    postUserAction(4, null, 0);
                                } else if (userActionCode == 0) {
                                    btn_degrade.setColorFilter(getResources().getColor(AppConfig.themeColor));
                                    txt_degradeNum.setText(praiseOperationResponse.degradeNum);
                                    postUserAction(5, null, 0);
                                }
                                // Only program-level votes update the detail record. Comment
                                // records are already changed by the caller.
                                if (id.equals(programId)) {
                                    if (isPaidType()) {
                                        eventDetail.setMy_praise_record(userActionCode);
                                    } else {
                                        videoDetail.setMy_praise_record(userActionCode);
                                    }
                                }
                            } else {
                                showToast("后台返回出错");
                            }
                        } else {
                            if (userActionCode == 1) {
                                showToast("后台返回出错，点赞失败");
                            } else {
                                showToast("后台返回出错，点踩失败");
                            }
                        }
                    }
                });
            } else if (praiseRecord == -2) {

                // The cancel also carries programId alongside the target id.
                ApiClient.getInstance().cancelPraise(id, programId, praiseType, new JSONApiHelper.StringResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        if (!TextUtils.isEmpty(response)) {
                            PraiseOperationResponse praiseOperationResponse = new GsonBuilder().create().fromJson(response, PraiseOperationResponse.class);
                            if (praiseOperationResponse != null && praiseOperationResponse.getRet() == 0) {
                                if (userActionCode == 1) {
                                    btn_praise.setColorFilter(getResources().getColor(R.color.pad_comment_text));
                                    txt_praiseNum.setText(praiseOperationResponse.praiseNum);
                                } else if (userActionCode == 0) {
                                    btn_degrade.setColorFilter(getResources().getColor(R.color.pad_comment_text));
                                    txt_degradeNum.setText(praiseOperationResponse.degradeNum);
                                }
                                if (id.equals(programId)) {
                                    if (isPaidType()) {
                                        eventDetail.setMy_praise_record(-1);
                                    } else {
                                        videoDetail.setMy_praise_record(-1);
                                    }
                                }
                            } else {
                                showToast("后台返回出错");
                            }
                        } else {
                            if (userActionCode == 1) {
                                showToast("后台返回出错，点赞失败");
                            } else {
                                showToast("后台返回出错，点踩失败");
                            }
                        }
                    }
                });
            }

        } else {
            if (userActionCode == 1) {
                showToast("网络未连接，点赞失败");
            } else {
                showToast("网络未连接，点踩失败");
            }
        }
    }

    private void loadRecommend(String id, final ListCallback recommendListListener, final boolean recommendList) {
        // The boolean picks the request size and the route: true sends 6 items to the given
        // listener, false stores 18 for paging.
        ApiClient.getInstance().getRecommendList(id, recommendList ? 6 : 18, "1", new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    RecommendData recommendData = new GsonBuilder().create().fromJson(response, RecommendData.class);
                    if (recommendData.getRecommendList() == null)
                        return;
                    if (recommendList) {
                        recommendListListener.onResult(recommendData.getListByIndex(0));
                    } else {
                        // A new list restarts the batch cursor at 0 before the first three items
                        // are shown.
                        VodPlayerActivity.this.recommendList = recommendData.getListByIndex(0);
                        if (recommendAdapter != null) {
                            recommendIndex = 0;
                            recommendAdapter.setItems(pickRecommendations());
                        }
                    }
                    // Reports the load with "6" for the grid and "3" for the list.
                    postUserAction(29, recommendList ? "6" : "3", 0);
                }
            }
        });
    }

    private void playVideo(String url, String playToken) {
        // An empty URL is logged and playback does not start.
        if (TextUtils.isEmpty(url)) {
            Logger.error("playVideoProgram url is empty");
            return;
        }

        // Adds token, program and protocol parameters. The rate is added only when it is not
        // "normal".
        Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.appendQueryParameter("accesstoken", AppConfig.accessToken);
        builder.appendQueryParameter("programid", programId);
        builder.appendQueryParameter("playtype", "demand");
        builder.appendQueryParameter("protocol", playStyle == 1 ? "hls" : "http");
        builder.appendQueryParameter("playtoken", playToken);
        builder.appendQueryParameter("verifycode", AppConfig.verifyCode + "");
        if (!"normal".equals(playRate)) {
            builder.appendQueryParameter("rate", playRate);
        }

        playUrl = builder.build().toString();
        Logger.debug("mPlayUrl:  " + url);
        // The built URL waits in playUrl until the network check lets setupPlayback use it.
        showNetworkWarning();
    }

    private void switchProgram(String programId, String archiveId, int playType) {
        // Takes the new ids and type, and clears every detail, the series and all position and ad
        // state, so nothing from the old program carries over.
        this.programId = programId;
        this.seriesId = archiveId;
        this.playType = playType;
        seriesInfo = null;
        videoDetail = null;
        eventDetail = null;
        offTime = 0L;
        lastPosition = 0L;
        adProgramId = null;
        adIndex = 0;
        playState = STATE.free;
        // Goes through the full reload, so a new series id makes the series request run first.
        reloadPlayback();
    }

    private void setRates(List<String> rates, String rate) {
        Logger.debug("原码率：" + rates);
        // The filtered list is kept as rateList and used for every later check.
        rateList = rates = RateHelper.filterRates(rates);
        Logger.debug("过滤之后码率：" + rates);
        // With no rate given, the last rate used is reused if this program offers it. Otherwise a
        // default is picked and saved.
        if (TextUtils.isEmpty(rate)) {
            playRate = "normal";
            if (rates != null && rates.size() > 0) {// 如果播放地址返回码率且没有选定播放码率
                String lastRate = PrefsManager.getInstance(this, AppConfig.prefsName)
                        .getString("VOD_LAST_PLAY_RATE");
                Logger.debugTagged("VodPlayerActivity", "lastRate:" + lastRate);
                if (!TextUtils.isEmpty(lastRate) && rates.contains(lastRate)) {
                    playRate = lastRate;
                } else {
                    playRate = RateHelper.pickDefaultRate(rateList);
                    PrefsManager.getInstance(this, AppConfig.prefsName)
                            .putString("VOD_LAST_PLAY_RATE", playRate).commit();
                }
            }
        } else {
            // An explicit rate is used as given and saved as the last rate.
            playRate = rate;
            PrefsManager.getInstance(this, AppConfig.prefsName)
                    .putString("VOD_LAST_PLAY_RATE", playRate).commit();
        }
        mediaController.getSwitchRateButton().setText(RateHelper.getRateName(playRate));
        // With one rate or none, the rate button is disabled and greyed.
        if (rates == null || rates.size() == 0 || rates.size() == 1) {
            mediaController.getSwitchRateButton().setClickable(false);
            mediaController.getSwitchRateButton().setTextColor(getResources().getColor(R.color.gray_textcolor));
        } else {
            mediaController.getSwitchRateButton().setClickable(true);
        }

    }

    private void playOrResumeAd(boolean playWithCheck) {
        // In an ad phase the current ad is reloaded. In any other phase the ad list is fetched
        // again.
        if (playState == STATE.ad_after || playState == STATE.ad_middle || playState == STATE.ad_before) {
            loadAd(playState, adProgramId);
        } else {
            requestAdList(playWithCheck);
        }
    }

    private boolean hasNextAd(STATE type) {
        // Looks only at the next entry. For example, with insert_times "0", "0", "300", "-1", a
        // pre-roll at index 0 has a next ad and one at index 1 does not.
        boolean hasMuidePlay = false;
        if (type == STATE.ad_before) {
            if (adIndex < adList.list.size() - 1 && (adList.list.get(adIndex + 1).insert_time.equals("0"))) {
                hasMuidePlay = true;
            }
        } else if (type == STATE.ad_after) {
            if (adIndex < adList.list.size() - 1 && (adList.list.get(adIndex + 1).insert_time.equals("-1"))) {
                hasMuidePlay = true;
            }
        } else if (type == STATE.ad_middle) {
            // Mid-rolls continue only while the next entry has the same insert time as the current
            // one.
            String insertTime = adList.list.get(adIndex).insert_time;
            if (adIndex < adList.list.size() - 1 && (adList.list.get(adIndex + 1).insert_time.equals(insertTime))) {
                hasMuidePlay = true;
            }
        }
        return hasMuidePlay;
    }

    private List<String> buildThumbnailUrls(int counts) {
        // Returns an empty list while the detail for the current type is missing.
        if (isPaidType() && eventDetail == null || !isPaidType() && videoDetail == null) {
            return new ArrayList<>();
        }
        int count = counts;
        List<String> list = new ArrayList<>();
        if (isPaidType()) {
            // Splits the event into 100 steps in seconds and takes frames from step 5 on. For
            // example, a 3600 s event places its first frame at start + 180.
            double times = ((double) (eventDetail.getEnd_time() - eventDetail.getStart_time())) / 100;
            String baseUrl = eventDetail.getIframe_url();
            for (int n = 0; n < count; n++) {
                int p = n + 5;
                // Each event frame lives under a day folder built from its timestamp, in seconds
                // times 1000 for Date.
                double t = eventDetail.getStart_time() + (double) p * times;
                long seek = (long) t;
                Date date = new Date(seek * 1000);
                String basePath = DateFormats.dayFormat.format(date);
                String url = baseUrl + basePath + "/" + seek + ".jpg";
                list.add(url);
            }
        } else {
            // Videos use their duration alone. For example, 3000 s gives frames at 150, 180, 210
            // and so on.
            double times = ((double) (videoDetail.getDuration())) / 100;
            String baseUrl = videoDetail.getIframe_url();
            for (int n = 0; n < count; n++) {
                int p = n + 5;
                double t = (double) p * times;
                long seek = (long) t;
                String url = baseUrl + seek + ".jpg";
                list.add(url);
            }
        }
        // A count of 0 or below leaves the list empty.
        if (list.size() > 0) {
            return list;
        } else {
            return new ArrayList<>();
        }
    }

    private void reportOffTime(long position) {

        try {

            // Videos and events send the same structure, with the id parsed as a long and the
            // position in seconds.
            if (!isPaidType()) {
                JSONObject vod = new JSONObject();
                // A non-numeric id makes parsing fail, and the exception is printed with nothing
                // sent.
                vod.put("videoid", Long.parseLong(programId));
                vod.put("offtime", position);
                JSONArray vodList = new JSONArray();
                vodList.put(vod);
                CastController.getInstance(VodPlayerActivity.this).sendPlayStatus(10102L, 2, vodList);
            } else {
                JSONObject lookBack = new JSONObject();
                lookBack.put("eventid", Long.parseLong(programId));
                lookBack.put("offtime", position);
                JSONArray orderList = new JSONArray();
                orderList.put(lookBack);
                CastController.getInstance(VodPlayerActivity.this).sendPlayStatus(10102L, 4, orderList);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showRelatedList(String id) {
        createSectionHeader("相关明星", "", 0, false, null);

        // A plain horizontal list is added to the sections right away and filled when the star
        // request answers.
        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setPadding((int) AppConfig.dpToPx(15.0F), (int) AppConfig
                .dpToPx(10.0F), 0, (int) AppConfig.dpToPx(10.0F));

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);

        linearLayoutManager.setOrientation(0);
        recyclerView.setLayoutManager(linearLayoutManager);
        sectionAdapter.addView(recyclerView);

        loadStarList(recyclerView, id);
    }

    private void playLookback(String lookbackUrl, String playToken) {
        // Needs both a URL and the event detail, since the time range comes from the event.
        if (TextUtils.isEmpty(lookbackUrl))
            return;
        if(eventDetail == null){
            return;
        }
        long startTimestamps = eventDetail.getStart_time();
        long endTimestamps = eventDetail.getEnd_time();
        Uri.Builder builder = Uri.parse(lookbackUrl).buildUpon();
        builder.appendQueryParameter("accesstoken", AppConfig.accessToken);
        builder.appendQueryParameter("programid", programId);
        builder.appendQueryParameter("playtype", "lookback");
        builder.appendQueryParameter("playtoken", playToken);
        builder.appendQueryParameter("protocol", playStyle == 1 ? "hls" : "http");
        // The rate is added only when it is not "normal", as for demand URLs.
        if (!playRate.equals("normal")) {
            builder.appendQueryParameter("rate", playRate);
        }
        // The lookback window is the event's start and end, formatted by DateFormatter.
        builder.appendQueryParameter("starttime", DateFormatter.formatTime(startTimestamps));
        builder.appendQueryParameter("endtime", DateFormatter.formatTime(endTimestamps));
        builder.appendQueryParameter("verifycode", AppConfig.verifyCode + "");

        playUrl = builder.build().toString();

        Logger.debug("mPlayUrl:  " + lookbackUrl);

        // A negative account status shows the login reminder instead of the network check, though
        // playUrl is already built.
        if (AppConfig.accountStatus < 0) {
            showRemindFragment(1);
            return;
        }

        showNetworkWarning();
    }

    private void requestAdList(final boolean playWithCheck) {
        Logger.debugTagged("VodPlayerActivity", "mProgramId:" + programId);
        ApiClient.getInstance().getAdList(programId, adRequestParam, AdListResp.class,
                new ServiceHelper.ResponseCallback<AdListResp>() {
            @Override
            public void onResult(boolean isSuccess, AdListResp adResp) {
                // A failed request shows the retry reminder and plays nothing.
                if (!isSuccess) {
                    String logMsg = "获取广告失败";
                    Logger.errorTagged("VodPlayerActivity", logMsg);
                    showRemindFragment(4);
                    return;
                }

                // With no ads, the movie starts at once from the detail's first URL.
                if (adResp == null || adResp.list == null || adResp.list.size() <= 0) {
                    Logger.debugTagged("VodPlayerActivity", "没有广告");
                    if (playWithCheck) {
                        advancePlayback();
                    }

                    if (isPaidType()) {
                        playLookback(eventDetail.getDemandUrlByPosition(0), eventDetail.getPlay_token());
                    }else {
                        playVideo(videoDetail.getDemandUrlByPosition(0), videoDetail.getPlay_token());
                    }
                } else {
                    Logger.info("VodPlayerActivity", "有广告");
                    // A later skip by the time button depends on this flag.
                    isVip = adResp.is_vip == 1;

                    adList = adResp;
                    // The list is sorted by insert time and passed to the controller, which
                    // triggers mid-rolls through onPlayAd.
                    adList.sortAdByInsertTime();
                    mediaController.setAdList(adList.list);

                    Logger.debugTagged("VodPlayerActivity", "mVideoAdList.list.size:  " + adList.list.size());
                    // adIndex is 0 after any switch, so the first sorted entry decides whether a
                    // pre-roll plays. When it does not, the movie starts.
                    if (!TextUtils.isEmpty(adList.list.get(adIndex).insert_time) && adList.list.get(adIndex).insert_time.equals("0")) {
                        if (!playWithCheck) {
                            String adid = adList.list.get(adIndex).adid;

                            refreshTitle();
                            loadAd(STATE.ad_before, adid);
                        }
                    } else if (!playWithCheck) {
                        if (isPaidType()) {
                            playLookback(eventDetail.getDemandUrlByPosition(0), eventDetail.getPlay_token());
                        }else {
                            playVideo(videoDetail.getDemandUrlByPosition(0), videoDetail.getPlay_token());
                        }
                    }

                    // With true, a non-VIP user goes to the order page and a VIP user moves on
                    // through advancePlayback.
                    if (playWithCheck) {
                        if (!isVip) {
                            Intent intent = new Intent(VodPlayerActivity.this, OrderVipActivity
                                    .class);
                            intent.putExtra("vodid", programId);
                            startActivity(intent);
                        } else {
                            advancePlayback();
                        }
                    }
                }
            }
        });
    }

    private void postUserAction(int postionTime) {
        // Event and video reports use different codes with the same fields.
        if (isPaidType()) {
            UserActionPoster.getInstance(this).post("0103", programId, postionTime+"", "http");
        } else {
            UserActionPoster.getInstance(this).post("0104", programId, postionTime+"", "http");
        }
    }

    private void loadComments(String eventId) {
        // Fetches page 1 with up to 500 comments and rebuilds the whole tree on each call.
        ApiClient.getInstance().getComments(eventId, 1, 500, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    GsonBuilder gBuilder = new GsonBuilder();
                    Gson gson = gBuilder.create();
                    List<CommentChild> parentCommentChildList = new ArrayList<>();
                    List<CommentChild> childCommentList = new ArrayList<>();
                    List<CommentChild> grandchildrenCommentList = new ArrayList<>();

                    // Keeps the parsed object. The count text and the tree change only when the
                    // comment list is present.
                    commentList = gson.fromJson(response, CommentListObject.class);
                    if (commentList.getComment_list() != null) {

                        // Counts above 999 show as "999+".
                        if (commentList.getTotal() > 999) {
                            commentCountText.setText("999+评论");
                        } else {
                            commentCountText.setText(commentList.getTotal() + "评论");
                        }

                        // 按引用层级把评论分为一级、二级、三级
                        for (CommentListObject.CommentListItem comment : commentList.getComment_list()) {
                            CommentChild temp = new CommentChild();
                            temp.setCommentInfo(comment);
                            // An empty quote makes a top-level comment. A quote of one segment
                            // makes a reply, two segments a reply to a reply, and more segments
                            // are left out.
                            if (TextUtils.isEmpty(comment.getQuote_comment())) {
                                parentCommentChildList.add(temp);
                                temp.setParent(null);
                            } else {
                                if (comment.getQuote_comment().split("\\|").length == 1) {
                                    childCommentList.add(temp);
                                } else if (comment.getQuote_comment().split("\\|").length == 2) {
                                    grandchildrenCommentList.add(temp);
                                }
                            }
                        }

                        // Replies to replies are attached first, to the reply whose id matches
                        // their first quote segment, so they come along when replies join their
                        // parents. Unmatched ones are not shown.
                        for (CommentChild grandchildrenComment : grandchildrenCommentList) {
                            for (CommentChild childComment : childCommentList) {
                                if (grandchildrenComment.getCommentInfo().getQuote_comment().split("\\|")[0].equals(childComment.getCommentInfo().getComment_id() + "")) {
                                    if (childComment.getChildren() == null) {
                                        childComment.setChildren(new ArrayList<>());
                                    }
                                    childComment.getChildren().add(grandchildrenComment);
                                    grandchildrenComment.setParent(childComment);
                                    break;
                                }
                            }
                        }

                        // Replies join the top-level comment whose id matches their first quote
                        // segment, and only the top-level list reaches the adapter.
                        for (CommentChild childComment : childCommentList) {
                            for (CommentChild parentComment : parentCommentChildList) {
                                if (childComment.getCommentInfo().getQuote_comment().split("\\|")[0].equals(parentComment.getCommentInfo().getComment_id() + "")) {
                                    if (parentComment.getChildren() == null) {
                                        parentComment.setChildren(new ArrayList<>());
                                    }
                                    parentComment.getChildren().add(childComment);
                                    childComment.setParent(parentComment);
                                    break;
                                }
                            }
                        }
                        // The input hint shows the next number. For example, a total of 12 shows
                        // "发表第13条评论".
                        commentAdapter.setItems(parentCommentChildList);
                        ((TextView) findViewById(R.id.input_comment)).setText("发表第" + (commentList.getTotal() + 1) + "条评论");
                        parentCommentChildList.size();
                    }
                }
            }
        });
    }

    private void showRemindFragment(int type) {
        // A purchase reminder is replaced by the login reminder for guests, and by the bind-card
        // reminder when no card number is stored.
        if (type == 3) {
            if (!isLoggedIn()) {
                showRemindFragment(1);
                return;
            } else {
                Logger.debug("ca info:" + AppConfig.caCardNumber);

                if (TextUtils.isEmpty(AppConfig.caCardNumber)) {// 如果没有ca卡id
                    Logger.debug("ca no bind ");
                    showRemindFragment(9);
                    return;
                }
            }
        }
        // Shows the holder over the player. An existing reminder is reused with the new type, and
        // anything else in the holder is replaced.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.remind_fragment_holder);
        errorView.setVisibility(View.VISIBLE);

        RemindFragment remindFragment;

        if (!(fragment instanceof RemindFragment)) {
            remindFragment = RemindFragment.newInstance(type);
        } else {
            remindFragment = (RemindFragment) fragment;
            remindFragment.setType(type);
        }
        remindFragment.setListener(remindListener);
        getSupportFragmentManager().beginTransaction().replace(R.id.remind_fragment_holder, remindFragment).commitAllowingStateLoss();
    }

    private void showToast(String text){
        // Every toast from this helper is centered.
        Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /*播放错误原因，分别是：-1-网络未连接；1-数据异常；其他-后台返回错误*/
    private void showErrorState(int type) {
        // Any error first leaves casting and fullscreen, so the error layout shows in the portrait
        // page.
        exitPushScreen();
        if (mode != 1) {
            mediaController.exitFullscreen();
        }
        // Hides the player area and the comment bar, and shows the error layout with the text and
        // picture for the type.
        errorShown = true;
        errorLayout.setVisibility(View.VISIBLE);
        findViewById(R.id.player_wrap).setVisibility(View.GONE);
        contentView2.setVisibility(View.GONE);
        findViewById(R.id.error_layout_name).setVisibility(View.VISIBLE);
        pageStateLayout.showContent();
        TextView tv = ((TextView) findViewById(R.id.error_msg));
        if (type == 1) {
            tv.setText("数据异常，请稍后重试");
            pageStateLayout.setErrorState(R.drawable.image_service_exception, "数据异常", true).show();
            if(!dataErrorToasted) {
                showToast("数据访问异常");
                dataErrorToasted = true;
            }
        } else if (type == -1) {
            tv.setText("网络未连接，请稍后重试");
            pageStateLayout.setErrorState(R.drawable.image_network_not_connection, "网络未连接", true).show();
            if(!networkErrorToasted) {
                showToast("网络未连接，检查网络设置");
                networkErrorToasted = true;
            }
        } else {
            tv.setText("后台返回错误，请稍后重试");
            pageStateLayout.setErrorState(R.drawable.image_server_return_false, "后台返回错误", true).show();
            if(!serverErrorToasted) {
                serverErrorToasted = true;
                showToast("页面后台返回错误");
            }
        }
        // The refresh button and the page-state refresh both show loading and run a full reload.
        errorLayout.findViewById(R.id.error_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageStateLayout.showLoading();
                reloadPlayback();
            }
        });
        pageStateLayout.setRefreshListener(new PageStateLayout.RefreshListener() {
            @Override
            public void onRefresh() {
                pageStateLayout.showLoading();
                reloadPlayback();
            }
        });
    }

    private void resumePlayOrAd() {
        // Restarts the current ad, or rebuilds the movie stream. The free state resumes nothing.
        if (playState == STATE.ad_after || playState == STATE.ad_middle || playState == STATE.ad_before) {
            loadAd(playState, adProgramId);
        } else if (playState == STATE.movie) {
            playCurrentVideo();
        }
    }

    private void playCurrentVideo() {
        // A token refresh refetches the detail and plays from it. Otherwise the stored token and
        // first URL are used.
        if (needRefreshToken) {
            Logger.debugTagged("VodPlayerActivity", "刷新playToken再播放");
            if (isPaidType()) {
                requestEventInfoPlayOnly();
            }else {
               requestVideoInfoPlayOnly();
            }
        } else {
            Logger.debugTagged("VodPlayerActivity", "不刷新playToken直接播放");
            if (isPaidType()) {
                playLookback(eventDetail.getDemandUrlByPosition(0), eventDetail.getPlay_token());
            }else {
                playVideo(videoDetail.getDemandUrlByPosition(0), videoDetail.getPlay_token());
            }
        }
    }

    private void reportEnter() {
        Logger.debugTagged("VodPlayerActivity", "~~~~~setEnter~~~~~");

        // The enter id is recorded only when the server answers, which then makes reportExit
        // effective.
        ApiClient.getInstance().setEnter(programId, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String response) {
                Logger.info("VodPlayerActivity", "setEnter:" + response);
                enterProgramId = programId;
            }
        });
    }

    private void reportExit() {
        Logger.debugTagged("VodPlayerActivity", "~~~~~setExit~~~~~");
        // Does nothing before an enter has been acknowledged. The exit is reported for the current
        // programId.
        if (TextUtils.isEmpty(enterProgramId)) return;
        ApiClient.getInstance().setExit(programId, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String response) {
                Logger.info("VodPlayerActivity", "setExit:" + response);
                enterProgramId = "";
            }
        });
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        programId = intent.getStringExtra("EXTRA_PROGRAM_ID");
        seriesId = intent.getStringExtra("EXTRA_SERIES_ID");
        playType = intent.getIntExtra("EXTRA_PROGRAM_TYPE", 2);
        offTime = getIntent().getLongExtra("EXTRA_OFF_TIME", 0);
        // endTime keeps the intent offset so onPrepared can prefer it over the server's off_time.
        endTime=offTime;
        adRequestParam = intent.getStringExtra("EXTRA_LABEL_PARAM");
        actionCode = intent.getLongExtra("EXTRA_ACTION_PARAM", -1);
    }

    private void initViews() {
        // contentView3 is the player container, and both its height and fullscreen state change
        // through this reference.
        contentView3 = findViewById(R.id.player_wrap);
        videoSurface = (VideoSurface) findViewById(R.id.vod_player_videoSurface);
        controlView = findViewById(R.id.player_loading_view);
        mediaController = (VodMediaController) findViewById(R.id.vod_player_media_controller);
        // The controller is tied to the surface before the loading view is attached.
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

        // The player height is 16:9 of the short screen side. For example, 1080 gives 607.
        ViewGroup.LayoutParams params = contentView3.getLayoutParams();
        int width = Math.min(ScreenSize.getScreenWidth(), ScreenSize.getScreenHeight());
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
                // Entering the movie phase here is what onPause, resume and the remind buttons
                // check.
                playState = STATE.movie;
                videoSurface.start();
                // The entry report is sent on each prepare, including after rate changes and
                // resumes.
                reportEnter();
                hideLoadingFragment();
                Logger.info("VodPlayerActivity", String.format("offTime:%s;tempSeekTime:%s", offTime, endTime));
                // The intent offset wins while positive. Both are then cleared, so later prepares
                // start at 0 unless someone sets offTime again. For example, an offset of 120
                // seeks to 120000 ms.
                long position = endTime > 0 ? endTime : offTime;
                if(position>0) {
                    videoSurface.seekTo(position* 1000);
                }
                offTime=0;
                endTime=0;
                // A stream rebuilt after a user pause is paused again and the flag is cleared.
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
                // The exit is reported before any post-roll so the movie's session closes at its
                // real end.
                reportExit();
                //检测视频播放尾广告
                String adid="";
                // The first entry with insert_time "-1" is the post-roll, and its index becomes
                // adIndex for the block.
                if(adList!=null&&adList.list!=null&&adList.list.size()>0){
                    for(int i=0;i<adList.list.size();i++){
                        if(adList.list.get(i).insert_time.equals("-1")){
                            adid=adList.list.get(i).adid;
                            adIndex=i;//记录位次
                            break;
                        }
                    }
                }
                // With no post-roll ad, what follows the movie starts at once. Otherwise it waits
                // for the ad path.
                if(TextUtils.isEmpty(adid)){
                    onPlaybackEnded();
                }else {
                    refreshTitle();
                    loadAd(STATE.ad_after,adid);
                }
            }
        });

        videoSurface.setOnErrorListener(new MediaPlayerHandle.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayerHandle mp, int what, int extra) {
                Logger.error("VodPlayerActivity", "onError what:" + what + " extra:" + extra);
                reportExit();
                postUserAction(9);
                // 404 shows a toast and the retry reminder.
                if (extra == 404) {
                    Logger.error("VodPlayerActivity", "error:404--资源已被删除");
                    Toast.makeText(VodPlayerActivity.this, "资源已被删除", Toast.LENGTH_SHORT).show();
                    pausePlayback();
                    return true;
                } else if (extra == 401) {
                    Logger.error("VodPlayerActivity", "error:401--鉴权失败");
                    // 401 rewinds and shows the purchase reminder. For unpurchased videos offTime
                    // becomes the free trial time as well.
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
                        // Extra 0 with network type 0 shows the network reminder. Otherwise it
                        // falls through to the generic reminder.
                        showRemindFragment(4);
                        return true;
                    }
                } else if (what == 5225 && extra == 2105) {
                    // This pair is only logged, with no reminder shown.
                    Logger.error("连不上服务器");
                    return true;
                }
                // Every other error shows the retry reminder. The listener always returns true.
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

        // The scroll-to-top button shows once the first visible row is past index 3.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem > 3)
                    emptyView.setVisibility(View.VISIBLE);
                else
                    emptyView.setVisibility(View.INVISIBLE);
            }
        });

        mediaController.setMediaControllerEventListener(new VodMediaController.MediaControllerEventListener() {
            @Override
            public void onPlay() {
                // Playing clears the pause flag, so a later rebuild does not pause again.
                adPlaying2=false;
                postUserAction(28, null, 0);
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
            public void onPause(boolean isPause) {
                // Only the pause transition is handled here. Resuming goes through onPlay,
                // which clears adPlaying2.
                if(!isPause)
                    return;
                // Marks the pause so onPrepared can keep it if the stream is rebuilt, and forwards
                // it to the cast target.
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
            public void onPlayNext(boolean isAuto) {
                adPlaying2=false;
                // Manual and automatic next both use the series order and wrap after the last
                // episode.
                playNextEpisode();
            }

            @Override
            public void onPushClick() {
                showCastDevices();
            }

            @Override
            public void onBuyClick() {
                Logger.info("ca info:"+AppConfig.caCardNumber);
                if (TextUtils.isEmpty(AppConfig.caCardNumber)){
                    showToast("请先绑定智能卡再订购");
                }else {
                    openPackageFeeList();
                }
            }

            @Override
            public void onPauseStateChanged(boolean isPlaying) {
                Logger.info("VodPlayerActivity","显示暂停广告:"+isPlaying);
                // The flag decides whether the pause picture ad shows.
                if(isPlaying){
                    adPausePictureView.setVisibility(View.VISIBLE);
                }else {
                    adPausePictureView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFullscreenChanged(boolean isFullScreen, int requestedOrientation) {
                // Fullscreen takes the requested orientation into mode, stretches the container
                // and resizes both players.
                if (isFullScreen) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    setRequestedOrientation(requestedOrientation);
                    ViewGroup.LayoutParams params = contentView3.getLayoutParams();
                    params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    contentView3.setLayoutParams(params);
                    mode = requestedOrientation;
                    updateVideoLayout();
                    adMediaController.setFullScreen();
                    // The seek hint is queued only while the preference still allows it.
                    boolean showFull = PrefsManager.getPrefs(VodPlayerActivity.this, AppConfig.prefsName).getBoolean("show_full_screen", true);
                    if (showFull) {
                        handler2.sendEmptyMessageDelayed(2, 1500);
                    }
                    // Open popups are anchored to the portrait layout, so they are all dismissed.
                    if (popupWindows != null && popupWindows.size() > 0) {
                        for (PopupWindow popupWindow : popupWindows) {
                            if (popupWindow != null) {
                                popupWindow.dismiss();
                            }
                        }
                    }
                } else {
                    // Leaving fullscreen cancels a queued hint and dismisses a hint dialog if one
                    // is showing.
                    if (hintPending)
                        handler2.removeMessages(2);
                    DialogFragment dialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag("9");
                    if (dialog != null) {
                        dialog.dismiss();
                        hintPending = false;
                    }
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    // The portrait height is 16:9 of the short side, and the value set on this
                    // line is the one applied.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    ViewGroup.LayoutParams params = contentView3.getLayoutParams();
                    int width = Math.min(ScreenSize.getScreenWidth(), ScreenSize.getScreenHeight());
                    params.height = getResources().getDimensionPixelSize(R.dimen.frag_sub_program_list_video_height);
                    params.height = (int) (width * 0.5625d);
                    contentView3.setLayoutParams(params);
                    mode = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    updateVideoLayout();
                    adMediaController.exitFullScreen();
                    if (adPausePictureView.getVisibility() == View.VISIBLE) {
                        adPausePictureView.setVisibility(View.GONE);
                    }
                    // Every visible dialog fragment is dismissed, since they are sized for
                    // landscape.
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
            public void onSeek(boolean forward) {
                // Forward and back seeks report different actions. While casting, the new second
                // is sent.
                postUserAction(forward ? 15 : 16, null, forward ? 3 : 4);
                if (isCasting)
                    CastController.getInstance(VodPlayerActivity.this).sendTimeAndVolume(10106,videoSurface.getCurrentPosition()/1000, 0);

            }

            @Override
            public void onPlayAd(final String adid) {
                // Saves the movie second so that the movie resumes there through onPrepared after
                // the mid-roll block.
                offTime = videoSurface.getCurrentPosition() / 1000;

                Logger.info("VodPlayerActivity", "onPlayAd offTime:" + offTime);
                videoSurface.stop();
                // The clicked ad's position in the list becomes adIndex, so the block and its
                // countdown start from it.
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
            public void onVolumeSlide(int volume) {
                Logger.info("VodPlayerActivity", "onVolumeChange:" + volume);
                if (isCasting)
                    CastController.getInstance(VodPlayerActivity.this).sendTimeAndVolume(10109, -1, volume);
            }

            @Override
            public void onTryWatchEnd() {
                Logger.info("VodPlayerActivity", "onTryWatchEnd");
                // The free trial ends with the stream stopped and the purchase reminder shown, and
                // the trial time is kept as the resume point.
                tryWatchNotice.setVisibility(View.GONE);
                if (videoSurface != null) {
                    videoSurface.stop();
                }
                showRemindFragment(3);
                if(videoDetail!=null){
                    offTime=videoDetail.getFree_trial_time();
                }
            }

        });

        ImageView mTimeDisplay = (ImageView) findViewById(R.id.vod_player_img_frame);
        TextView mCurrentTime = (TextView) findViewById(R.id.vod_player_tv_mark_info);
        // The panel gets "1" for events and "0" for videos, and the controller feeds it seek
        // positions.
        infoPanel = new VodInfoPanel(mTimeDisplay, mCurrentTime, null, isPaidType()?"1":"0");
        mediaController.setSeekControlListener(infoPanel);


        adMediaController.setOnAdEventCallback(new AdMediaController.AdEventCallback() {
            @Override
            public void onStop() {
                // Stopping an ad cancels the countdown tick and the link rotation.
                handler.removeMessages(0);
                handler.removeMessages(2);

            }

            @Override
            public void onNextAd() {
                advancePlayback();
            }

            @Override
            public void onMuteChanged(boolean changeToSilent) {
                if(changeToSilent){
                    mediaController.setSilentMode();
                }else {
                    mediaController.restoreVolume();
                }

            }

            @Override
            public void onPause() {
            }

            @Override
            public void onBack() {
                onBackPressed();
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onFullScreen() {
                // Portrait enters fullscreen, and any other mode leaves it.
                if(mode==ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                    mediaController.enterFullscreen();
                else
                    mediaController.exitFullscreen();
            }

            @Override
            public void onStart() {
                // A saved ad position is restored before the countdown starts again. It is cleared
                // so the next ad starts at 0.
                if(lastPosition!=0)
                    adMediaController.getPlayer().seekTo(lastPosition*1000);
                lastPosition=0;//清零
                handler.sendEmptyMessageDelayed(0, 1000);
            }
        });

    }

    private void updateVideoLayout() {
        int screenWidth = ScreenSize.getScreenWidth();
        int screenHeight = ScreenSize.getScreenHeight();
        int miniWidth = Math.min(screenWidth, screenHeight);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) videoSurface.getLayoutParams();
        // Outside portrait the width that gives 16:9 at full short-side height is tried first.
        if (mode != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            int height = (int) (miniWidth / 0.5625d);
            int width = Math.max(screenWidth, screenHeight);
            // For example, on 1080x2340, 1080 / 0.5625 = 1920 fits, giving 1920x1080. On 1080x1800
            // it does not fit, giving 1800x1012.
            if (height <= width) {
                params.width = height;
                params.height = miniWidth;
            } else {
                params.width = width;
                params.height = (int) (params.width * 0.5625d);
            }
        } else {
            // Portrait uses the short side as width at 16:9.
            params.width = miniWidth;
            params.height = (int) (params.width * 0.5625d);
        }
        videoSurface.setLayoutParams(params);

        FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) adMediaController.getPlayer().getLayoutParams();
        // The ad player takes the landscape size only in mode 0. Reverse landscape (8) keeps the
        // portrait size.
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
        // Used on almost every branch that chooses between the event and the video data.
        return playType == 4 || playType == 99;
    }

    private void reloadPlayback() {
        // Shows loading, resets the ad player and clears all handler messages before any new
        // request.
        pageStateLayout.showLoading();
        adMediaController.reset();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        // A known series id goes through the series request, which then requests the detail.
        if (!TextUtils.isEmpty(seriesId))
            requestSeriesInfo();
        else if (isPaidType())
            requestEventInfo();
        else
            requestVideoInfo();
        // The ad list is requested alongside the series, event or video info. All three run after
        // the page is put into its loading state.
        loadAdList();
    }

	private void requestSeriesInfo() {
		// Without a network the page switches to the network error and sends no request.
		if(!NetworkUtils.isNetworkAvailable(this)){
			showErrorState(-1);
			return;
		}

		showPlayerLayout();

		ApiClient.getInstance().getSeriesInfo(seriesId,1,1000, new JSONApiHelper.StringResponseListener() {

			@Override
			public void onResponse(String response) {
				if(TextUtils.isEmpty(response)){
					Logger.error(TAG, "getSeriesInfo response is empty");
					showErrorState(VOD_INFO_INVALIDATE);
					return;
				}

				Gson gson = new GsonBuilder().serializeNulls().create();
				seriesInfo = gson.fromJson(response, SeriesInfoListObject.class);
				// Anything other than a parsed ret of 0 shows the server error.
				if (seriesInfo != null && seriesInfo.ret == 0) {
					Logger.debug(TAG, "getSeriesInfo success");
					onSeriesInfoLoaded();
				} else {
					Logger.error(TAG, "getSeriesInfo happen exception");
					showErrorState(0);
				}
			}

		});
	}

	private void onSeriesInfoLoaded() {
		// currentIndex restarts at 0 so a stale index from an earlier series is never used.
		pageStateLayout.showContent();
		currentIndex = 0;

		if (seriesInfo == null) {
			return;
		}

		isFavourite = seriesInfo.getIs_favourite() == 1 ? true : false;

		Logger.debug(TAG, "handleSeriesInfoResult current favorite:" + isFavourite);

		List<SeriesInfoListObject.SeriesInfoListItem> seriesItems = seriesInfo.getVideo_list();

		// long series indices: keep the list in descending order
		if(seriesItems != null && seriesItems.size() > 0&&seriesItems.get(0).getSeries_idx().length()>=8){
			if(seriesItems.size()>1){
				// Long labels are kept in descending order: when the first two are ascending, for
				// example 10000001 then 10000002, the whole list is reversed.
				if(Long.parseLong(seriesItems.get(0).getSeries_idx()) < Long.parseLong(seriesItems.get(1).getSeries_idx())){
					Collections.reverse(seriesItems);
				}
			}
		}
		// drop adjacent duplicate play-show events
		if (seriesItems != null && seriesItems.size() >= 2) {
			for (int i = 1; i < seriesItems.size(); i++) {
				String idx = seriesItems.get(i).getPlayShowEvent_idx();
				String previous = seriesItems.get(i - 1).getPlayShowEvent_idx();
				// Only neighbours are compared, so A A B A becomes A B A. The i-- rechecks the
				// item that moved into place.
				if (idx.equals(previous)) {
					seriesItems.remove(i);
					i--;
				}
			}

			for (SeriesInfoListObject.SeriesInfoListItem item : seriesItems) {
				// The last item whose label matches the last viewed label wins.
				if (item.getSeries_idx().equals(seriesInfo.getLast_viewed_idx())) {
					currentIndex = seriesItems.indexOf(item);
				}
			}
		}

		// The tags tell the controller whether next and episode buttons apply: "1" for more than
		// one episode, "0" otherwise.
		if (seriesInfo != null && seriesInfo.getSeries_num() > 1) {
			mediaController.getNextIcon().setTag("1");
			mediaController.getEpisodeButton().setTag("1");
		} else {
			mediaController.getNextIcon().setTag("0");
			mediaController.getEpisodeButton().setTag("0");
		}
		if (seriesItems != null && seriesItems.size() > 0) {
			// An index beyond the list, possible after duplicates are removed, falls back to the
			// first episode.
			if(currentIndex>seriesItems.size()-1){
				currentIndex = 0;
			}
			// The chosen episode replaces the intent's program id, so series playback follows the
			// last viewed episode.
			programId = seriesItems.get(currentIndex).getVideo_id();
			// The entry action is reported once the real program id is known.
			if(actionCode != -1){
				postUserAction(1, actionCode+"", 0);
			}
		}else{
			Toast.makeText(VodPlayerActivity.this,"电影剧集未发现该电影", Toast.LENGTH_SHORT).show();
			showErrorState(VOD_INFO_INVALIDATE);
			return;
		}

		if (playType == VodPlayerActivity.EVENT_TYPE || playType == VodPlayerActivity.LOOKBACK_TYPE) {
			requestEventInfo();
		} else {
			requestVideoInfo();
		}
	}

	private void requestVideoInfo() {
		ApiClient.getInstance().getVideoInfo(programId, new JSONApiHelper.StringResponseListener() {

			@Override
			public void onResponse(String response) {
				// An empty body shows the data error and leaves the old detail in place.
				if (TextUtils.isEmpty(response)) {
					showErrorState(VOD_INFO_INVALIDATE);
					return;
				}

				pageStateLayout.showContent();
				Gson gson = new GsonBuilder().create();
				videoDetail = gson.fromJson(response, VideoDetail.class);
				if (videoDetail != null && videoDetail.ret == 0) {
					Logger.debug(TAG, "getVideoInfo success");
					isFavourite = videoDetail.getIs_favourite() == 1 ? true : false;
					Logger.debug(TAG,
							"getVideoInfo current favorite:"
									+ String.valueOf(isFavourite));

					// The server's off time becomes the seek point, and is sent to the cast target
					// while casting.
					offTime = videoDetail.getOff_time();
					if (isCasting) {
						Logger.debug(TAG, "投屏状态下需要向机顶盒发送数据");
						reportOffTime(offTime);
					}
					// Rates are set before the URL is built, so playRate is final when playVideo
					// reads it.
					setRates(videoDetail.getRate_list(), null);
					if(videoDetail.getMark_info()!=null){
						// The result is parsed as {"mark_list"…} with the rest of mark_info, so
						// that rest must continue as a JSON member after the key.
						String allMark="\"mark_list\""+videoDetail.getMark_info().substring(9);
						String json="{"+allMark+"}";
						Gson gson1 = new Gson();
						markInfo = gson1.fromJson(json, MarkInfo.class);
					}
					// Content is built before the purchase and account checks, so the page fills
					// even when playback is blocked.
					setupContent();

					// A negative account state shows the login reminder and plays nothing.
					if(AppConfig.accountState<0){
						showRemindFragment(1);
						return;
					}
					errorView.setVisibility(View.GONE);
					// Without a token or a purchase, the video plays as a trial when the try_watch
					// preference, default 1, allows it. Otherwise the purchase reminder shows.
					if (TextUtils.isEmpty(videoDetail.getPlay_token()) || videoDetail.getIs_purchased() == 0) {
						// not buy
						Logger.debug(TAG, "未购买");
						boolean isTryWatch = PrefsManager.getInstance(VodPlayerActivity.this,
								AppConfig.prefsName).getInt("try_watch", 1) == 1;
						if (!isTryWatch){
							// try-watch disabled: purchase required
							showRemindFragment(3);
							return;
						}
						// Trials always start at 0, whatever the server offset.
						offTime = 0;
						tryWatchNotice.setVisibility(View.VISIBLE);

						// Minutes shown in the notice. For example, 300 s gives 5.
						int freeTime = videoDetail.getFree_trial_time()/60;
						Logger.debug(TAG,"试看时长：" + freeTime);

						tryWatchNotice.setText(String.format(getResources().getString(
								com.melsadex.join.homed.mobile.R.string.trywatch_time_notice), freeTime));
						mediaController.setTryWatch(true,videoDetail.getFree_trial_time());
						mediaController.setBuyIconVisibility(View.VISIBLE);
					} else {
						tryWatchNotice.setVisibility(View.GONE);
						// already buy
						mediaController.setBuyIconVisibility(View.GONE);
						boolean isAdOpen = PrefsManager.getInstance(VodPlayerActivity.this,
								AppConfig.prefsName).getInt("video_ad", 1) == 1;
						// The ad path returns before playVideo; playOrResumeAd(false) takes
						// over starting playback.
						if (isAdOpen && videoDetail.getAd_needed() == 1) {
							Logger.info(TAG, "getVideoInfo start to getAdList");
							playOrResumeAd(false);
							return;
						}
					}
					// Trials and videos without ads reach this line. Trials never take the ad
					// path.
					String playUrl = videoDetail.getDemandUrlByPosition(0);
					playVideo(playUrl, videoDetail.getPlay_token());
				} else {
					if (videoDetail != null
							&& (videoDetail.ret == 7102 || videoDetail.ret == 7022)) {
						Logger.warn(TAG, "getVideoInfo error");
					} else {
						Logger.error(TAG, "getVideoInfo failed ");
					}
					showErrorState(0);
				}
			}

		});
	}

	private void requestVideoInfoPlayOnly() {
		// Refreshes only the detail and plays it. The page, rates, favorite and offset are left
		// alone.
		ApiClient.getInstance().getVideoInfo(programId, new JSONApiHelper.StringResponseListener() {

			@Override
			public void onResponse(String response) {
				if (TextUtils.isEmpty(response)) {
					showErrorState(VOD_INFO_INVALIDATE);
					return;
				}

				Gson gson = new GsonBuilder().create();
				videoDetail = gson.fromJson(response, VideoDetail.class);
				if (videoDetail != null && videoDetail.ret == 0) {
					Logger.debug(TAG, "getVideoInfo success");

					if(AppConfig.accountState<0){
						showRemindFragment(1);
						return;
					}
					errorView.setVisibility(View.GONE);
					if (TextUtils.isEmpty(videoDetail.getPlay_token()) || videoDetail.getIs_purchased() == 0) {
						// not buy
						Logger.debug(TAG, "未购买");
						boolean isTryWatch = PrefsManager.getInstance(VodPlayerActivity.this,
							AppConfig.prefsName).getInt("try_watch", 1) == 1;
						if (!isTryWatch){
							// try-watch disabled: purchase required
							showRemindFragment(3);
							return;
						}
						offTime = 0;
						tryWatchNotice.setVisibility(View.VISIBLE);

						int freeTime = videoDetail.getFree_trial_time()/60;
						tryWatchNotice.setText(String.format(getResources().getString(
								com.melsadex.join.homed.mobile.R.string.trywatch_time_notice), freeTime));
						mediaController.setTryWatch(true,videoDetail.getFree_trial_time());
					}
					String playUrl = videoDetail.getDemandUrlByPosition(0);
					playVideo(playUrl, videoDetail.getPlay_token());
				} else {
					if (videoDetail != null
							&& (videoDetail.ret == 7102 || videoDetail.ret == 7022)) {
						Logger.warn(TAG, "getVideoInfo error");
					} else {
						Logger.error(TAG, "getVideoInfo failed ");
					}
					showErrorState(0);
				}
			}

		});
	}

	private void requestEventInfo() {
		// Event counterpart of requestVideoInfo. Unpurchased events have no trial.
		ApiClient.getInstance().getEventInfo(programId, new JSONApiHelper.StringResponseListener() {
			@Override
			public void onResponse(String response) {
				if(TextUtils.isEmpty(response)) {
					showErrorState(VOD_INFO_INVALIDATE);
					return;
				}

				pageStateLayout.showContent();
				Gson gson = new GsonBuilder().create();
				eventDetail = gson.fromJson(response, EventDetail.class);
				if (eventDetail != null && eventDetail.ret == 0) {
					Logger.debug(TAG, "getEventInfo success");

					// As for videos, rates are fixed before playLookback builds the URL.
					setRates(eventDetail.getRate_list(), null);

					if(eventDetail.getMark_info()!=null){
						String allMark="\"mark_list\""+eventDetail.getMark_info().substring(9);
						String json="{"+allMark+"}";
						Gson gson1 = new Gson();
						markInfo = gson1.fromJson(json, MarkInfo.class);
					}

					isFavourite = eventDetail.getIs_favourite() == 1 ? true : false;
					Logger.debug(TAG,
						"getEventInfo current favorite:"
							+ String.valueOf(isFavourite));
					offTime = eventDetail.getOff_time();
					if (isCasting) {
						Logger.debug(TAG, "投屏状态下需要向机顶盒发送数据");
						reportOffTime(offTime);
					}
					// Content is built before the checks, so the page fills even when the event
					// cannot play.
					setupContent();
					errorView.setVisibility(View.GONE);

					// An unpurchased event shows the login reminder for a negative account state,
					// otherwise the purchase reminder.
					if (TextUtils.isEmpty(eventDetail.getPlay_token()) || eventDetail.getIs_purchased() == 0) {
						if(AppConfig.accountState<0){
							showRemindFragment(1);
						}else {
							showRemindFragment(3);
						}
					}else {
						// Ads apply when the video_ad preference (default 1) is on and the event
						// needs them.
						boolean isAdOpen = PrefsManager.getInstance(VodPlayerActivity.this,AppConfig.prefsName).getInt("video_ad",
							1) == 1;
						if(isAdOpen && eventDetail.getAd_needed() == 1) {
							Logger.info(TAG, "getEventInfo start to getAdList");
							playOrResumeAd(false);
						}else {
							String playUrl = eventDetail.getDemandUrlByPosition(0);
							playLookback(playUrl, eventDetail.getPlay_token());
						}
					}
				} else {
					if (eventDetail != null
						&& (eventDetail.ret == 7102 || eventDetail.ret == 7022)) {
						Logger.warn(TAG, "getEventInfo error");
					} else {
							Logger.error( TAG, "getEventInfo failed");
					}
					showErrorState(0);
				}

			}

		});
	}

	private void requestEventInfoPlayOnly() {
		// Refetches the event detail and plays it, with no content rebuild, rates or ads.
		ApiClient.getInstance().getEventInfo(programId, new JSONApiHelper.StringResponseListener() {
			@Override
			public void onResponse(String response) {
				if(TextUtils.isEmpty(response)) {
					showErrorState(VOD_INFO_INVALIDATE);
					return;
				}

				pageStateLayout.showContent();
				Gson gson = new GsonBuilder().create();
				eventDetail = gson.fromJson(response, EventDetail.class);
				if (eventDetail != null && eventDetail.ret == 0) {
					Logger.debug(TAG, "getEventInfo success");

					if (TextUtils.isEmpty(eventDetail.getPlay_token()) || eventDetail.getIs_purchased() == 0) {
						if(AppConfig.accountState<0){
							showRemindFragment(1);
						}else {
							showRemindFragment(3);
						}
					}else {
						String playUrl = eventDetail.getDemandUrlByPosition(0);
						playLookback(playUrl, eventDetail.getPlay_token());
					}
				} else {
					if (eventDetail != null
						&& (eventDetail.ret == 7102 || eventDetail.ret == 7022)) {
						Logger.warn(TAG, "getEventInfo error");
					} else {
						Logger.error( TAG, "getEventInfo failed");
					}
					showErrorState(0);
				}

			}

		});
	}

	private void loadAdList() {
		// Loads the picture ads for the pause view. It runs with every reload, independent of the
		// video ad list.
		ApiClient.getInstance().getAdList("3022",adRequestParam,AdListResp.class,new ServiceHelper.Callback<AdListResp>() {
			@Override
			public void onResult(boolean success, AdListResp result) {
				// Pictures are set only when the first item has an ad URL.
				if (result != null && result.list != null && result.list.size() > 0
					&& !TextUtils.isEmpty(result.list.get(0).ad_url)) {

					adImageSwitcher.setImageUrls(result.list, 2);
				}
			}
		});
	}

	private void refreshTitle() {
		// The VIP badge shows only for a VIP user with a positive account state.
		if (isVip && AppConfig.accountState > 0) {
			adMediaController.setVipImageVisibility(View.VISIBLE);
		} else {
			adMediaController.setVipImageVisibility(View.GONE);
		}

		if (isPaidType()) {
			// As in the header, long event indices append the show index to the title.
			if (eventDetail.getEvent_idx().length() >= 8) {
				adMediaController.setTitleText(eventDetail.getEvent_name()+"  "+eventDetail.getPlayShowEvent_idx());
			} else {
				adMediaController.setTitleText(eventDetail.getEvent_name());
			}
		} else {
			adMediaController.setTitleText(videoDetail.getVideo_name());
		}
	}

	private void bindAdClickListeners() {
		// Starts every ad at its first detail link.
		urlIndex = 0;
		adMediaController.getDetailButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Without a detail link at the current index a toast shows. Otherwise every link
				// and type of the ad goes to LinkHandler.
				if(adList == null || adList.list == null || adIndex >= adList.list.size()
					||adList.list.get(adIndex).urls == null
					|| urlIndex >= adList.list.get(adIndex).urls.length
					|| TextUtils.isEmpty(adList.list.get(adIndex).urls[urlIndex])){
					Toast.makeText(VodPlayerActivity.this, "暂无广告详情", Toast.LENGTH_LONG).show();
					return;
				}

				int[] link = adList.list.get(adIndex).link_types;
				String[] url =  adList.list.get(adIndex).urls;

				LinkHandler.open(VodPlayerActivity.this,link,url);
			}
		});
		adMediaController.getTimeButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A VIP-only ad moves adIndex to the last entry, so advancePlayback finds no next
				// ad and ends the block.
				if (adList.list.get(adIndex).is_vip == 1) {
					lastPosition = 0;
					adIndex = adList.list.size() - 1;
				} else {
					// Guests go to login first and the ad is left as it is.
					if (!isLoggedIn()) {
						Intent intent = new Intent(VodPlayerActivity.this, LoginActivity.class);
						startActivityForResult(intent, REQUEST_LOGIN);
						return;
					}

					// Saves the ad second before stopping, so a return can resume the ad.
					lastPosition = adMediaController.getPlayer().getCurrentPosition() / 1000L;
					adMediaController.getPlayer().stop();
					Logger.debug(TAG, "adOffTime:  " + lastPosition);
					Logger.log("adSecond ,adOffTime:" + lastPosition);
					// A non-VIP user is sent to the order page, and the return reloads.
					if (!isVip) {
						Intent intent = new Intent(VodPlayerActivity.this,OrderVipActivity.class);
						intent.putExtra("vodid",programId);
						intent.putExtra("series_id",seriesId);
						intent.putExtra("type",isPaidType() ? 3 : 98);
						intent.putExtra("name",isPaidType() ? eventDetail.getEvent_name() : videoDetail.getVideo_name());
						startActivity(intent);
						exitRequested = true;
						return;
					} else {
						// Skips every remaining ad of the current phase. The loop ends only when
						// hasNextAd turns false as adIndex grows.
						while (hasNextAd(playState)) {
							adIndex++;
						}

						// A skipped mid-roll block also clears the controller's list so no further
						// mid-rolls trigger.
						if (playState == STATE.ad_middle) {
							mediaController.clearAdList();
						}
					}
				}

				// Ends the current ad and continues into whatever follows it.
				advancePlayback();
			}
		});

		// Rotation starts only for ads with two or more links. The first delay is url_times[0] in
		// milliseconds.
		if (adList.list.get(adIndex).urls != null && adList.list.get(adIndex).urls.length > 1) {
			handler.sendEmptyMessageDelayed(MSG_SWIPE_ADVERTISING,
				adList.list.get(adIndex).url_times[0]);
		}
	}

	public int getNetworkType(Context context) {
		// -1 for no active network or an unhandled type, 1 for Wi-Fi, 2 or 3 for mobile depending
		// on the extra info.
		int netType = -1;
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo == null) {
			return netType;
		}
		int nType = networkInfo.getType();
		if (nType == ConnectivityManager.TYPE_MOBILE) {
			String extraInfo = networkInfo.getExtraInfo();
			if (extraInfo != null && extraInfo.toLowerCase().equals("cmnet")) {
				netType = 3;
			} else {
				netType = 2;
			}
		} else if (nType == ConnectivityManager.TYPE_WIFI) {
			netType = 1;
		}
		return netType;
	}

	public void showDialogByType(int type) {
		// Dialogs are tagged with their type number, so an existing one of the same class is not
		// shown twice.
		DialogFragment f = (DialogFragment) getSupportFragmentManager().findFragmentByTag("" + type);
		// Clears the back stack before showing a new dialog.
		getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		switch (type) {
			case 8:

				if (!(f instanceof PushHelpFragment)) {
					PushHelpFragment pushHelpFragment = new PushHelpFragment();
					pushHelpFragment.show(fragmentTransaction, "" + type);
				}
				break;
			case 9:
				// The seek hint pauses playback and resumes it when closed.
				if (!(f instanceof SeekHelpFragment)) {
					SeekHelpFragment seekHelpFragment = new SeekHelpFragment();
					seekHelpFragment.setOnCloseListener(new SeekHelpFragment.OnCloseListener() {
						@Override
						public void onClose() {
							mediaController.togglePlayPause(false);
						}
					});
					seekHelpFragment.show(fragmentTransaction, "" + type);
					mediaController.pausePlayback(false);
				}
				break;
			case 7:
				if (!(f instanceof VideoSetFragment)) {
					VideoSetFragment videoSetFragment = new VideoSetFragment();
					videoSetFragment.show(fragmentTransaction, "" + type);
				}
				break;
			case 2:
				if (!(f instanceof TVShowFragment)) {
					TVShowFragment tvShowFragment = TVShowFragment.newInstance(programId, seriesInfo);
					tvShowFragment.setOnEpisodeSelectListener(new TVShowFragment.OnEpisodeSelectListener() {
						@Override
						public void onEpisodeSelect(String title, String url, String image, int index) {
							// The chosen index is read from the current series list, which must
							// still match the one the dialog was built from.
							SeriesInfoListObject.SeriesInfoListItem item = (SeriesInfoListObject.SeriesInfoListItem) seriesInfo.getVideo_list().get(index);
							playEventItem(item);
						}
					});
					tvShowFragment.show(fragmentTransaction, "" + type);
				}
				break;
			case 3:
				if (!(f instanceof RecomendFragment)) {
					RecomendFragment recomendFragment = RecomendFragment.newInstance(programId, seriesInfo);
					recomendFragment.setOnItemSelectListener(new RecomendFragment.OnItemSelectListener() {
						@Override
						public void onRecommendSelect(RecommendData.RecommendInfo info) {
							switchProgram(info.getId(), info.getSeries_id(), info.getType());
							// Picking a recommendation clears restartPending, so the controller
							// does not restart the old program.
							mediaController.restartPending = false;
						}

						@Override
						public void onSeriesItemSelect(SeriesInfoListObject.SeriesInfoListItem item) {
							playEventItem(item);
							mediaController.restartPending = false;
						}
					});
					recomendFragment.show(fragmentTransaction, "" + type);
				}
				break;
			case 6:
				if (!(f instanceof DownloadFragment)) {
					int netType = getNetworkType(VodPlayerActivity.this);
					DownloadFragment downloadFragment;
					// Mirrors the download button: series or several rates open the download
					// dialog, and otherwise a download is added directly.
					if (seriesInfo != null && seriesInfo.getVideo_list() != null && seriesInfo.getSeries_num() > 1) {
						downloadFragment = DownloadFragment.newInstance(isPaidType() ? 3 : 98, seriesInfo, (ArrayList<String>) rateList, playRate);
						downloadFragment.show(fragmentTransaction, "" + type);
					} else {
						if (rateList != null && rateList.size() > 1) {
							downloadFragment = DownloadFragment.newInstance(isPaidType() ? 3 : 98, seriesInfo, (ArrayList<String>) rateList, playRate);
							downloadFragment.show(fragmentTransaction, "" + type);
						} else {
							Toast toast = null;
							switch (DownloadManager.getInstance().addDownload(programId, playRate)) {
								case 0:
									break;
								case 1:
									if (netType == -1) {
										toast = Toast.makeText(VodPlayerActivity.this, Html.fromHtml("当前网络未连接,<Br>等待连接WiFi网络再下载"), Toast.LENGTH_SHORT);
										toast.setGravity(Gravity.CENTER, 0, 0);
									} else if (netType == 2 || netType == 3) {
										toast = Toast.makeText(this, Html.fromHtml("当前正使用数据流量,<Br>请连接WiFi网络再下载"), Toast.LENGTH_SHORT);
										toast.setGravity(Gravity.CENTER, 0, 0);
									} else
										break;
									toast.show();
									break;
								case 2:
									toast = Toast.makeText(this, "请不要重复下载", Toast.LENGTH_SHORT);
									toast.show();
									break;
								case 100:
									toast = Toast.makeText(this, "成功添加至下载列表", Toast.LENGTH_SHORT);
									toast.show();
									break;
								default:
									break;
							}
						}
					}
				}
				break;
			case 4:
				// The share dialog carries the same fields as showShareDialog.
				if (!(f instanceof PortalShareFullScreenDialog)) {
					PortalShareFullScreenDialog.newInstance(isPaidType() ? eventDetail.getDesc() : videoDetail.getDesc(), isPaidType() ? eventDetail.getPoster_list().getPostUrl() : videoDetail.getPoster_list().getPostUrl(),
							programId, isPaidType() ? eventDetail.getEvent_name() : videoDetail.getVideo_name(), isPaidType() ? eventDetail.getPoster_list().getPostUrlBySize("640x338") : videoDetail.getPoster_list().getPostUrlBySize("640x338"),
							isPaidType() ? 4 : 2).show(getSupportFragmentManager(), "PortalShareFragment");
					adVisible = true;
				}
				break;
		}

	}

	List<RecommendData.RecommendInfo> pickRecommendations() {
		// Three or fewer items give an empty batch, so the list empties rather than repeating
		// items.
		if (recommendList == null || recommendList.size() <= 3)
			return new ArrayList<RecommendData.RecommendInfo>();

		List<RecommendData.RecommendInfo> l = new ArrayList<>();
		// Takes three items, wrapping the cursor. With 5 items, successive batches are [0,1,2],
		// [3,4,0] and [1,2,3].
		while (true) {
			if (recommendIndex >= recommendList.size() && recommendList.size() > 3)
				recommendIndex = 0;
			if (l.size() == 3)
				break;
			if (l.size() == recommendList.size())
				break;
			l.add(recommendList.get(recommendIndex++));
		}
		return l;
	}

	public void setupPlayback() {
		// Updates the corner image before the stream starts.
		updateFooterVisibility();

		if (videoSurface.getVisibility() != View.VISIBLE) {
			videoSurface.setVisibility(View.VISIBLE);
		}

		// Display mode 0 and the source type from playStyle are set before the URI, which reads
		// the last built playUrl.
		videoSurface.setDisplayMode(0);
		videoSurface.setVideoURI(Uri.parse(playUrl), playStyle == 1 ? 4 : 3);
		if (isPaidType()) {

			// Marks are shown only when markInfo is set. For events the marks span end minus start time and
			// are offset by the start time, while plain videos use their duration from 0.
			if (markInfo != null && markInfo.getMark_list() != null && markInfo.getMark_list().size() > 0) {
				mediaController.setMarkInfo(markInfo, eventDetail.getEnd_time() - eventDetail.getStart_time(), eventDetail.getStart_time());
				mediaController.setStartTime(eventDetail.getStart_time());
				infoPanel.showMarkInfo(markInfo);
			}

			infoPanel.showEventDetail(eventDetail);

			// Play action parameters describe the event with its channel and start time.
			PlayAction.mediaType = 3;
			PlayAction.eventId = programId;
			if (eventDetail != null) {
				PlayAction.mediaId = eventDetail.chnl_id;
				PlayAction.startTime = eventDetail.getStart_time() + "";
			}
		} else {

			if (markInfo != null && markInfo.getMark_list() != null && markInfo.getMark_list().size() > 0) {
				mediaController.setMarkInfo(markInfo, videoDetail.getDuration(), 0L);
				infoPanel.showMarkInfo(markInfo);
			}

			infoPanel.showVideoDetail(videoDetail);

			// Videos are described by their own id.
			PlayAction.mediaType = 4;
			PlayAction.mediaId = programId;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.debug(new Object[]{"VodPlayerActivity", "onActivityResult"});
		// These request codes are passed to the share SDK's result handler.
		if (requestCode == 10103 || requestCode == 10104) {
			com.tencent.tauth.Tencent.onActivityResultData(requestCode, resultCode, data, new QqShareUiListener());
		}
		// Result 1 while logged in refetches the detail. Otherwise the ad or movie is resumed.
		if (resultCode == 1) {
			if (isLoggedIn()) {
				if (isPaidType()) {
					ApiClient.getInstance().getEventDetail(programId, new cn.melsadex.android.net.cache.JSONApiHelper.StringResponseListener() {
						@Override
						public void onResponse(String json) {
							if (TextUtils.isEmpty(json))
								return;
							Gson gson = new Gson();
							eventDetail = gson.fromJson(json, EventDetail.class);
							// The ad check repeats the preference and the detail flag with the
							// fresh detail.
							boolean playAd = PrefsManager.getInstance(VodPlayerActivity.this, AppConfig.prefsName).getInt("video_ad", 1) == 1 && eventDetail.getAd_needed() == 1;
							// Without ads the controller's mid-roll list is cleared. With ads an
							// ad phase reloads its ad, and only the movie phase falls through to
							// replay.
							if (!playAd) {
								mediaController.clearAdList();
							} else {
								if (playState == STATE.ad_after || playState == STATE.ad_middle || playState == STATE.ad_before) {
									loadAd(playState, adProgramId);
									return;
								} else if (playState != STATE.movie)
									return;
							}
							playLookback(eventDetail.getDemandUrlByPosition(0), eventDetail.getPlay_token());
						}
					});
				} else {
					ApiClient.getInstance().getVideoDetail(programId, new cn.melsadex.android.net.cache.JSONApiHelper.StringResponseListener() {
						@Override
						public void onResponse(String json) {
							if (TextUtils.isEmpty(json))
								return;
							Gson gson = new Gson();
							videoDetail = gson.fromJson(json, VideoDetail.class);

							boolean playAd = PrefsManager.getInstance(VodPlayerActivity.this, AppConfig.prefsName).getInt("video_ad", 1) == 1 && videoDetail.getAd_needed() == 1;
							if (!playAd) {
								mediaController.clearAdList();
							} else {
								if (playState == STATE.ad_after || playState == STATE.ad_middle || playState == STATE.ad_before) {
									loadAd(playState, adProgramId);
									return;
								} else if (playState != STATE.movie)
									return;
							}
							playVideo(videoDetail.getDemandUrlByPosition(0), videoDetail.getPlay_token());

						}
					});
				}
			} else {
				// A guest resumes the current ad or movie.
				resumePlayOrAd();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// A locked controller, or one that handles back itself, consumes the key.
		if (mediaController.isLocked() || mediaController.handleBackPressed()) {
			return;
		}

		// A "home" extra of false starts the main page in a new task before this page closes.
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
		// The activity is registered in the stack, which is then cleaned up.
		ActivityStackManager.init();
		ActivityStackManager.addActivity(this);
		ActivityStackManager.cleanUp();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.vod_activity_vod_player);
		readIntentExtras();
		// The page always starts in portrait.
		mode = 1;

		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		commentDialog = new CommentDialog(screenListener);
		playStyle = PrefsManager.getInstance(this, AppConfig.prefsName).getInt("playstyles", 0);
		// Clears the last used rate, so the first program in each new page picks its default rate.
		PrefsManager.getInstance(this, AppConfig.prefsName).putString("VOD_LAST_PLAY_RATE", "").commit();

		// Views first, then player and controller listeners, then loading and the first reload.
		// The listeners need the views.
		initViews();
		setPlayerListeners();
		setControllerListeners();

		showLoadingFragment();
		reloadPlayback();
	}

	@Override
	protected void onDestroy() {
		// Clears all countdown and link messages before the players are released.
		handler.removeCallbacksAndMessages(null);
		if (videoSurface != null) {
			videoSurface.release();
		}
		ActivityStackManager.removeActivity(this);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While casting, the volume keys only step the TV volume and are consumed.
		if (isCasting) {
			switch (keyCode) {
				case KeyEvent.KEYCODE_VOLUME_DOWN:
					CastController.getInstance(this).sendTimeAndVolume(10109L, -1L, -1);
					return true;
				case KeyEvent.KEYCODE_VOLUME_UP:
					CastController.getInstance(this).sendTimeAndVolume(10109L, -1L, 1);
					return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		// Stops the orientation listener while the page is away.
		sensorManager.unregisterListener(commentDialog);
		Logger.info("VodPlayerActivity", "onPause");
		long breakPoint;

		// In the movie phase, or with no current ad, the breakpoint is the movie second. offTime
		// keeps an earlier value when one is set.
		if (playState == STATE.movie || adList == null || adList.list == null || adList.list.size() <= adIndex) {
			breakPoint = videoSurface.getCurrentPosition() / 1000L;// milliseconds to seconds
			Logger.debug(new Object[]{"VodPlayerActivity", "onPause offTime:" + offTime + " breakPoint:" + breakPoint});
			if (offTime == 0L)
				offTime = breakPoint;
		} else {
			// In an ad phase the breakpoint is the current ad's insert time, and lastPosition
			// keeps the ad second unless one is already saved.
			breakPoint = Integer.parseInt(adList.list.get(adIndex).insert_time);
			if (adMediaController.getPlayer() != null && lastPosition == 0L)
				lastPosition = adMediaController.getPlayer().getCurrentPosition() / 1000L;
		}

		// Reports "1" when the breakpoint reaches 90% of the duration. For example, 2700 of 3000 s
		// counts.
		postUserAction(19, breakPoint >= videoSurface.getDuration() / 1000L * 0.9 ? "1" : "0", 7);

		// A logged-in user syncs the breakpoint, which also reports the exit. A guest reports the
		// exit directly.
		if (isLoggedIn()) {
			syncPlayRecord(breakPoint);
		} else {
			reportExit();
		}

		// Both players are released here, so onResume must rebuild playback.
		if (adMediaController.getPlayer() != null) {
			adMediaController.getPlayer().release();
		}

		if (videoSurface != null) videoSurface.release();

		// Resumes the downloads that buildCollectionData paused.
		saveRelatedItems();
		PlayAction.reset();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(pushReceiver);

		// A cast is stopped and casting mode left whenever the page pauses.
		if (isCasting)
			CastController.getInstance(this).sendTimeAndVolume(10110L, -1L, 0);

		exitPushScreen();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Orientation events resume at UI rate.
		sensorManager.registerListener(commentDialog, accelerometer, SensorManager.SENSOR_DELAY_UI);

		Logger.info("VodPlayerActivity", "onResume");

		// The download popup is refreshed if one was ever created.
		if (mediaHelper != null) {
			mediaHelper.refresh();
		}
		PlayAction.inPlayer = true;

		// Downloads are paused again while the player is in front.
		buildCollectionData();

		// The entry action is reported on every resume with a program id.
		if (actionCode != -1L && !TextUtils.isEmpty(programId)) {
			postUserAction(1, "" + actionCode, 0);
		}

		LocalBroadcastManager.getInstance(this).registerReceiver(pushReceiver, new IntentFilter("com.melsadex.mobile.action.pushscreen"));
		// Returning from an order or bind page reloads everything. Any other resume restarts the
		// ad or the movie.
		if (exitRequested) {
			Logger.debug(new Object[]{"VodPlayerActivity", "从订购页面回来"});
			reloadPlayback();
			exitRequested = false;
		} else
			resumePlayOrAd();
	}

    /**
     * Phases of one program's playback: free before anything starts, ad_before, ad_middle and
     * ad_after while ads play, and movie once the stream is prepared.
     */
    private enum STATE {
        movie,
        ad_before,
        ad_middle,
        ad_after,
        free
    }
}
