/*
 * Shows one VR program (a video, or an event when programType is 4 or 99) with a scrollable
 * details list below the player, and plays pre-roll, mid-roll and post-roll ads around the main
 * stream. onCreate wires views, player and listeners, then loadData fetches series, video or event
 * detail. The detail callbacks rebuild the list through a MergeAdapter and either start the ad
 * chain (playWithAd, playAd, playNextAd) or build the stream URL and go through
 * checkNetworkAndPlay to startPlay. The fields programId, playState, adList, adIndex, adOffTime
 * and offTime carry position and ad progress across these async callbacks, onPause and onResume,
 * and switchProgram and playNewEventItem reset them together.
 */
package com.melsadex.join.homed.mobile.vrplayer;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.widget.BaseListAdapter;
import cn.melsadex.android.widget.MergeAdapter;

import com.lanrivel.vrlib.player.EvoVrVideoView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.action.PlayActionState;
import com.melsadex.join.homed.action.UserActionPoster;
import com.melsadex.join.homed.download.DownloadManager;
import com.melsadex.join.homed.download.DownloadTaskQueue;
import com.melsadex.join.homed.entity.AdListResp;
import com.melsadex.join.homed.entity.BaiKeStarListResponse;
import com.melsadex.join.homed.entity.BaseResponse;
import com.melsadex.join.homed.entity.CommentChild;
import com.melsadex.join.homed.entity.CommentListObject;
import com.melsadex.join.homed.entity.EventDetail;
import com.melsadex.join.homed.entity.LabelListItem;
import com.melsadex.join.homed.entity.MarkInfo;
import com.melsadex.join.homed.entity.PraiseOperationResponse;
import com.melsadex.join.homed.entity.PriceInfoObject;
import com.melsadex.join.homed.entity.RecommendData;
import com.melsadex.join.homed.entity.SeriesInfoListObject;
import com.melsadex.join.homed.entity.VideoDetail;
import com.melsadex.join.homed.data.ApiClient;
import com.melsadex.join.homed.data.ActivityRouter;
import com.melsadex.join.homed.data.PrefsManager;
import com.melsadex.join.homed.mobile.BaseActivity;
import com.melsadex.join.homed.mobile.ActivityStackManager;
import com.melsadex.join.homed.mobile.MyHomeActivity;
import com.melsadex.join.homed.mobile.R;
import cn.melsadex.business.common.annualmeeting.RemindFragment;
import com.melsadex.join.homed.mobile.VodItem;
import com.melsadex.join.homed.mobile.account.LoginActivity;
import com.melsadex.join.homed.mobile.control.CastController;
import com.melsadex.join.homed.mobile.dispatch.ImmersiveMode;
import com.melsadex.join.homed.mobile.dispatch.LinkHandler;
import com.melsadex.join.homed.mobile.dispatch.Logger;
import com.melsadex.join.homed.mobile.dispatch.ScreenSize;
import com.melsadex.join.homed.mobile.media.MediaHelper;
import cn.melsadex.business.common.annualmeeting.PlayLoadingFragment;
import com.melsadex.join.homed.mobile.media.ProgramActivity;
import com.melsadex.join.homed.mobile.media.SubjectInfoActivity;
import com.melsadex.join.homed.mobile.news.CommentPopupWindow;
import com.melsadex.join.homed.mobile.pay.PackageFeeListActivity;
import com.melsadex.join.homed.mobile.pay.OrderVipActivity;
import com.melsadex.join.homed.mobile.shareapi.QqShareUiListener;
import com.melsadex.join.homed.mobile.videoviewfragment.DownloadFragment;
import com.melsadex.join.homed.mobile.videoviewfragment.EpisodePopupWindow;
import com.melsadex.join.homed.mobile.videoviewfragment.PortalShareDialog;
import com.melsadex.join.homed.mobile.videoviewfragment.PortalShareFullScreenDialog;
import com.melsadex.join.homed.mobile.videoviewfragment.PushHelpFragment;
import com.melsadex.join.homed.mobile.videoviewfragment.RecomendFragment;
import com.melsadex.join.homed.mobile.videoviewfragment.SeekHelpFragment;
import com.melsadex.join.homed.mobile.videoviewfragment.TVShowFragment;
import com.melsadex.join.homed.mobile.videoviewfragment.VideoSetFragment;
import com.melsadex.join.homed.mobile.vodplayer.adapter.CommentAdapter;
import com.melsadex.join.homed.mobile.vodplayer.adapter.EpisodeGridAdapter;
import com.melsadex.join.homed.mobile.vodplayer.adapter.EpisodeListAdapter;
import com.melsadex.join.homed.mobile.vodplayer.adapter.EpisodePagerAdapter;
import com.melsadex.join.homed.mobile.vodplayer.adapter.HotRecommendAdapter;
import com.melsadex.join.homed.mobile.vodplayer.adapter.MusicListAdapter;
import com.melsadex.join.homed.mobile.vodplayer.adapter.PosterAdapter;
import com.melsadex.join.homed.mobile.vodplayer.adapter.RecommendAdapter;
import com.melsadex.join.homed.mobile.vodplayer.adapter.StarAdapter;
import com.melsadex.join.homed.mobile.widget.AdImageSwitcher;
import com.melsadex.join.homed.mobile.widget.AdMediaController;
import com.melsadex.join.homed.mobile.widget.DateFormats;
import com.melsadex.join.homed.mobile.widget.ExpandGridView;
import com.melsadex.join.homed.mobile.widget.AdapterItemClickListener;
import com.melsadex.join.homed.mobile.widget.RecyclerItemClickListener;
import com.melsadex.join.homed.mobile.widget.PageStateLayout;
import com.melsadex.join.homed.util.DateFormatter;
import com.melsadex.join.homed.util.NetworkUtils;
import com.melsadex.join.homed.widget.UnderLinePageIndicator;
import com.melsadex.join.homed.widget.orientation.OrientationCallback;
import com.melsadex.join.homed.widget.orientation.CommentDialog;
import com.melsadex.join.mobile.application.MobileApplication;
import com.melsadex.join.protocol.a7.ServiceHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class VRPlayerActivity extends BaseActivity {
	private static final String TAG = "VRPlayerActivity";

	ImageView favoriteButton;
	ImageView shareButton;
	ImageView downloadButton;
	ImageView praiseIcon;
	ImageView messageIcon;
	TextView nameText;
	TextView praiseCountText;
	TextView commentCountText;
	TextView playCountText;
	TextView abstractText;
	EpisodePagerAdapter episodePagerAdapter;
	ViewPager episodePager;
	UnderLinePageIndicator episodeIndicator;
	EpisodeGridAdapter episodeGridAdapter;
	HotRecommendAdapter hotRecommendAdapter;
	RecommendAdapter recommendAdapter;
	CommentAdapter commentAdapter;
	MediaHelper mediaPopup;
	EvoVrVideoView videoView;
	/**
	 * Built in initVrController during initPlayer. addButtonsBlock, playNewEventItem and the
	 * player listeners call it for titles and the buffering spinner, so it must exist before the
	 * first detail response arrives; onCreate ensures this by calling initPlayer before loadData.
	 */
	private VrPlayerController vrController;
	/**
	 * Registered with the accelerometer in onResume and unregistered in onPause. It reports device
	 * rotation to orientationCallback, which is the only place orientationMode changes after
	 * onCreate.
	 */
	private CommentDialog sensorListener;

	// 传感器
	private SensorManager sensorManager;
	private Sensor accelerometer;
	private String programId;
	private String seriesId;
	private String labelParam;
	/**
	 * Parsed in getVideoInfo and getEventInfo from the detail's mark_info string; startPlay reads
	 * it only for events.
	 */
	private MarkInfo markInfo;
	private String playUrl;
	/**
	 * Resume position in seconds. It comes from the intent, then from the detail's off_time, from
	 * onPause when still zero, or from the free-trial time after a 401 error. onPrepared seeks to
	 * it (times 1000) and then zeroes it.
	 */
	private long offTime;
	/**
	 * Copy of the intent's start offset. onPrepared prefers it over offTime when it is positive,
	 * so a position handed in by the caller wins over the server's off_time for the first prepare
	 * only.
	 */
	private long tempSeekTime;
	View loadingView;
	ListView detailListView;
	PageStateLayout pageStateLayout;
	View remindHolder;
	View playbackCorner;
	View floatToTop;
	View commentBar;
	TextView tryWatchNotice;
	AdMediaController adMediaController;
	View errorLayout;
	View playerWrap;
	View adPausePictureView;
	AdImageSwitcher adPauseSwitcher;
	ImageView adAngle;
	ImageView adClose;
	DownloadTaskQueue downloadTaskQueue;
	List<VodItem> downloadingItems;
	List<VodItem> waitingItems;
	SeriesInfoListObject seriesInfo;
	VideoDetail videoDetail;
	EventDetail eventDetail;
	AdListResp adList;
	MergeAdapter mergeAdapter;
	/**
	 * Starts at 1 in onCreate. orientationCallback sets 0 on landscape and 8 on reverse landscape
	 * while no error page is shown. uiHandler message 2 acts only at 0, and
	 * showFullScreenRecommend shows its dialog only when the value is not 1.
	 */
	private int orientationMode = 1;
	/**
	 * 4 or 99 make isEvent true, which selects the event APIs, the lookback URL and the event
	 * share and order types throughout; any other value is handled as a video.
	 */
	private int programType = 2;
	/**
	 * -1 means nothing to report. Otherwise onResume and handleSeriesInfoResult post action 1 with
	 * this value as its parameter; switching to a recommendation sets it to 9.
	 */
	private long actionParam = -1L;
	/**
	 * "normal" means no explicit rate: the stream URLs get a rate query parameter only when the
	 * value differs from it.
	 */
	private String currentRate = "normal";
	private List<String> rateList = null;
	private int playStyle = 0;
	private Boolean isFavorite = false; // 是否收藏
	private boolean isCasting = false; // 是否处于多屏同步状态
	private boolean needResume = false;

	/**
	 * 广告状态
	 */
	private STATE playState = STATE.free;
	/**
	 * The ad id playAd last fetched. resumePlay, playWithAd and onActivityResult replay it while
	 * playState, declared above, is one of the ad states; playState stays free until an ad is
	 * chosen or onPrepared sets movie.
	 */
	private String currentAdId = null;
	private final int defaultOrientation = 0;
	/**
	 * Set whenever an order, fee-list or VIP page is opened. onResume then reloads all data
	 * instead of resuming, so the refreshed detail reflects any purchase, and clears the flag.
	 */
	private boolean fromOrderPage = false;
	private boolean refreshPlayToken = true;
	/**
	 * Popups currently on screen; each popup adds itself when shown and its dismiss listener
	 * removes it again.
	 */
	private List<PopupWindow> popupWindows = new ArrayList<>();
	/**
	 * Screen size is read once in initViews and handed to vrController on every configuration
	 * change together with portraitHeight.
	 */
	private int screenWidth = 0;
	private int screenHeight = 0;
	private int portraitHeight = 0;
	/**
	 * Non-empty only between a setEnter response and the next setExit response. setExit does
	 * nothing while it is empty, so an exit is reported only after an enter was acknowledged.
	 */
	private String enteredProgramId = "";

	/**
	 * Message 1 refreshes the comment adapter and the MergeAdapter that wraps it. Message 2 shows
	 * the seek help dialog (type 9) only in landscape mode 0, stores show_full_screen as false and
	 * drops any other queued message 2, so the dialog appears once.
	 */
	Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				commentAdapter.notifyDataSetChanged();
				mergeAdapter.notifyDataSetChanged();
				return;
			}
			if (msg.what == 2 && orientationMode == 0) {
				showDialogFragment(9);
				PrefsManager.getInstance(VRPlayerActivity.this, AppConfig.prefsName)
						.putBoolean("show_full_screen", false).commit();
				removeMessages(2);
			}
		}
	};

	/**
	 * Position in the series video list to start with. handleSeriesInfoResult sets it from
	 * last_viewed_idx and falls back to 0 when it is out of range.
	 */
	int lastViewedIndex = 0;
	/**
	 * Copied from the ad list's is_vip flag. It decides whether the skip button jumps ads or opens
	 * the VIP order page, and whether the ad controller shows the VIP badge.
	 */
	private boolean isVip = false;
	/**
	 * Index into adList.list, which getVideoAdList sorts by insert time. playAd, hasNextAd, the
	 * countdown and the skip button all read the current ad from here, and every program switch
	 * resets it to 0.
	 */
	private int adIndex = 0;
	/**
	 * Seconds left in the whole slot at the start of the current ad, indexed 0 pre-roll, 1
	 * mid-roll, 2 post-roll. playAd stores the current ad's duration plus the durations of all
	 * later ads with the same insert time: for pre-roll ads of 15 and 10 seconds, entry 0 is 25
	 * while the first plays and 10 while the second plays.
	 */
	private int[] adDurations = new int[] { 0, 0, 0 };
	/**
	 * Ad position in seconds saved by onPause or the skip button. AdEventCallback.onStart seeks
	 * back to it once and zeroes it, and the remind callback uses it to rebuild the countdown
	 * label.
	 */
	private long adOffTime = 0L;
	/**
	 * Which of the current ad's urls the detail button opens. initAdButtons and playAd restart it
	 * at 0, and handler message 2 advances it on the url_times schedule.
	 */
	private int adLinkIndex = 0;

	/**
	 * 广告倒计时与广告详情链接切换
	 */
	private Handler adHandler = new Handler() {
		// Messages 0, 4 and 3 drive the skip countdown label once per second, message 1 ends the
		// current ad with playNextAd, message 2 rotates the detail link and message 6 is ignored.
		// The countdown only advances while messages keep rescheduling each other, so onStop,
		// loadData, playNewEventItem and onDestroy stop it by removing messages.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			if (what == 6) {
				return;
			}
			switch (what) {
			case 0:
			case 1:
			case 3:
			case 4: {
				// While a remind fragment covers the player the tick is dropped, not rescheduled.
				// Only onStart (message 0) or another countdown message restarts it.
				if (remindHolder.getVisibility() == View.VISIBLE) {
					return;
				}
				// Seconds left in the whole slot: the slot total minus the position in the current
				// clip. With adDurations[0] = 25 and the first 15-second clip at 12 seconds,
				// lastSecond is 13, the 3 seconds left of this clip plus the 10 of the next.
				long lastSecond = (playState == STATE.ad_before ? adDurations[0]
						: playState == STATE.ad_middle ? adDurations[1]
						: playState == STATE.ad_after ? adDurations[2] : 0)
						- adMediaController.getPlayer().getCurrentPosition() / 1000L;
				// Seconds left in the current clip only. An unknown duration of -1 counts as 0,
				// and the max keeps the result from going negative.
				long duration = adMediaController.getPlayer().getDuration();
				long remain = Math.max(0L, (duration == -1L ? 0L : duration) / 1000L
						- adMediaController.getPlayer().getCurrentPosition() / 1000L);
				// Message 1 is the last step: the label shows lastSecond minus 1 and playNextAd
				// then starts the next ad of the slot or leaves the slot.
				if (msg.what == 1) {
					adMediaController.getTimeButton().setText(
							getResources().getString(R.string.pass_ad, "" + (lastSecond - 1L)));
					playNextAd();
					return;
				}
				// Message 3 shows 0 and ends the ad one second later through message 1.
				if (msg.what == 3) {
					Logger.debug(TAG, "lastSecond: " + lastSecond);
					adMediaController.getTimeButton().setText(
							getResources().getString(R.string.pass_ad, "0"));
					adHandler.sendEmptyMessageDelayed(1, 1000L);
					return;
				}
				// Message 4 shows 1 and hands over to message 3, so the label steps 1, 0 before
				// the ad ends.
				if (msg.what == 4) {
					adMediaController.getTimeButton().setText(
							getResources().getString(R.string.pass_ad, "1"));
					adHandler.sendEmptyMessageDelayed(3, 1000L);
					return;
				}
				// With two or more seconds left in the clip the label shows the slot countdown and
				// the regular tick is scheduled again.
				if (remain >= 2L) {
					adMediaController.getTimeButton().setText(
							getResources().getString(R.string.pass_ad, "" + lastSecond));
					adHandler.sendEmptyMessageDelayed(0, 1000L);
					return;
				}
				// A clip with 0 seconds left schedules nothing further, so the countdown stops
				// here.
				if (remain != 1L) {
					return;
				}
				// Last second of the clip: a slot total of 1 goes to message 3 (label 0), a total
				// of 2 to message 4 (labels 1 then 0), and any larger total goes straight to
				// message 1 after one second. For example, remain 1 with lastSecond 11 ends this
				// clip through message 1.
				adMediaController.getTimeButton().setText(
						getResources().getString(R.string.pass_ad, "" + lastSecond));
				Logger.debug(TAG, "lastSecond: " + lastSecond);
				if (lastSecond == 1L) {
					adHandler.sendEmptyMessageDelayed(3, 1000L);
					return;
				}
				if (lastSecond == 2L) {
					adHandler.sendEmptyMessageDelayed(4, 1000L);
					return;
				}
				adHandler.sendEmptyMessageDelayed(1, 1000L);
				return;
			}
			case 2: {
				// Link rotation: initAdButtons sends the first message 2 after url_times[0]
				// milliseconds when the ad has more than one url. Each message moves to the next
				// link and schedules the following switch after that link's url_times entry,
				// stopping at the last url.
				adLinkIndex++;
				if (adList.list.get(adIndex).urls != null
						&& adLinkIndex < adList.list.get(adIndex).urls.length) {
					adHandler.sendEmptyMessageDelayed(2, adList.list.get(adIndex).url_times[adLinkIndex]);
				}
				return;
			}
			default:
				return;
			}
		}
	};

	/**
	 * 点赞/取消点赞
	 */
	View.OnClickListener praiseClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Liking needs a logged-in user; otherwise only the login dialog appears.
			if (!isLoggedIn()) {
				showLoginDialog();
				return;
			}
			// Both praise views stay unclickable until the server answers, so a second tap cannot
			// send a second request while one is pending; the response re-enables them.
			praiseCountText.setClickable(false);
			praiseIcon.setClickable(false);
			// A record of 1 means the program is already liked, so the same tap likes for any
			// other record and cancels for 1. Either detail may be loaded, and the like branch
			// runs if the loaded one is not liked.
			if (videoDetail != null && videoDetail.getMy_praise_record() != 1
					|| eventDetail != null && eventDetail.getMy_praise_record() != 1) {
				ApiClient.getInstance().praise(programId, 1, 0, new JSONApiHelper.StringResponseListener() {
					@Override
					public void onResponse(String json) {
						if (praiseIcon != null) {
							praiseCountText.setClickable(true);
							praiseIcon.setClickable(true);
						}
						if (!TextUtils.isEmpty(json)) {
							PraiseOperationResponse response = new GsonBuilder().create()
									.fromJson(json, PraiseOperationResponse.class);
							// On ret 0 the server's count replaces the text and the loaded
							// detail's record becomes 1, so the next tap takes the cancel branch.
							// An empty reply or any other ret shows a failure toast and leaves the
							// record as it was.
							if (response != null && response.getRet() == 0) {
								long praiseNum = response.getPraiseNum();
								praiseCountText.setText(ActivityRouter.formatCount(praiseNum) + "赞");
								praiseCountText.setTextColor(getResources().getColor(AppConfig.themeColor));
								praiseIcon.setColorFilter(getResources().getColor(AppConfig.themeColor));
								if (videoDetail != null) {
									videoDetail.setMy_praise_record(1);
								}
								if (eventDetail != null) {
									eventDetail.setMy_praise_record(1);
								}
								return;
							}
						}
						showCenterToast("点赞失败");
					}
				});
				return;
			}
			// Cancel branch: mirrors the like branch but greys the count and icon and stores -1 as
			// the record.
			ApiClient.getInstance().cancelPraise(programId, null, 0, new JSONApiHelper.StringResponseListener() {
				@Override
				public void onResponse(String json) {
					if (praiseIcon != null) {
						praiseCountText.setClickable(true);
						praiseIcon.setClickable(true);
					}
					if (!TextUtils.isEmpty(json)) {
						PraiseOperationResponse response = new GsonBuilder().create()
								.fromJson(json, PraiseOperationResponse.class);
						if (response != null && response.getRet() == 0) {
							long praiseNum = response.getPraiseNum();
							praiseCountText.setText(ActivityRouter.formatCount(praiseNum) + "赞");
							praiseCountText.setTextColor(Color.parseColor("#323232"));
							praiseIcon.setColorFilter(Color.parseColor("#323232"));
							if (videoDetail != null) {
								videoDetail.setMy_praise_record(-1);
							}
							if (eventDetail != null) {
								eventDetail.setMy_praise_record(-1);
							}
							return;
						}
					}
					showCenterToast("取消点赞失败");
				}
			});
		}
	};

	/**
	 * 下载：剧集选择、清晰度选择或直接加入下载列表
	 */
	View.OnClickListener downloadClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// From getNetworkType: -1 no network, 1 WiFi, 2 or 3 mobile. It only chooses the toast
			// shown when a direct download is refused.
			int networkType = getNetworkType(VRPlayerActivity.this);
			// A series with more than one episode opens the episode picker. Short episode labels
			// (under 8 characters) fit three per row, longer ones two.
			if (seriesInfo != null && seriesInfo.getVideo_list() != null && seriesInfo.getSeries_num() > 1) {
				int columns = seriesInfo.getVideo_list().get(0).getSeries_idx().length() < 8 ? 3 : 2;
				mediaPopup = new MediaHelper(VRPlayerActivity.this, rateList, currentRate, columns,
						isEvent() ? 3 : 98, seriesInfo, programId);
				mediaPopup.showAsDropDown(videoView);
			} else {
				// A single program with at most one rate is queued directly. Status 100 is
				// success, 2 a duplicate, 1 a network refusal whose toast depends on the
				// connection (none on WiFi), and 0 or any other status shows nothing.
				if (rateList == null || rateList.size() <= 1) {
					int status = DownloadManager.getInstance().addDownload(programId, currentRate);
					Toast toast;
					if (status != 100) {
						switch (status) {
						case 0:
							return;
						case 1: {
							String msg;
							if (networkType == -1) {
								msg = "当前网络未连接,<Br>等待连接WiFi网络再下载";
							} else {
								if (networkType != 2 && networkType != 3) {
									return;
								}
								msg = "当前正使用数据流量,<Br>请连接WiFi网络再下载";
							}
							toast = Toast.makeText(VRPlayerActivity.this, Html.fromHtml(msg), Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							break;
						}
						case 2:
							toast = Toast.makeText(VRPlayerActivity.this, "请不要重复下载", Toast.LENGTH_SHORT);
							break;
						default:
							return;
						}
					} else {
						toast = Toast.makeText(VRPlayerActivity.this, "成功添加至下载列表", Toast.LENGTH_SHORT);
					}
					toast.show();
					return;
				}
				// With several rates the picker lists labels: each rate is looked up in
				// MediaHelper.rateValues and the label at the same index in rateLabels is shown.
				List valuesStr = new ArrayList<>();
				for (String rate : rateList) {
					valuesStr.add(MediaHelper.rateLabels.get(MediaHelper.rateValues.indexOf(rate)));
				}
				mediaPopup = new MediaHelper(VRPlayerActivity.this, valuesStr, currentRate, 1,
						isEvent() ? 3 : 98, seriesInfo, programId);
				mediaPopup.showAsDropDown(playerWrap);
			}
			// Each picker is tracked in popupWindows from show until dismiss.
			mediaPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					popupWindows.remove(mediaPopup);
				}
			});
			popupWindows.add(mediaPopup);
		}
	};

	private CommentListObject commentList = null;

	CommentPopupWindow.CommentCallback commentListener = new CommentPopupWindow.CommentCallback() {
		@Override
		public void onCommentPosted() {
			// Reloads the whole comment list after a post, so the count and the threading are
			// rebuilt from the server.
			loadComments(programId);
		}
	};

	/**
	 * 多屏同步广播
	 */
	private BroadcastReceiver pushScreenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Registered through LocalBroadcastManager between onResume and onPause. A
			// multi_screen_sync extra of true enters the casting state with a toast and false
			// leaves it; a multi_screen_seek value in seconds moves local playback only while
			// casting, and -1 is ignored.
			if ("com.melsadex.mobile.action.pushscreen".equals(intent.getAction())) {
				if (intent.hasExtra("multi_screen_sync")) {
					if (intent.getBooleanExtra("multi_screen_sync", false)) {
						Toast.makeText(VRPlayerActivity.this.getApplicationContext(), "推屏成功", Toast.LENGTH_LONG)
								.show();
						startMultiScreenSync();
					} else {
						Toast.makeText(VRPlayerActivity.this.getApplicationContext(),
								"TV端已退出，本次多屏同步中断", Toast.LENGTH_LONG).show();
						stopMultiScreenSync();
					}
				}
				if (intent.hasExtra("multi_screen_seek") && isCasting) {
					long seekSecond = intent.getLongExtra("multi_screen_seek", -1L);
					if (seekSecond != -1L && videoView != null) {
						videoView.seekTo(seekSecond * 1000L);
					}
				}
			}
		}
	};

	RemindFragment.ActionListener remindCallback = new RemindFragment.ActionListener() {
		@Override
		public void onPrimaryClick(int type) {
			// Primary button by remind type: 1 opens login, 2 hides the remind and starts the
			// prepared stream, 3 the package list, 4 and 5 reload everything, 6 VIP ordering with
			// fromOrderPage set so onResume reloads after returning.
			switch (type) {
			case 1: {
				Intent intent = new Intent(VRPlayerActivity.this, LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				return;
			}
			case 2:
				remindHolder.setVisibility(View.INVISIBLE);
				startPlay();
				return;
			case 3:
				openFeeList();
				return;
			case 4:
			case 5:
				loadData();
				return;
			case 6: {
				Intent intent = new Intent(VRPlayerActivity.this, OrderVipActivity.class);
				intent.putExtra("vodid", programId);
				intent.putExtra("series_id", seriesId);
				intent.putExtra("type", isEvent() ? 3 : 98);
				intent.putExtra("name", isEvent() ? eventDetail.getEvent_name() : videoDetail.getVideo_name());
				startActivity(intent);
				fromOrderPage = true;
				return;
			}
			default:
				return;
			}
		}

		@Override
		public void onSecondaryClick(int type) {
			// The secondary button always hides the remind holder; only type 6 does more.
			remindHolder.setVisibility(View.INVISIBLE);
			if (type == 6) {
				// Closing the ad remind restores the countdown label from the saved ad position
				// and replays the ad. onStart seeks back to adOffTime.
				if (adOffTime != 0L) {
					// The label is rebuilt from the slot total and the saved position: with
					// adDurations[0] = 25 and adOffTime = 12 it shows 13. playAd then refetches
					// the current ad, and onStart seeks to adOffTime.
					long remain = (playState == STATE.ad_before ? adDurations[0]
							: playState == STATE.ad_middle ? adDurations[1]
							: playState == STATE.ad_after ? adDurations[2] : 0)
							- adOffTime;
					adMediaController.getTimeButton().setText(
							getResources().getString(R.string.pass_ad, "" + remain));
				}
				String adid = adList.list.get(adIndex).adid;
				playAd(playState, adid);
			}
		}
	};

	public boolean shareShown = false;
	private boolean errorShown = false;
	boolean dataErrorToasted = false;
	boolean networkErrorToasted = false;
	boolean serverErrorToasted = false;

	/**
	 * 进入评论列表
	 */
	View.OnClickListener commentClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Comments need a logged-in user id above 0.
			if (AppConfig.userId <= 0) {
				showLoginDialog();
				return;
			}
			// The comment icon and count scroll the list to the row just above the comment rows,
			// which is the 评论 header added right before the comment adapter. With 20 rows and 6
			// comments the selection is 20 - 6 - 1 = 13.
			if ((view.getId() == R.id.icon_message || view.getId() == R.id.count_msg)
					&& detailListView.getCount() > commentAdapter.getCount()) {
				detailListView.setSelection(detailListView.getCount() - commentAdapter.getCount() - 1);
			}
			// Any other view using this listener, such as the bottom comment bar, opens the
			// compose popup for a top-level comment, with no reply id or name.
			if (view.getId() != R.id.icon_message && view.getId() != R.id.count_msg) {
				new CommentPopupWindow(VRPlayerActivity.this, programId, null, null, commentListener)
						.showAtLocation(detailListView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		}
	};

	OrientationCallback orientationCallback = new OrientationCallback() {
		@Override
		public void onPortrait() {
		}

		@Override
		public void onReverseLandscape() {
			// Only the landscape variants update orientationMode, and only while no error page is
			// shown; the portrait callbacks leave it as it is.
			if (orientationMode != 8 && !errorShown) {
				orientationMode = 8;
			}
		}

		@Override
		public void onReversePortrait() {
		}

		@Override
		public void onLandscape() {
			if (orientationMode != 0 && !errorShown) {
				orientationMode = 0;
			}
		}
	};

	private void playNextAd() {
		// Ads of one slot are adjacent because the list is sorted by insert time, so the next ad
		// is simply adIndex + 1.
		if (hasNextAd(playState)) {
			String adid = adList.list.get(adIndex + 1).adid;
			adIndex++;
			playAd(playState, adid);
			return;
		}
		// The slot is over. Pre-roll, mid-roll and any non-ad state go back to the program through
		// replay, which refetches the play token; after the post-roll the state becomes movie and
		// the end-of-program flow runs.
		adMediaController.reset();
		if (playState != STATE.ad_after) {
			replay();
			return;
		}
		playState = STATE.movie;
		playNextAfterMovie();
	}

	private void initDetailList() {
		// A new MergeAdapter is built on every detail response, so all blocks and the fields they
		// bind are replaced for each program. Blocks are added in display order.
		mergeAdapter = new MergeAdapter();
		addButtonsBlock();
		// Episode blocks appear only for series with more than one item: content type 1103 gets
		// the music row, short labels (first and last under 8 characters) the numbered grid,
		// anything else the horizontal list.
		if (seriesInfo != null && seriesInfo.getVideo_list() != null && seriesInfo.getVideo_list().size() > 1) {
			if (seriesInfo.content_type == 1103) {
				if (seriesInfo.getVideo_list().size() > 1) {
					addMusicList();
				}
			} else if (seriesInfo.getVideo_list().get(0).getSeries_idx().length() < 8
					&& seriesInfo.getVideo_list().get(seriesInfo.getVideo_list().size() - 1)
							.getSeries_idx().length() < 8) {
				addEpisodeGrid();
			} else {
				addEpisodeList();
			}
		} else {
			Logger.debug(TAG, "not need add episode view");
		}
		// Stars appear only for content types 1100 to 1103 that carry a star id; the plot and
		// stills block is left out only for a non-event series of content type 1103.
		if (seriesInfo != null && seriesInfo.content_type >= 1100 && seriesInfo.content_type <= 1103
				&& !TextUtils.isEmpty(seriesInfo.starId)) {
			addStars(seriesInfo.starId);
		}
		if (isEvent() || seriesInfo == null || seriesInfo.content_type != 1103) {
			addPlotAndStills();
		}
		addRecommend();
		addComments();
		detailListView.setAdapter(mergeAdapter);
	}

	private void addButtonsBlock() {
		// Inflated with the list as parent but not attached; MergeAdapter shows it as a row. The
		// views bound here are replaced on every rebuild, and click handlers read the newest ones.
		View view = LayoutInflater.from(this).inflate(R.layout.block_details_buttons, detailListView, false);
		favoriteButton = (ImageView) view.findViewById(R.id.add_favorite);
		shareButton = (ImageView) view.findViewById(R.id.add_share);
		downloadButton = (ImageView) view.findViewById(R.id.add_download);
		favoriteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				favoriteOperation();
			}
		});
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showShareDialog();
			}
		});
		downloadButton.setOnClickListener(downloadClickListener);
		shareButton.setVisibility(View.VISIBLE);
		praiseIcon = (ImageView) view.findViewById(R.id.icon_favorite);
		praiseCountText = (TextView) view.findViewById(R.id.count_favorite);
		messageIcon = (ImageView) view.findViewById(R.id.icon_message);
		commentCountText = (TextView) view.findViewById(R.id.count_msg);
		playCountText = (TextView) view.findViewById(R.id.count_broadcst);
		abstractText = (TextView) view.findViewById(R.id.tv_abstract);
		nameText = (TextView) view.findViewById(R.id.add_name);
		commentCountText.setText("0评论");
		praiseCountText.setText("0赞");
		messageIcon.setOnClickListener(commentClickListener);
		commentCountText.setOnClickListener(commentClickListener);
		praiseCountText.setOnClickListener(praiseClickListener);
		praiseIcon.setOnClickListener(praiseClickListener);
		updateFavoriteIcon();
		// Events whose index is 8 or more characters long show the name followed by
		// getPlayShowEvent_idx in both the player title and the name row; shorter indices show the
		// name alone. A missing abstract shows 摘要：暂无.
		if (isEvent() && eventDetail != null) {
			String name;
			if (eventDetail.getEvent_idx().length() >= 8) {
				vrController.setTitle(eventDetail.getEvent_name() + "  " + eventDetail.getPlayShowEvent_idx());
				name = eventDetail.getEvent_name() + "  " + eventDetail.getPlayShowEvent_idx();
			} else {
				vrController.setTitle(eventDetail.getEvent_name());
				name = eventDetail.getEvent_name();
			}
			nameText.setText(name);
			playCountText.setText(ActivityRouter.formatCount(eventDetail.getTimes()));
			if (TextUtils.isEmpty(eventDetail.getAbstract_Introduction())) {
				abstractText.setText("摘要：暂无");
			} else {
				abstractText.setText(eventDetail.getAbstract_Introduction());
			}
			praiseCountText.setText(eventDetail.getPraise_num() + "赞");
			// A record of 1 tints the praise icon and count in the theme color; other records keep
			// the layout's colors.
			if (eventDetail.getMy_praise_record() == 1) {
				praiseIcon.setColorFilter(getResources().getColor(AppConfig.themeColor));
				praiseCountText.setTextColor(getResources().getColor(AppConfig.themeColor));
			}
		} else if (videoDetail != null) {
			vrController.setTitle(videoDetail.getVideo_name());
			nameText.setText(videoDetail.getVideo_name());
			playCountText.setText(ActivityRouter.formatCount(videoDetail.getTimes()));
			if (TextUtils.isEmpty(videoDetail.getAbstract_Introduction())) {
				abstractText.setText("摘要：暂无");
			} else {
				abstractText.setText(videoDetail.getAbstract_Introduction());
			}
			praiseCountText.setText(videoDetail.getPraise_num() + "赞");
			if (videoDetail.getMy_praise_record() == 1) {
				praiseIcon.setColorFilter(getResources().getColor(AppConfig.themeColor));
				praiseCountText.setTextColor(getResources().getColor(AppConfig.themeColor));
			}
		}
		mergeAdapter.addView(view);
	}

	/**
	 * 暂停正在下载和等待下载的任务，离开页面时再恢复
	 */
	private void pauseDownloads() {
		// Both lists are recreated on each call, so resumeDownloads only touches tasks paused by
		// the latest onResume.
		downloadingItems = new ArrayList<>();
		waitingItems = new ArrayList<>();
		if (downloadTaskQueue != null && downloadTaskQueue.getItems() != null) {
			// With two or fewer tasks nothing is paused and both lists stay empty. Otherwise
			// running tasks (status 1) and waiting ones (status 0) are recorded and paused; other
			// statuses are skipped.
			if (downloadTaskQueue.getItems().size() <= 2) {
				return;
			}
			for (VodItem item : downloadTaskQueue.getItems()) {
				List<VodItem> target;
				if (item.status == 1) {
					target = downloadingItems;
				} else {
					if (item.status != 0) {
						continue;
					}
					target = waitingItems;
				}
				target.add(item);
				downloadTaskQueue.pause(item);
			}
		}
	}

	private void resumeDownloads() {
		// Called from onPause: resumes what pauseDownloads recorded, then starts every queued item
		// whose status is -1.
		if (downloadingItems != null && downloadingItems.size() > 0) {
			for (VodItem item : downloadingItems) {
				downloadTaskQueue.resume(item);
			}
		}
		if (waitingItems != null && waitingItems.size() > 0) {
			for (VodItem item : waitingItems) {
				downloadTaskQueue.resume(item);
			}
		}
		if (downloadTaskQueue != null && downloadTaskQueue.getItems() != null) {
			if (downloadTaskQueue.getItems().size() <= 0) {
				return;
			}
			for (VodItem item : downloadTaskQueue.getItems()) {
				if (item.status == -1) {
					DownloadManager.getInstance().startDownload(item);
				}
			}
		}
	}

	private void showShareDialog() {
		// Events share as type 4 and videos as type 2, each with the full poster URL and a 640x338
		// variant, so the matching detail must be loaded. shareShown records that a share dialog
		// was opened.
		String desc;
		String postUrl;
		String id;
		String name;
		String postUrlBySize;
		int type;
		if (isEvent()) {
			desc = eventDetail.getDesc();
			postUrl = eventDetail.getPoster_list().getPostUrl();
			id = programId;
			name = eventDetail.getEvent_name();
			postUrlBySize = eventDetail.getPoster_list().getPostUrlBySize("640x338");
			type = 4;
		} else {
			desc = videoDetail.getDesc();
			postUrl = videoDetail.getPoster_list().getPostUrl();
			id = programId;
			name = videoDetail.getVideo_name();
			postUrlBySize = videoDetail.getPoster_list().getPostUrlBySize("640x338");
			type = 2;
		}
		PortalShareDialog.newInstance(desc, postUrl, id, name, postUrlBySize, type)
				.show(getSupportFragmentManager(), "PortalShareDialog");
		shareShown = true;
	}

	private void addEpisodeGrid() {
		// Up to 15 episodes fit in one grid; longer series get a ViewPager with pages of 15 and an
		// underline indicator.
		addSectionHeader("剧集", "", 0, false, null);
		if (seriesInfo.getSeries_num() <= 15) {
			mergeAdapter.addAdapter(episodeGridAdapter = new EpisodeGridAdapter(this, programId,
					seriesInfo.getVideo_list()));
			episodeGridAdapter.setOnItemClickListener(new AdapterItemClickListener() {
				@Override
				public void onItemClick(BaseAdapter adapter, View view, int position) {
					playNewEventItem((SeriesInfoListObject.SeriesInfoListItem) adapter.getItem(position));
				}
			});
			return;
		}
		View pagerView = LayoutInflater.from(this)
				.inflate(R.layout.home_viewpager_with_tab_indicator, detailListView, false);
		episodePager = (ViewPager) pagerView.findViewById(R.id.viewpager);
		episodeIndicator = (UnderLinePageIndicator) pagerView.findViewById(R.id.indicator);
		// The pager adapter receives the last item's series_idx parsed as an int, so episode
		// labels on this path must be numeric.
		int lastIndex = Integer.parseInt(seriesInfo.getVideo_list()
				.get(seriesInfo.getVideo_list().size() - 1).getSeries_idx());
		episodePagerAdapter = new EpisodePagerAdapter(this, seriesInfo.getVideo_list(), lastIndex, programId);
		episodePagerAdapter.setOnItemClickListener(new AdapterItemClickListener() {
			@Override
			public void onItemClick(BaseAdapter adapter, View view, int position) {
				playNewEventItem((SeriesInfoListObject.SeriesInfoListItem) adapter.getItem(position));
			}
		});
		episodePager.setAdapter(episodePagerAdapter);
		episodeIndicator.setViewPager(episodePager);
		int index;
		// The current episode index picks the starting page: index 31 becomes position 30 and page
		// 30 / 15 = 2, the third page; an index of 0 stays on page 0.
		if (isEvent()) {
			if (Integer.parseInt(eventDetail.getEvent_idx()) != 0) {
				index = Integer.parseInt(eventDetail.getEvent_idx()) - 1;
			} else {
				index = Integer.parseInt(eventDetail.getEvent_idx());
			}
		} else if (Integer.parseInt(videoDetail.getVideo_idx()) != 0) {
			index = Integer.parseInt(videoDetail.getVideo_idx()) - 1;
		} else {
			index = Integer.parseInt(videoDetail.getVideo_idx());
		}
		// 每页15集
		episodePager.setCurrentItem(index / 15);
		mergeAdapter.addView(pagerView);
	}

	private void addMusicList() {
		// One horizontal row of tracks with 10dp side padding; every item after the first gets a
		// 5dp left gap.
		addSectionHeader("曲目列表", "", R.drawable.ic_common_down, true, null);
		View view = LayoutInflater.from(this).inflate(R.layout.home_listview_variety, detailListView, false);
		view.findViewById(R.id.more).setVisibility(View.GONE);
		RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.listview);
		recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
		MusicListAdapter adapter = new MusicListAdapter(programId, seriesInfo.getVideo_list());
		recyclerView.setAdapter(adapter);
		recyclerView.setHasFixedSize(true);
		recyclerView.setPadding((int) AppConfig.dp2px(10.0F), 0, (int) AppConfig.dp2px(10.0F),
				(int) AppConfig.dp2px(10.0F));
		recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
			@Override
			public void getItemOffsets(Rect outRect, View itemView, RecyclerView parent, RecyclerView.State state) {
				if (parent.getChildAdapterPosition(itemView) != 0) {
					outRect.left = (int) AppConfig.dp2px(5.0F);
				}
			}
		});
		adapter.setOnItemClickListener(new RecyclerItemClickListener() {
			@Override
			public void onItemClick(RecyclerView.Adapter recyclerAdapter, View itemView, int position) {
				playNewEventItem(((MusicListAdapter) recyclerAdapter).getItem(position));
			}
		});
		// The row scrolls to the entry whose id equals programId; with several matches the last
		// one wins, and with none it stays at the start.
		int selected = 0;
		for (int i = 0; i < seriesInfo.getVideo_list().size(); i++) {
			if (seriesInfo.getVideo_list().get(i).getVideo_id().equals(programId)) {
				selected = i;
			}
		}
		recyclerView.scrollToPosition(selected);
		mergeAdapter.addView(view);
	}

	private void addEpisodeList() {
		// The header's 全部剧集 link opens all episodes in a popup under the player, tracked in
		// popupWindows until dismissed.
		addSectionHeader("剧集", "全部剧集", R.drawable.ic_titlebar_enter, true, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final EpisodePopupWindow popup = new EpisodePopupWindow(VRPlayerActivity.this, seriesInfo.getVideo_list(),
						programId, new EpisodePopupWindow.OnEpisodeSelectedListener() {
							@Override
							public void onEpisodeSelected(int position) {
								playNewEventItem(seriesInfo.getVideo_list().get(position));
							}
						});
				popup.showAsDropDown(videoView);
				popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						popupWindows.remove(popup);
					}
				});
				popupWindows.add(popup);
			}
		});
		View view = LayoutInflater.from(this).inflate(R.layout.home_listview_variety, detailListView, false);
		RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.listview);
		recyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
		EpisodeListAdapter adapter = new EpisodeListAdapter(programId, seriesInfo.getVideo_list());
		recyclerView.setAdapter(adapter);
		recyclerView.setHasFixedSize(true);
		adapter.setOnItemClickListener(new RecyclerItemClickListener() {
			@Override
			public void onItemClick(RecyclerView.Adapter recyclerAdapter, View itemView, int position) {
				playNewEventItem(((EpisodeListAdapter) recyclerAdapter).getItem(position));
			}
		});
		int selected = 0;
		for (int i = 0; i < seriesInfo.getVideo_list().size(); i++) {
			if (seriesInfo.getVideo_list().get(i).getVideo_id().equals(programId)) {
				selected = i;
			}
		}
		recyclerView.scrollToPosition(selected);
		view.findViewById(R.id.more).setVisibility(View.GONE);
		mergeAdapter.addView(view);
	}

	private void addPlotAndStills() {
		// The header is added before the detail check, so when the matching detail is missing it
		// appears without the content block.
		View header = addSectionHeader("剧情和剧照", "", R.drawable.ic_common_down, true, null);
		final ImageView moreIcon = (ImageView) header.findViewById(R.id.more);
		if (!TextUtils.isEmpty(programId)) {
			if (isEvent()) {
				if (eventDetail == null) {
					return;
				}
			} else if (videoDetail == null) {
				return;
			}
			View infoView = LayoutInflater.from(this).inflate(R.layout.block_details_info, detailListView, false);
			final TextView contentText = (TextView) infoView.findViewById(R.id.video_content);
			((TextView) infoView.findViewById(R.id.drop_icon)).setVisibility(View.GONE);
			// The text is trimmed and pairs of ideographic spaces are removed before it is shown.
			String desc = (isEvent() ? eventDetail.getDesc() : videoDetail.getDesc()).trim().replace("\u3000\u3000", "");
			// The tag holds the fold state: "1" shows one line and the down arrow, "2" the full
			// text and the up arrow; each tap on the header flips it.
			contentText.setTag("1");
			contentText.setText(TextUtils.isEmpty(desc) ? "剧情： 暂无" : "剧情： " + desc);
			contentText.setMaxLines(1);
			// 点击标题展开/收起剧情
			header.setOnClickListener(new View.OnClickListener() {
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
			// The pager shows 8 stills; a tap opens MyHomeActivity with type 107 and 60 still
			// URLs.
			PosterAdapter adapter = new PosterAdapter(getStillUrls(8));
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) pager.getLayoutParams();
			// Pager height is 0.4 × 0.63 of the shorter screen side: 1080 pixels give 272.
			layoutParams.height = (int) (Math.min(ScreenSize.getScreenWidth(), ScreenSize.getScreenHeight())
					* 0.4 * 0.63);
			pager.setLayoutParams(layoutParams);
			adapter.setOnPosterClickListener(new PosterAdapter.OnPosterClickListener() {
				@Override
				public void onPosterClick(View view, List<String> urls) {
					Intent intent = new Intent(VRPlayerActivity.this, MyHomeActivity.class);
					intent.putExtra("type", 107);
					Bundle bundle = new Bundle();
					bundle.putStringArrayList("urls", (ArrayList<String>) getStillUrls(60));
					intent.putExtra("datas", bundle);
					startActivity(intent);
				}
			});
			pager.setAdapter(adapter);
			mergeAdapter.addView(infoView);
		}
	}

	private void addRecommend() {
		// A type 1103 series gets a two-column 热推 grid filled with 6 hot recommendations, and its
		// 更多 link opens ProgramActivity for the hot label when that label is known. Everything
		// else gets a plain list filled with 3 recommendations.
		if (seriesInfo != null && seriesInfo.content_type == 1103) {
			addSectionHeader("热推", "更多", 0, false, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (MobileApplication.getLabel(AppConfig.hotLabelKey) != null) {
						Intent intent = new Intent(VRPlayerActivity.this, ProgramActivity.class);
						intent.putExtra("type", 2);
						intent.putExtra("label", MobileApplication.getLabel(AppConfig.hotLabelKey).getId());
						startActivity(intent);
					}
				}
			});
			hotRecommendAdapter = new HotRecommendAdapter(this, new ArrayList<>());
			ExpandGridView gridView = new ExpandGridView(this);
			gridView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT));
			gridView.setHorizontalSpacing((int) AppConfig.dp2px(10.0F));
			gridView.setVerticalSpacing((int) AppConfig.dp2px(5.0F));
			gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
			gridView.setAdapter(hotRecommendAdapter);
			gridView.setNumColumns(2);
			gridView.setPadding((int) AppConfig.dp2px(10.0F), 0, (int) AppConfig.dp2px(10.0F),
					(int) AppConfig.dp2px(5.0F));
			hotRecommendAdapter.setOnItemClickListener(new AdapterItemClickListener() {
				@Override
				public void onItemClick(BaseAdapter adapter, View view, int position) {
					RecommendData.RecommendInfo item = (RecommendData.RecommendInfo) adapter.getItem(position);
					playRecommend(item);
				}
			});
			mergeAdapter.addView(gridView);
			loadRecommend(programId, hotRecommendAdapter, true);
			return;
		}
		addSectionHeader("推荐", "", 0, false, null);
		recommendAdapter = new RecommendAdapter(this, new ArrayList<>());
		recommendAdapter.setOnItemClickListener(new AdapterItemClickListener() {
			@Override
			public void onItemClick(BaseAdapter adapter, View view, int position) {
				RecommendData.RecommendInfo item = (RecommendData.RecommendInfo) adapter.getItem(position);
				playRecommend(item);
			}
		});
		mergeAdapter.addAdapter(recommendAdapter);
		loadRecommend(programId, recommendAdapter, false);
	}

	private void addComments() {
		addSectionHeader("评论", "", 0, false, null);
		// The anonymous subclass also refreshes mergeAdapter whenever the comment adapter changes,
		// because detailListView's adapter is mergeAdapter, not this one.
		commentAdapter = new CommentAdapter(this, programId, new ArrayList<>()) {
			@Override
			public void onReplyClicked(CommentListObject.CommentListItem item) {
				new CommentPopupWindow(VRPlayerActivity.this, VRPlayerActivity.this.programId,
						"" + item.getComment_id(), item.getNick_name(), VRPlayerActivity.this.commentListener)
						.showAtLocation(VRPlayerActivity.this.videoView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}

			@Override
			public void notifyDataSetChanged() {
				super.notifyDataSetChanged();
				VRPlayerActivity.this.mergeAdapter.notifyDataSetChanged();
			}
		};
		commentAdapter.setOnItemClickListener(new CommentAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(BaseAdapter adapter, View view, CommentAdapter.ViewHolder holder, int position) {
				CommentChild item = (CommentChild) adapter.getItem(position);
				// Comment records: 1 liked, 0 disliked, -1 neither. Operation -1 asks
				// praiseOperation to add the vote and -2 to cancel it.
				int praiseRecord = item.getCommentInfo().getMy_praise_record();
				int operation = -2;
				switch (view.getId()) {
				case R.id.down_icon:
				case R.id.down_text:
					// Dislike tap: a liked comment only shows a toast. A disliked one (record 0)
					// keeps operation -2 and cancels the dislike; any other record adds one. The
					// local record and count change at once, before the server answers: adding
					// sets record 0 and count +1, cancelling sets -1 and count -1.
					if (praiseRecord == 1) {
						Toast.makeText(VRPlayerActivity.this, "已点赞", Toast.LENGTH_SHORT).show();
						return;
					}
					if (praiseRecord != 0) {
						operation = -1;
					}
					praiseOperation(item.getCommentInfo().getComment_id(), 0, 1, operation, holder.praiseIcon,
							holder.praiseText, holder.degradeIcon, holder.degradeText);
					if (operation == -1) {
						item.getCommentInfo().setMy_praise_record(0);
						item.getCommentInfo().setDegrade_num(item.getCommentInfo().getDegrade_num() + 1);
						break;
					}
					item.getCommentInfo().setMy_praise_record(-1);
					item.getCommentInfo().setDegrade_num(item.getCommentInfo().getDegrade_num() - 1);
					break;
				case R.id.linear:
					// Tapping the comment body opens the reply popup with this comment's id and
					// author name.
					new CommentPopupWindow(VRPlayerActivity.this, programId,
							"" + item.getCommentInfo().getComment_id(), item.getCommentInfo().getNick_name(),
							commentListener).showAtLocation(videoView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					return;
				case R.id.up_icon:
				case R.id.up_text:
					// Like tap mirrors the dislike branch: a disliked comment only shows a toast,
					// a liked one cancels (record -1, count -1), anything else likes (record 1,
					// count +1).
					if (praiseRecord == 0) {
						Toast.makeText(VRPlayerActivity.this, "已点踩", Toast.LENGTH_SHORT).show();
						return;
					}
					if (praiseRecord != 1) {
						operation = -1;
					}
					praiseOperation(item.getCommentInfo().getComment_id(), 1, 1, operation, holder.praiseIcon,
							holder.praiseText, holder.degradeIcon, holder.degradeText);
					if (operation == -1) {
						item.getCommentInfo().setMy_praise_record(1);
						item.getCommentInfo().setPraise_num(item.getCommentInfo().getPraise_num() + 1);
						break;
					}
					item.getCommentInfo().setMy_praise_record(-1);
					item.getCommentInfo().setPraise_num(item.getCommentInfo().getPraise_num() - 1);
					break;
				default:
					return;
				}
				// Repaints the rows; the overridden notifyDataSetChanged also refreshes
				// mergeAdapter.
				commentAdapter.notifyDataSetChanged();
			}
		});
		mergeAdapter.addAdapter(commentAdapter);
		loadComments(programId);
	}

	private void favoriteOperation() {
		// Requires login and a network. For events with a series id the series is favorited,
		// otherwise the program itself.
		if (!isLoggedIn()) {
			showLoginDialog();
			return;
		}
		if (!NetworkUtils.isNetworkAvailable(this)) {
			showCenterToast("网络不可用，操作失败");
			return;
		}
		String id = isEvent() && eventDetail != null && !TextUtils.isEmpty(eventDetail.getSeries_id())
				? eventDetail.getSeries_id() : programId;
		// The button stays disabled until the reply. The current state is sent, and only ret 0
		// flips isFavorite and the icon; an empty or failed reply shows a toast and changes
		// nothing.
		favoriteButton.setClickable(false);
		Logger.debug(TAG, "favoriteOperation current favorite:" + isFavorite);
		ApiClient.getInstance().operateFavorite(isFavorite.booleanValue(), id,
				new JSONApiHelper.StringResponseListener() {
					@Override
					public void onResponse(String json) {
						if (favoriteButton != null) {
							favoriteButton.setClickable(true);
						}
						if (TextUtils.isEmpty(json)) {
							showCenterToast("数据异常，操作失败");
							return;
						}
						BaseResponse response = new GsonBuilder().create().fromJson(json, BaseResponse.class);
						if (response != null && response.ret == 0) {
							isFavorite = !isFavorite;
							updateFavoriteIcon();
							return;
						}
						showCenterToast("数据异常，操作失败");
					}
				});
	}

	private void updateFavoriteIcon() {
		if (isFavorite) {
			favoriteButton.setImageResource(R.drawable.ic_home_favorite);
			favoriteButton.setColorFilter(getResources().getColor(AppConfig.themeColor));
		} else {
			favoriteButton.setImageResource(R.drawable.ic_common_collect_normal);
			favoriteButton.setColorFilter(getResources().getColor(R.color.color_3));
		}
	}

	/**
	 * 正片播放完成：播下一集、自动播放推荐或显示全屏推荐
	 */
	private void playNextAfterMovie() {
		// auto_play_recommend defaults to true. In a series of more than one item, autoplay on a
		// non-final episode plays the next one, while the last episode or autoplay off shows the
		// full-screen recommendation. A single program with autoplay reports exit and switches to
		// the first recommendation, posting action 1 with parameter 9, or shows a toast when there
		// is none; without autoplay it shows the full-screen recommendation.
		boolean autoPlay = PrefsManager.getInstance(this, AppConfig.prefsName).getBoolean("auto_play_recommend", true);
		Logger.debug(TAG, "VideoView_Movie,currentPlayOrder=" + autoPlay);
		if (seriesInfo != null && seriesInfo.getVideo_list() != null && seriesInfo.getVideo_list().size() > 1) {
			if (!seriesInfo.getVideo_list().get(seriesInfo.getVideo_list().size() - 1).getVideo_id().equals(programId)
					&& autoPlay) {
				playNextEpisode();
				return;
			}
		} else if (autoPlay) {
			setExit();
			postUserAction(19, null, 7);
			if (recommendAdapter != null && recommendAdapter.getCount() != 0) {
				RecommendData.RecommendInfo info = recommendAdapter.getRecommend(0);
				switchProgram(info.getId(), info.getSeries_id(), info.getType());
				actionParam = 9L;
				// While casting, the new program's start position 0 is sent to the box.
				if (isCasting) {
					sendOffTimeToBox(0L);
				}
				if (!TextUtils.isEmpty(programId)) {
					postUserAction(1, "9", 0);
				}
				return;
			}
			Toast.makeText(this, "暂无推荐影片", Toast.LENGTH_SHORT).show();
			return;
		}
		showFullScreenRecommend();
	}

	private void playNextEpisode() {
		List<SeriesInfoListObject.SeriesInfoListItem> videoList = seriesInfo.getVideo_list();
		int size = videoList.size();
		int i = 0;
		// Linear search for the current episode. The last episode, or an id not found in the list,
		// wraps to the first: with five episodes and the current at index 4, index 0 plays next.
		while (i < size && !videoList.get(i).getVideo_id().equals(programId)) {
			i++;
		}
		SeriesInfoListObject.SeriesInfoListItem next;
		if (i >= size - 1) {
			Logger.debug(TAG, "已播放到最后一集");
			next = videoList.get(0);
		} else {
			next = videoList.get(i + 1);
		}
		playNewEventItem(next);
	}

	private void checkNetworkAndPlay() {
		// NetworkUtils type 0 shows the network remind, 4 plays at once, 1 to 3 consult the
		// reminder preferences, and any other type does nothing.
		switch (NetworkUtils.getNetworkType(this)) {
		case 0:
			Toast.makeText(this, "当前网络不可用！", Toast.LENGTH_SHORT).show();
			showRemind(4);
			return;
		case 1:
		case 2:
		case 3: {
			int remindMode = PrefsManager.getInstance(this, AppConfig.prefsName).getInt("nonwifiremind", 1);
			Boolean reminded = PrefsManager.getInstance(this, AppConfig.prefsName).getBoolean("isRemind", false);
			// nonwifiremind 1 (the default) asks every time, 0 asks only until isRemind has been
			// stored, and any other value plays without asking. The dialog's left button closes
			// the player and the right one starts playback.
			if (remindMode != 1 && (remindMode != 0 || reminded)) {
				break;
			}
			if (remindMode == 0) {
				PrefsManager.getInstance(this, AppConfig.prefsName).putBoolean("isRemind", true).commit();
			}
			final Dialog dialog = new Dialog(this);
			View view = LayoutInflater.from(MobileApplication.instance).inflate(R.layout.dialog_network, null);
			dialog.setContentView(view);
			dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			((TextView) view.findViewById(R.id.msg)).setText(Html.fromHtml("当前正使用数据流量网络，<br>是否继续观看"));
			view.findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					finish();
				}
			});
			view.findViewById(R.id.right).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startPlay();
					dialog.dismiss();
				}
			});
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			return;
		}
		case 4:
			break;
		default:
			return;
		}
		startPlay();
	}

	private void updatePlaybackCorner() {
		// The playback corner badge shows for events and for videos whose source is 1 or 2.
		if (isEvent() || videoDetail != null && (videoDetail.getVideo_source() == 1 || videoDetail.getVideo_source() == 2)) {
			playbackCorner.setVisibility(View.VISIBLE);
		} else {
			playbackCorner.setVisibility(View.GONE);
		}
	}

	private void startMultiScreenSync() {
		boolean wasCasting = isCasting;
		isCasting = true;
	}

	private void stopMultiScreenSync() {
		// Leaving the casting state is a no-op when not casting, so onPause and showErrorPage can
		// call it without checking.
		if (!isCasting) {
			return;
		}
		isCasting = false;
	}

	private void openFeeList() {
		// Fetches package prices with type "3" for events and "2" for videos. ret 0 opens
		// PackageFeeListActivity with the whole response and sets fromOrderPage so onResume
		// reloads the detail.
		ApiClient.getInstance().getPriceInfo(programId, isEvent() ? "3" : "2", new JSONApiHelper.StringResponseListener() {
			@Override
			public void onResponse(String json) {
				if (TextUtils.isEmpty(json)) {
					Toast.makeText(VRPlayerActivity.this, "获取套餐信息失败", Toast.LENGTH_SHORT).show();
					return;
				}
				PriceInfoObject object = new GsonBuilder().create().fromJson(json, PriceInfoObject.class);
				if (object != null && object.ret == 0) {
					Intent intent = new Intent(VRPlayerActivity.this, PackageFeeListActivity.class);
					intent.putExtra("pay_response", object);
					intent.putExtra("vodid", programId);
					intent.putExtra("series_id", seriesId);
					intent.putExtra("type", isEvent() ? 3 : 98);
					intent.putExtra("name", isEvent() ? eventDetail.getEvent_name() : videoDetail.getVideo_name());
					startActivity(intent);
					fromOrderPage = true;
					return;
				}
				Toast.makeText(VRPlayerActivity.this, "未获取到套餐信息", Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void showFullScreenRecommend() {
		Logger.debug(TAG, "showFullScreenRecommend");
		// Playback pauses first; the dialog itself appears only while orientationMode is not 1,
		// that is after a landscape callback.
		videoView.onPause();
		Logger.debug(TAG, Boolean.valueOf(orientationMode != 1));
		if (orientationMode != 1) {
			showDialogFragment(3);
		}
	}

	private void showLoadingFragment() {
		// Reuses the loading fragment already in the holder, otherwise creates one, and makes the
		// holder visible over the player.
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.remind_fragment_holder);
		remindHolder.setVisibility(View.VISIBLE);
		PlayLoadingFragment loadingFragment = fragment instanceof PlayLoadingFragment ? (PlayLoadingFragment) fragment
				: new PlayLoadingFragment();
		getSupportFragmentManager().beginTransaction().replace(R.id.remind_fragment_holder, loadingFragment)
				.commitAllowingStateLoss();
	}

	private void hideLoadingFragment() {
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.remind_fragment_holder);
		// Removes the holder's fragment only when it is the loading fragment, so a remind fragment
		// that replaced it stays visible. commitAllowingStateLoss lets the removal go through even
		// after the activity has saved its state.
		if (fragment instanceof PlayLoadingFragment && remindHolder.getVisibility() == View.VISIBLE) {
			getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
			remindHolder.setVisibility(View.INVISIBLE);
		}
	}

	private void showContentLayout() {
		// Undoes showErrorPage: clears errorShown so orientation changes are tracked again, and
		// shows the player, list and comment bar.
		errorShown = false;
		findViewById(R.id.player_wrap).setVisibility(View.VISIBLE);
		detailListView.setVisibility(View.VISIBLE);
		commentBar.setVisibility(View.VISIBLE);
		errorLayout.setVisibility(View.GONE);
		findViewById(R.id.error_layout_name).setVisibility(View.GONE);
		pageStateLayout.showContent();
	}

	private void showPlayError() {
		int mode = orientationMode;
		// Playback errors use remind type 5, whose primary button reloads everything.
		showRemind(5);
	}

	public static Intent createIntent(Context context, int programType, String programId, String seriesId,
			long offTime, String labelParam, long actionParam) {
		// The extras match readIntent: offTime is a start position in seconds and an actionParam
		// of -1 means no action to report.
		Intent intent = new Intent(context, VRPlayerActivity.class);
		intent.putExtra("EXTRA_PROGRAM_TYPE", programType);
		intent.putExtra("EXTRA_PROGRAM_ID", programId);
		intent.putExtra("EXTRA_SERIES_ID", seriesId);
		intent.putExtra("EXTRA_LABEL_PARAM", labelParam);
		intent.putExtra("EXTRA_OFF_TIME", offTime);
		intent.putExtra("EXTRA_ACTION_PARAM", actionParam);
		return intent;
	}

	private View addSectionHeader(String title, String moreText, int imgId, boolean isMore,
			View.OnClickListener imgListener) {
		// Inflated without attaching and added to mergeAdapter as a row; the view is returned so
		// callers can hook clicks on the whole header. isMore, applied last, alone decides whether
		// the icon and the text show; imgId only picks the drawable, and the listener goes on both
		// views.
		View view = LayoutInflater.from(this).inflate(R.layout.layout_list_section_header, detailListView, false);
		((TextView) view.findViewById(R.id.name)).setText(title);
		ImageView moreIcon = (ImageView) view.findViewById(R.id.more);
		TextView moreTextView = (TextView) view.findViewById(R.id.text_more);
		moreTextView.setText(TextUtils.isEmpty(moreText) ? "" : moreText);
		if (imgId > 0) {
			moreIcon.setImageResource(imgId);
		} else {
			moreIcon.setVisibility(View.INVISIBLE);
		}
		if (imgListener != null) {
			moreIcon.setOnClickListener(imgListener);
			moreTextView.setOnClickListener(imgListener);
		}
		if (isMore) {
			moreIcon.setVisibility(View.VISIBLE);
			moreTextView.setVisibility(View.VISIBLE);
		} else {
			moreIcon.setVisibility(View.GONE);
			moreTextView.setVisibility(View.GONE);
		}
		mergeAdapter.addView(view);
		return view;
	}

	private void postUserAction(int action, String param, int extra) {
		Logger.debug(TAG, "postUserAction:" + action + "    video_id: " + programId);
		// An empty or "0" label is replaced by the app's current label and stored in labelParam,
		// so later actions and ad requests reuse it.
		if ((TextUtils.isEmpty(labelParam) || labelParam.equals("0")) && MobileApplication.instance.currentLabel != null) {
			labelParam = "" + MobileApplication.instance.currentLabel.getId();
		}
		// Events report the start time, end time and channel, using empty strings while the detail
		// is missing; videos report only the id, rate and label.
		if (isEvent()) {
			UserActionPoster.getInstance(this).postEventAction(programId, currentRate, labelParam, "" + action,
					eventDetail == null ? "" : "" + eventDetail.getStart_time(),
					eventDetail == null ? "" : "" + eventDetail.getEnd_time(), param, "" + extra,
					eventDetail == null ? "" : eventDetail.chnl_id);
			return;
		}
		UserActionPoster.getInstance(this).postVideoAction(programId, currentRate, labelParam, "" + action, param,
				"" + extra);
	}

	private void syncPlayRecord(long breakPoint) {
		// Only for logged-in users; setExit runs after the reply whether it succeeded or not.
		if (isLoggedIn()) {
			ApiClient.getInstance().reportPlayRecord(isEvent(), programId, "" + breakPoint,
					new JSONApiHelper.StringResponseListener() {
						@Override
						public void onResponse(String json) {
							if (json != null && new GsonBuilder().create().fromJson(json, BaseResponse.class).ret == 0) {
								Logger.info(TAG, "播放记录同步成功");
							} else {
								Logger.warn(TAG, "播放记录同步失败");
							}
							setExit();
						}
					});
		}
	}

	private void loadStars(final RecyclerView recyclerView, String starId) {
		// Up to 100 stars from page 1. The star page is reached by reflection on a static
		// start(Context, String) method, so this class does not link against it; a missing class
		// or method is only logged.
		ApiClient.getInstance().getStarList(starId, 1, 100, null, null, new JSONApiHelper.StringResponseListener() {
			@Override
			public void onResponse(String json) {
				if (json == null) {
					return;
				}
				BaiKeStarListResponse response = new GsonBuilder().create().fromJson(json, BaiKeStarListResponse.class);
				if (response.ret == 0 && response.list != null) {
					StarAdapter adapter = new StarAdapter(VRPlayerActivity.this, response.list);
					adapter.setOnStarClickListener(new StarAdapter.OnStarClickListener() {
						@Override
						public void onStarClick(String id) {
							try {
								Class.forName("cn.melsadex.business.common.encyclopedia.StarDetailActivity")
										.getMethod("start", Context.class, String.class)
										.invoke(null, VRPlayerActivity.this, id);
							} catch (Exception e) {
								e.printStackTrace();
								Logger.debug("error", e.toString());
							}
						}
					});
					recyclerView.setAdapter(adapter);
				}
			}
		});
	}

	private void playRecommend(RecommendData.RecommendInfo info) {
		// Reports exit and action 19 for the old program before leaving it. Type 21 items open
		// SubjectInfoActivity and close the player.
		setExit();
		postUserAction(19, null, 7);
		if (info.getType() == 21) {
			Intent intent = new Intent(this, SubjectInfoActivity.class);
			intent.putExtra("id", info.getId());
			startActivity(intent);
			finish();
			return;
		}
		// The first label's top label becomes labelParam for the next program; without one it is
		// empty and postUserAction fills it from the app label.
		labelParam = info.getLabel_list() != null && info.getLabel_list().size() > 0
				&& ((LabelListItem) info.getLabel_list().get(0)).getToplabel() != null
				? "" + ((LabelListItem) info.getLabel_list().get(0)).getToplabel().getId() : "";
		videoView.stopCallBack();
		switchProgram(info.getId(), info.getSeries_id(), info.getType());
		actionParam = 9L;
		if (!TextUtils.isEmpty(programId)) {
			postUserAction(1, "9", 0);
		}
	}

	private void playNewEventItem(SeriesInfoListObject.SeriesInfoListItem item) {
		// Ignores null and the program already playing. Unlike switchProgram it keeps seriesInfo
		// and only resets ad and position state, then refetches the chosen item's detail; action 1
		// with parameter 27 is posted for it.
		if (item == null) {
			Logger.warn(TAG, "playNewEventItem item is null");
			return;
		}
		if (!TextUtils.isEmpty(item.getVideo_id()) && item.getVideo_id().equals(programId)) {
			Logger.info(TAG, "playNewEventItem item is same mProgramId");
			return;
		}
		// Resetting the ad controller and every queued handler message stops the old countdown and
		// link rotation before the new program loads.
		adMediaController.reset();
		if (adHandler != null) {
			adHandler.removeCallbacksAndMessages(null);
		}
		nameText.setText(item.getVideo_name());
		vrController.setTitle(item.getVideo_name());
		setExit();
		postUserAction(19, null, 7);
		programId = item.getVideo_id();
		playUrl = null;
		offTime = 0L;
		adOffTime = 0L;
		currentAdId = null;
		adIndex = 0;
		playState = STATE.free;
		postUserAction(1, "27", 0);
		videoView.stopCallBack();
		if (isEvent()) {
			getEventInfo();
			return;
		}
		getVideoInfo();
	}

	private void playAdVideo(VideoDetail detail, String adid) {
		if (videoView == null) {
			return;
		}
		// A missing or empty first ad URL is skipped with a toast by moving on to the next ad.
		if (detail.getDemand_url() == null || TextUtils.isEmpty(detail.getDemand_url().get(0))) {
			Toast.makeText(this, "广告播放地址不存在", Toast.LENGTH_LONG).show();
			playNextAd();
			return;
		}
		// The ad plays in its first listed rate; "normal" or an empty list adds no rate parameter.
		String rate = "normal";
		if (detail.getRate_list() != null && detail.getRate_list().size() > 0) {
			rate = detail.getRate_list().get(0);
		}
		Uri.Builder builder = Uri.parse(detail.getDemand_url().get(0)).buildUpon();
		builder.appendQueryParameter("playtype", "demand");
		builder.appendQueryParameter("protocol", "http");
		builder.appendQueryParameter("accesstoken", AppConfig.accessToken);
		builder.appendQueryParameter("programid", adid);
		builder.appendQueryParameter("playtoken", detail.getPlay_token());
		builder.appendQueryParameter("verifycode", "" + AppConfig.verifyCode);
		if (!rate.equals("normal")) {
			builder.appendQueryParameter("rate", rate);
		}
		String adPlayUrl = builder.build().toString();
		// Only the URL without its query, so without the tokens, is written to the log.
		Logger.debug(TAG, "adPlayUrl:  " + Uri.parse(adPlayUrl).buildUpon().clearQuery().build());
		hideLoadingFragment();
		// The main video view is hidden while the ad controller plays.
		if (videoView.getVisibility() == View.VISIBLE) {
			videoView.setVisibility(View.INVISIBLE);
		}
		adMediaController.setUpAdVideo(adPlayUrl);
		initAdButtons();
		if (isEvent()) {
			PlayActionState.type = 3;
			PlayActionState.programId = programId;
			if (eventDetail != null) {
				PlayActionState.channelId = eventDetail.chnl_id;
				PlayActionState.startTime = "" + eventDetail.getStart_time();
			}
		} else {
			PlayActionState.type = 4;
			PlayActionState.channelId = programId;
		}
	}

	/**
	 * 获取广告详情并播放
	 *
	 * @param adState
	 *            广告播放状态
	 * @param adid
	 *            广告id
	 */
	private void playAd(final STATE adState, final String adid) {
		// State and id are set before the request, so onPause, resumePlay and the skip button
		// already see this ad while its detail loads. Any failure moves on with playNextAd.
		playState = adState;
		currentAdId = adid;
		adLinkIndex = 0;
		ApiClient.getInstance().getVideoInfo(adid, new JSONApiHelper.StringResponseListener() {
			@Override
			public void onResponse(String json) {
				if (TextUtils.isEmpty(json)) {
					Logger.warn(TAG, "获取广告失败");
					Toast.makeText(VRPlayerActivity.this, "获取广告详情失败", Toast.LENGTH_LONG).show();
					playNextAd();
					return;
				}
				VideoDetail detail = new GsonBuilder().create().fromJson(json, VideoDetail.class);
				if (detail != null && detail.getRet() == 0) {
					// 累计同一插入点后续广告的总时长
					if (adState == STATE.ad_before) {
						// For a sorted list [pre 15 s, pre 10 s, post 20 s] at adIndex 0,
						// adDurations[0] = 15 + 10 = 25. Mid-roll ads match on the current ad's
						// insert_time, post-roll ads on "-1".
						adDurations[0] = detail.getDuration();
						for (int i = adIndex + 1; i < adList.list.size(); i++) {
							AdListResp.AdItem item = adList.list.get(i);
							if (item.insert_time.equals("0")) {
								adDurations[0] = (int) (adDurations[0] + Long.parseLong(item.duration));
							}
						}
					} else if (adState == STATE.ad_middle) {
						adDurations[1] = detail.getDuration();
						for (int i = adIndex + 1; i < adList.list.size(); i++) {
							AdListResp.AdItem item = adList.list.get(i);
							if (item.insert_time.equals("" + adList.list.get(adIndex).insert_time)) {
								adDurations[1] = (int) (adDurations[1] + Long.parseLong(item.duration));
							}
						}
					} else if (adState == STATE.ad_after) {
						adDurations[2] = detail.getDuration();
						for (int i = adIndex + 1; i < adList.list.size(); i++) {
							AdListResp.AdItem item = adList.list.get(i);
							if (item.insert_time.equals("-1")) {
								adDurations[2] = (int) (adDurations[2] + Long.parseLong(item.duration));
							}
						}
					}
					// The detail button shows only when the current ad has a non-empty first link.
					if (adList != null && adList.list != null && adIndex < adList.list.size()
							&& adList.list.get(adIndex).urls != null
							&& adLinkIndex < adList.list.get(adIndex).urls.length
							&& !TextUtils.isEmpty(adList.list.get(adIndex).urls[adLinkIndex])) {
						adMediaController.getDetailButton().setVisibility(View.VISIBLE);
					} else {
						adMediaController.getDetailButton().setVisibility(View.GONE);
					}
					playAdVideo(detail, adid);
					return;
				}
				Logger.warn(TAG, "获取广告失败");
				Toast.makeText(VRPlayerActivity.this, "获取广告详情失败", Toast.LENGTH_LONG).show();
				playNextAd();
			}
		});
	}

	/**
	 * 点赞/点踩及取消，type 为 1 表示赞，0 表示踩；record 为 -1 时执行操作，为 -2 时取消
	 */
	private void praiseOperation(final String id, final int type, int count, int record, final ImageView upIcon,
			final TextView upText, final ImageView downIcon, final TextView downText) {
		// For the program itself the stored record replaces the caller's: when already liked only
		// a like tap passes and becomes a cancel (-2), when already disliked only a dislike tap
		// passes and becomes a cancel, and a record of -1 adds the vote.
		if (id.equals(programId)) {
			if (isEvent()) {
				record = eventDetail.getMy_praise_record();
			} else {
				record = videoDetail.getMy_praise_record();
			}
			if (record == 1) {
				if (type != 1) {
					Toast.makeText(this, "已点赞", Toast.LENGTH_SHORT).show();
					return;
				}
				record = -2;
			}
			if (record == 0) {
				if (type != 0) {
					Toast.makeText(this, "已点踩", Toast.LENGTH_SHORT).show();
					return;
				}
				record = -2;
			}
		}
		if (!NetworkUtils.isNetworkAvailable(this)) {
			showCenterToast(type == 1 ? "网络未连接，点赞失败" : "网络未连接，点踩失败");
			return;
		}
		// -1 sends the vote. Success tints the matching icon, shows the server count, posts action
		// 4 for a like or 5 for a dislike and, for the program itself, stores the type as its
		// record.
		if (record == -1) {
			ApiClient.getInstance().praise(id, type, count, new JSONApiHelper.StringResponseListener() {
				@Override
				public void onResponse(String json) {
					if (TextUtils.isEmpty(json)) {
						showCenterToast(type == 1 ? "后台返回出错，点赞失败" : "后台返回出错，点踩失败");
						return;
					}
					PraiseOperationResponse response = new GsonBuilder().create()
							.fromJson(json, PraiseOperationResponse.class);
					if (response != null && response.getRet() == 0) {
						if (type == 1) {
							upIcon.setColorFilter(getResources().getColor(AppConfig.themeColor));
							upText.setText(response.praiseNum);
							postUserAction(4, null, 0);
						} else if (type == 0) {
							downIcon.setColorFilter(getResources().getColor(AppConfig.themeColor));
							downText.setText(response.degradeNum);
							postUserAction(5, null, 0);
						}
						if (id.equals(programId)) {
							if (isEvent()) {
								eventDetail.setMy_praise_record(type);
								return;
							}
							videoDetail.setMy_praise_record(type);
						}
						return;
					}
					showCenterToast("后台返回出错");
				}
			});
			return;
		}
		// -2 cancels. Success greys the matching icon, shows the new count and resets the
		// program's record to -1; any other record value sends nothing.
		if (record == -2) {
			ApiClient.getInstance().cancelPraise(id, programId, count, new JSONApiHelper.StringResponseListener() {
				@Override
				public void onResponse(String json) {
					if (TextUtils.isEmpty(json)) {
						showCenterToast(type == 1 ? "后台返回出错，点赞失败" : "后台返回出错，点踩失败");
						return;
					}
					PraiseOperationResponse response = new GsonBuilder().create()
							.fromJson(json, PraiseOperationResponse.class);
					if (response != null && response.getRet() == 0) {
						if (type == 1) {
							upIcon.setColorFilter(getResources().getColor(R.color.pad_comment_text));
							upText.setText(response.praiseNum);
						} else if (type == 0) {
							downIcon.setColorFilter(getResources().getColor(R.color.pad_comment_text));
							downText.setText(response.degradeNum);
						}
						if (id.equals(programId)) {
							if (isEvent()) {
								eventDetail.setMy_praise_record(-1);
								return;
							}
							videoDetail.setMy_praise_record(-1);
						}
						return;
					}
					showCenterToast("后台返回出错");
				}
			});
		}
	}

	private void loadRecommend(String id, final BaseListAdapter adapter, final boolean isHot) {
		// Hot mode asks for 6 items and the plain list for 3. Only the first recommendation list
		// is used, and action 29 is posted with that count.
		ApiClient.getInstance().getRecommend(id, isHot ? 6 : 3, "1", new JSONApiHelper.StringResponseListener() {
			@Override
			public void onResponse(String json) {
				if (json != null) {
					RecommendData data = new GsonBuilder().create().fromJson(json, RecommendData.class);
					if (data.getRecommendList() == null) {
						return;
					}
					if (adapter != null) {
						adapter.setItems(data.getListByIndex(0));
					}
					postUserAction(29, isHot ? "6" : "3", 0);
				}
			}
		});
	}

	private void playVideoProgram(String url, String playToken) {
		// An empty URL only logs, so nothing plays and no remind appears.
		if (TextUtils.isEmpty(url)) {
			Logger.warn("playVideoProgram url is empty");
			return;
		}
		// The demand URL gets hls, the tokens and the verify code; rate is added only when not
		// "normal". The result is kept in playUrl for startPlay, which may run later from the
		// mobile-data dialog or a remind button.
		Uri.Builder builder = Uri.parse(url).buildUpon();
		builder.appendQueryParameter("accesstoken", AppConfig.accessToken);
		builder.appendQueryParameter("programid", programId);
		builder.appendQueryParameter("playtype", "demand");
		builder.appendQueryParameter("protocol", "hls");
		builder.appendQueryParameter("playtoken", playToken);
		builder.appendQueryParameter("verifycode", "" + AppConfig.verifyCode);
		if (!"normal".equals(currentRate)) {
			builder.appendQueryParameter("rate", currentRate);
		}
		playUrl = builder.build().toString();
		Logger.debug("mPlayUrl:  " + Uri.parse(playUrl).buildUpon().clearQuery().build());
		checkNetworkAndPlay();
	}

	/**
	 * Every detail and ad field is cleared before loadData. A non-empty seriesId then goes through
	 * getSeriesInfo, otherwise straight to getEventInfo for events and getVideoInfo for videos.
	 */
	private void switchProgram(String programId, String seriesId, int programType) {
		this.programId = programId;
		this.seriesId = seriesId;
		this.programType = programType;
		seriesInfo = null;
		videoDetail = null;
		eventDetail = null;
		offTime = 0L;
		adOffTime = 0L;
		currentAdId = null;
		adIndex = 0;
		playState = STATE.free;
		loadData();
	}

	/**
	 * 初始化清晰度，优先使用上次播放的清晰度
	 */
	private void initRate(List<String> rates, String rate) {
		// An explicit rate is used as given and rateList is left unchanged. Otherwise the last
		// saved rate wins if the program offers it, else the first offered one: with [hd, sd] and
		// saved sd, sd plays; with saved 4k, hd plays. No rates keeps "normal" and saves nothing.
		if (TextUtils.isEmpty(rate)) {
			currentRate = "normal";
			rateList = rates;
			if (rateList == null || rateList.size() <= 0) {
				return;
			}
			String lastRate = PrefsManager.getInstance(this, AppConfig.prefsName).getString("VOD_LAST_PLAY_RATE");
			Logger.debug(TAG, "lastRate:" + lastRate);
			if (!TextUtils.isEmpty(lastRate) && rateList.contains(lastRate)) {
				currentRate = lastRate;
				return;
			}
			currentRate = rateList.get(0);
		} else {
			currentRate = rate;
		}
		PrefsManager.getInstance(this, AppConfig.prefsName).putString("VOD_LAST_PLAY_RATE", currentRate).commit();
	}

	private void playWithAd(boolean skipAd) {
		// Outside an ad state the ad list is fetched and decides what plays; inside one the
		// current ad is fetched again.
		if (playState != STATE.ad_after && playState != STATE.ad_middle && playState != STATE.ad_before) {
			getVideoAdList(skipAd);
			return;
		}
		playAd(playState, currentAdId);
	}

	private boolean hasNextAd(STATE state) {
		// Relies on the sorted list: the next ad is in the same slot when its insert time matches,
		// "0" for pre-roll, "-1" for post-roll, the current ad's time for mid-roll. With insert
		// times [0, 0, -1] in pre-roll, adIndex 0 gives true and adIndex 1 false. Other states
		// give false.
		boolean result = false;
		if (state == STATE.ad_before) {
			return adIndex < adList.list.size() - 1 && adList.list.get(adIndex + 1).insert_time.equals("0");
		}
		if (state == STATE.ad_after) {
			return adIndex < adList.list.size() - 1 && adList.list.get(adIndex + 1).insert_time.equals("-1");
		}
		if (state == STATE.ad_middle) {
			String insertTime = adList.list.get(adIndex).insert_time;
			if (adIndex < adList.list.size() - 1 && adList.list.get(adIndex + 1).insert_time.equals(insertTime)) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * 剧照地址
	 */
	private List<String> getStillUrls(int count) {
		// Without the matching detail the list is empty. Frames are taken every 1% of the program
		// starting at 5%: for a 3600-second video the step is 36, giving offsets 180, 216 and so
		// on. Event frames use absolute times with a date path formatted by DateFormats.dayFormat.
		if (isEvent() && eventDetail == null || !isEvent() && videoDetail == null) {
			return new ArrayList<>();
		}
		List<String> urls = new ArrayList<>();
		if (isEvent()) {
			double step = 1.0 * (eventDetail.getEnd_time() - eventDetail.getStart_time()) / 100.0;
			String iframeUrl = eventDetail.getIframe_url();
			for (int i = 0; i < count; i++) {
				long time = (long) (eventDetail.getStart_time() + (i + 5) * step);
				urls.add(iframeUrl + DateFormats.dayFormat.format(new Date(1000L * time)) + "/" + time + ".jpg");
			}
		} else {
			double step = 1.0 * videoDetail.getDuration() / 100.0;
			String iframeUrl = videoDetail.getIframe_url();
			for (int i = 0; i < count; i++) {
				urls.add(iframeUrl + (long) ((i + 5) * step) + ".jpg");
			}
		}
		if (urls.size() > 0) {
			return urls;
		}
		return new ArrayList<>();
	}

	/**
	 * 投屏状态下把断点发送给机顶盒
	 */
	private void sendOffTimeToBox(long time) {
		// The payload is an array holding one object with the numeric id and offtime; videos use
		// key videoid and type 2, events eventid and type 4. A non-numeric programId throws, which
		// is caught and only printed.
		try {
			if (!isEvent()) {
				JSONObject object = new JSONObject();
				object.put("videoid", Long.parseLong(programId));
				object.put("offtime", time);
				JSONArray array = new JSONArray();
				array.put(object);
				CastController.getInstance(this).sendPlayStatus(10102L, 2, array);
				return;
			}
			JSONObject object = new JSONObject();
			object.put("eventid", Long.parseLong(programId));
			object.put("offtime", time);
			JSONArray array = new JSONArray();
			array.put(object);
			CastController.getInstance(this).sendPlayStatus(10102L, 4, array);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void addStars(String starId) {
		// The horizontal strip is added at once; its adapter is set when the star list arrives.
		addSectionHeader("相关明星", "", 0, false, null);
		RecyclerView recyclerView = new RecyclerView(this);
		recyclerView.setPadding((int) AppConfig.dp2px(15.0F), (int) AppConfig.dp2px(10.0F), 0,
				(int) AppConfig.dp2px(10.0F));
		LinearLayoutManager manager = new LinearLayoutManager(this);
		manager.setOrientation(0);
		recyclerView.setLayoutManager(manager);
		mergeAdapter.addView(recyclerView);
		loadStars(recyclerView, starId);
	}

	private void playEventProgram(String url, String playToken) {
		// Events play as lookback between the detail's start and end times formatted by
		// DateFormatter. An empty URL or missing detail does nothing, and a user id below 0 gets
		// the login remind instead of the network check.
		if (!TextUtils.isEmpty(url)) {
			if (eventDetail == null) {
				return;
			}
			long startTime = eventDetail.getStart_time();
			long endTime = eventDetail.getEnd_time();
			Uri.Builder builder = Uri.parse(url).buildUpon();
			builder.appendQueryParameter("accesstoken", AppConfig.accessToken);
			builder.appendQueryParameter("programid", programId);
			builder.appendQueryParameter("playtype", "lookback");
			builder.appendQueryParameter("playtoken", playToken);
			builder.appendQueryParameter("protocol", "hls");
			if (!currentRate.equals("normal")) {
				builder.appendQueryParameter("rate", currentRate);
			}
			builder.appendQueryParameter("starttime", DateFormatter.formatTime(startTime));
			builder.appendQueryParameter("endtime", DateFormatter.formatTime(endTime));
			builder.appendQueryParameter("verifycode", "" + AppConfig.verifyCode);
			playUrl = builder.build().toString();
			Logger.debug("mPlayUrl:  " + Uri.parse(playUrl).buildUpon().clearQuery().build());
			if (AppConfig.userId < 0) {
				showRemind(1);
				return;
			}
			checkNetworkAndPlay();
		}
	}

	private void getVideoAdList(final boolean skipAd) {
		// A failed fetch shows the network remind. With ads, a pre-roll at adIndex is played
		// unless skipping, and without a pre-roll the program starts directly; with no ads the
		// program starts directly.
		Logger.debug(TAG, "mProgramId:" + programId);
		ApiClient.getInstance().getVideoAdList(programId, labelParam, AdListResp.class,
				new ServiceHelper.ResponseCallback<AdListResp>() {
					@Override
					public void onResponse(boolean success, AdListResp resp) {
						if (!success) {
							Logger.warn(TAG, "获取广告失败");
							showRemind(4);
							return;
						}
						if (resp != null && resp.list != null && resp.list.size() > 0) {
							Logger.info(TAG, "有广告");
							// is_vip and the sorted list are kept for the rest of this program's
							// ad handling.
							isVip = resp.is_vip == 1;
							adList = resp;
							adList.sortAdByInsertTime();
							Logger.debug(TAG, "mVideoAdList.list.size:  " + adList.list.size());
							if (!TextUtils.isEmpty(adList.list.get(adIndex).insert_time)
									&& adList.list.get(adIndex).insert_time.equals("0")) {
								if (!skipAd) {
									String adid = adList.list.get(adIndex).adid;
									setupAdController();
									playAd(STATE.ad_before, adid);
								}
							} else if (!skipAd) {
								if (isEvent()) {
									playEventProgram(eventDetail.getDemandUrlByPosition(0), eventDetail.getPlay_token());
								} else {
									playVideoProgram(videoDetail.getDemandUrlByPosition(0), videoDetail.getPlay_token());
								}
							}
							// A skip request from a non-VIP user opens the VIP order page; a VIP
							// user moves on with playNextAd.
							if (skipAd) {
								if (!isVip) {
									Intent intent = new Intent(VRPlayerActivity.this, OrderVipActivity.class);
									intent.putExtra("vodid", programId);
									startActivity(intent);
									return;
								}
								playNextAd();
								return;
							}
						} else {
							Logger.debug(TAG, "没有广告");
							if (skipAd) {
								playNextAd();
							}
							if (isEvent()) {
								playEventProgram(eventDetail.getDemandUrlByPosition(0), eventDetail.getPlay_token());
								return;
							}
							playVideoProgram(videoDetail.getDemandUrlByPosition(0), videoDetail.getPlay_token());
						}
					}
				});
	}

	private void postPlayError(int code) {
		UserActionPoster poster = UserActionPoster.getInstance(this);
		// Events and videos report under different type strings, with the error code as text.
		String type = isEvent() ? "0103" : "0104";
		poster.postErrorAction(type, programId, code + "", "http");
	}

	/**
	 * 获取评论并按引用关系组装成三级结构
	 */
	private void loadComments(String id) {
		// Requests up to 500 comments from page 1. A quote with one id is a reply to a top-level
		// comment and one with two ids a reply to a reply; longer quotes are dropped. The count
		// shows 999+ above 999.
		ApiClient.getInstance().getCommentList(id, 1, 500, new JSONApiHelper.StringResponseListener() {
			@Override
			public void onResponse(String json) {
				if (json != null) {
					Gson gson = new GsonBuilder().create();
					List<CommentChild> rootComments = new ArrayList<>();
					List<CommentChild> firstReplies = new ArrayList<>();
					List<CommentChild> secondReplies = new ArrayList<>();
					commentList = gson.fromJson(json, CommentListObject.class);
					if (commentList.getComment_list() != null) {
						if (commentList.getTotal() > 999) {
							commentCountText.setText("999+评论");
						} else {
							commentCountText.setText(commentList.getTotal() + "评论");
						}
						for (CommentListObject.CommentListItem item : commentList.getComment_list()) {
							CommentChild child = new CommentChild();
							child.setCommentInfo(item);
							if (TextUtils.isEmpty(item.getQuote_comment())) {
								rootComments.add(child);
								child.setParent(null);
								continue;
							}
							if (item.getQuote_comment().split("\\|").length == 1) {
								firstReplies.add(child);
								continue;
							}
							if (item.getQuote_comment().split("\\|").length == 2) {
								secondReplies.add(child);
							}
						}
						// Replies are attached to the first candidate whose id equals the first id
						// of their quote.
						for (CommentChild child : secondReplies) {
							for (CommentChild parent : firstReplies) {
								if (child.getCommentInfo().getQuote_comment()
										.split("\\|")[0].equals("" + parent.getCommentInfo().getComment_id())) {
									if (parent.getChildren() == null) {
										parent.setChildren(new ArrayList<>());
									}
									parent.getChildren().add(child);
									child.setParent(parent);
									break;
								}
							}
						}
						// For example, a quote of "23" hangs under top-level comment 23, and
						// "51|23" under reply 51. Only top-level comments go to the adapter, so a
						// reply whose parent is not in the list is not shown.
						for (CommentChild child : firstReplies) {
							for (CommentChild parent : rootComments) {
								if (child.getCommentInfo().getQuote_comment()
										.split("\\|")[0].equals("" + parent.getCommentInfo().getComment_id())) {
									if (parent.getChildren() == null) {
										parent.setChildren(new ArrayList<>());
									}
									parent.getChildren().add(child);
									child.setParent(parent);
									break;
								}
							}
						}
						// The input box shows 发表第N条评论 with N = total + 1.
						commentAdapter.setItems(rootComments);
						((TextView) findViewById(R.id.input_comment))
								.setText("发表第" + (commentList.getTotal() + 1) + "条评论");
						rootComments.size();
					}
				}
			}
		});
	}

	private void showRemind(int type) {
		// Type 3 without login is shown as the login remind (type 1). An existing remind fragment
		// is reused with the new type, and the listener is set on every call.
		if (type == 3 && !isLoggedIn()) {
			showRemind(1);
			return;
		}
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.remind_fragment_holder);
		remindHolder.setVisibility(View.VISIBLE);
		RemindFragment remindFragment;
		if (!(fragment instanceof RemindFragment)) {
			remindFragment = RemindFragment.newInstance(type);
		} else {
			remindFragment = (RemindFragment) fragment;
			remindFragment.setType(type);
		}
		remindFragment.setListener(remindCallback);
		getSupportFragmentManager().beginTransaction().replace(R.id.remind_fragment_holder, remindFragment)
				.commitAllowingStateLoss();
	}

	private void showCenterToast(String msg) {
		Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	private long getCurrentPosition() {
		// Position from the VR view, divided by 1000 in onPause to get seconds; 0 once the view
		// has been released.
		if (videoView != null) {
			return videoView.getCurPosition();
		}
		return 0L;
	}

	private void showErrorPage(int type) {
		// Hides the player and comment bar and shows the error layout. Type 1 is a data error, -1
		// no network, anything else a server error, and each kind shows its toast only once per
		// activity. Both refresh actions show loading and reload everything.
		stopMultiScreenSync();
		int mode = orientationMode;
		errorShown = true;
		errorLayout.setVisibility(View.VISIBLE);
		findViewById(R.id.player_wrap).setVisibility(View.GONE);
		commentBar.setVisibility(View.GONE);
		findViewById(R.id.error_layout_name).setVisibility(View.VISIBLE);
		pageStateLayout.showContent();
		TextView errorMsg = (TextView) findViewById(R.id.error_msg);
		if (type == 1) {
			errorMsg.setText("数据异常，请稍后重试");
			pageStateLayout.setError(R.drawable.image_service_exception, "数据异常", true).show();
			if (!dataErrorToasted) {
				showCenterToast("数据访问异常");
				dataErrorToasted = true;
			}
		} else if (type == -1) {
			errorMsg.setText("网络未连接，请稍后重试");
			pageStateLayout.setError(R.drawable.image_network_not_connection, "网络未连接", true).show();
			if (!networkErrorToasted) {
				showCenterToast("网络未连接，检查网络设置");
				networkErrorToasted = true;
			}
		} else {
			errorMsg.setText("后台返回错误，请稍后重试");
			pageStateLayout.setError(R.drawable.image_server_return_false, "后台返回错误", true).show();
			if (!serverErrorToasted) {
				serverErrorToasted = true;
				showCenterToast("页面后台返回错误");
			}
		}
		errorLayout.findViewById(R.id.error_refresh).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				pageStateLayout.showLoading();
				loadData();
			}
		});
		pageStateLayout.setRefreshListener(new PageStateLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				pageStateLayout.showLoading();
				loadData();
			}
		});
	}

	private long getVideoDuration() {
		if (videoView != null) {
			return videoView.getDuration();
		}
		return 0L;
	}

	private void resumePlay() {
		// Ad states replay the current ad, movie replays the program, and free does nothing.
		if (playState != STATE.ad_after && playState != STATE.ad_middle && playState != STATE.ad_before) {
			if (playState == STATE.movie) {
				replay();
			}
		} else {
			playAd(playState, currentAdId);
		}
	}

	private void replay() {
		// With refreshPlayToken set, the detail is fetched again for a new play token before
		// playing.
		if (refreshPlayToken) {
			Logger.debug(TAG, "刷新playToken再播放");
			if (isEvent()) {
				refreshEventInfo();
				return;
			}
			refreshVideoInfo();
			return;
		}
		Logger.debug(TAG, "不刷新playToken直接播放");
		if (isEvent()) {
			playEventProgram(eventDetail.getDemandUrlByPosition(0), eventDetail.getPlay_token());
			return;
		}
		playVideoProgram(videoDetail.getDemandUrlByPosition(0), videoDetail.getPlay_token());
	}

	private void setEnter() {
		// Called from onPrepared; enteredProgramId is set only when the server replies, which is
		// what allows setExit to report.
		Logger.debug(TAG, "~~~~~setEnter~~~~~");
		ApiClient.getInstance().setEnter(programId, new JSONApiHelper.StringResponseListener() {
			@Override
			public void onResponse(String json) {
				Logger.info(TAG, "setEnter:" + json);
				enteredProgramId = programId;
			}
		});
	}

	private void setExit() {
		Logger.debug(TAG, "~~~~~setExit~~~~~");
		if (TextUtils.isEmpty(enteredProgramId)) {
			return;
		}
		ApiClient.getInstance().setExit(programId, new JSONApiHelper.StringResponseListener() {
			@Override
			public void onResponse(String json) {
				Logger.info(TAG, "setExit:" + json);
				enteredProgramId = "";
			}
		});
	}

	private void readIntent() {
		// tempSeekTime copies the intent offset so onPrepared can still seek there after
		// getVideoInfo replaces offTime with the server's off_time.
		programId = getIntent().getStringExtra("EXTRA_PROGRAM_ID");
		seriesId = getIntent().getStringExtra("EXTRA_SERIES_ID");
		programType = getIntent().getIntExtra("EXTRA_PROGRAM_TYPE", 2);
		offTime = getIntent().getLongExtra("EXTRA_OFF_TIME", 0L);
		tempSeekTime = offTime;
		labelParam = getIntent().getStringExtra("EXTRA_LABEL_PARAM");
		actionParam = getIntent().getLongExtra("EXTRA_ACTION_PARAM", -1L);
	}

	private void initViews() {
		playerWrap = findViewById(R.id.player_wrap);
		videoView = (EvoVrVideoView) findViewById(R.id.evo_vr_video_view);
		loadingView = findViewById(R.id.player_loading_view);
		detailListView = (ListView) findViewById(R.id.vod_liveView);
		pageStateLayout = (PageStateLayout) findViewById(R.id.page_state);
		remindHolder = findViewById(R.id.remind_fragment_holder);
		playbackCorner = findViewById(R.id.img_playback_corner);
		commentBar = findViewById(R.id.pop_view_comment);
		commentBar.setOnClickListener(commentClickListener);
		floatToTop = findViewById(R.id.float_to_top);
		floatToTop.setVisibility(View.INVISIBLE);
		tryWatchNotice = (TextView) findViewById(R.id.notice_try_watch_view);
		adMediaController = (AdMediaController) findViewById(R.id.ad_media_controller);
		adMediaController.setVisibility(View.GONE);
		errorLayout = findViewById(R.id.error_layout);
		adPausePictureView = findViewById(R.id.ad_pause_picture_view);
		adPauseSwitcher = (AdImageSwitcher) findViewById(R.id.ad_pause_switcher);
		adAngle = (ImageView) findViewById(R.id.ad_angle);
		adClose = (ImageView) findViewById(R.id.ad_close);
		// Sizes are read once here; later changes go through onConfigurationChanged using these
		// values.
		screenHeight = ScreenSize.getScreenHeight();
		screenWidth = ScreenSize.getScreenWidth();
		// 竖屏播放区域按 16:9 计算高度
		ViewGroup.LayoutParams layoutParams = playerWrap.getLayoutParams();
		// The portrait player height is 9/16 (0.5625) of the shorter side: 1080 pixels give 607.
		int height = layoutParams.height = (int) (Math.min(screenHeight, screenWidth) * 0.5625);
		playerWrap.setLayoutParams(layoutParams);
		portraitHeight = height;
		Logger.debug(TAG, "screenHeight = " + screenHeight);
		Logger.debug(TAG, "screenWidth = " + screenWidth);
		Logger.debug(TAG, "portraitHeight = " + portraitHeight);
	}

	private void initVrController() {
		vrController = new VrPlayerController(this,
				(RelativeLayout) findViewById(R.id.evo_mp_ctl_top_layout),
				(RelativeLayout) findViewById(R.id.evo_mp_ctl_center_layout),
				(RelativeLayout) findViewById(R.id.evo_mp_ctl_bottom_layout),
				videoView, true);
	}

	private void initPlayer() {
		// All listeners are attached before the controller is created and bound.
		videoView.setVRMode(101, 1, 201, false);
		videoView.init();
		videoView.setVideoStatus(0);

		videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
			/**
			 * 播放时间控制
			 */
			@Override
			public void onPrepared(IMediaPlayer mp) {
				Logger.info(TAG, "onPrepared");
				// Switching to movie here lets onPause, resumePlay and onActivityResult treat the
				// main stream as playing.
				playState = STATE.movie;
				vrController.playStart();
				vrController.hideLoading();
				setEnter();
				hideLoadingFragment();

				Logger.debug(TAG, String.format("offTime:%s;tempSeekTime:%s", Long.valueOf(offTime),
						Long.valueOf(tempSeekTime)));
				// The intent offset wins over the server position. Both are cleared after seeking,
				// so a later prepare starts from 0 unless onPause or an error stores a new
				// offTime; an offTime of 120 seeks to 120000 ms.
				long breakOff = tempSeekTime > 0L ? tempSeekTime : offTime;
				if (breakOff > 0L) {
					videoView.seekTo(breakOff * 1000L);
				}
				offTime = 0L;
				tempSeekTime = 0L;

				if (needResume) {
					needResume = false;
				}
			}
		});

		videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(IMediaPlayer mp) {
				Logger.info(TAG, "onCompletion");
				setExit();

				// The first post-roll ad ("-1") becomes adIndex; with none, the end-of-program
				// flow runs at once.
				String adid = "";
				if (adList != null && adList.list != null && adList.list.size() > 0) {
					for (int i = 0; i < adList.list.size(); i++) {
						if (adList.list.get(i).insert_time.equals("-1")) {
							adid = adList.list.get(i).adid;
							adIndex = i;
							break;
						}
					}
				}
				if (TextUtils.isEmpty(adid)) {
					playNextAfterMovie();
					return;
				}
				setupAdController();
				playAd(STATE.ad_after, adid);
			}
		});

		videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(IMediaPlayer mp, int what, int extra) {
				Logger.error(TAG, "onError what:" + what + " extra:" + extra);
				// Every error reports exit and play error 9. extra 404 shows the play-error
				// remind; 401 stops playback and shows the purchase remind, and an unpurchased
				// video also stores its free-trial length as offTime for the next onPrepared;
				// extra 0 with no network shows the network remind; all others the play-error
				// remind. Returning true marks the error handled.
				setExit();
				postPlayError(9);

				if (extra == 404) {
					Logger.error(TAG, "error:404--资源已被删除");
					Toast.makeText(VRPlayerActivity.this, "资源已被删除", Toast.LENGTH_SHORT).show();
					showPlayError();
					return true;
				}
				if (extra == 401) {
					Logger.error(TAG, "error:401--鉴权失败");
					if (!isEvent() && videoDetail.getIs_purchased() == 0) {
						if (videoView != null) {
							videoView.stopCallBack();
						}
						showRemind(3);
						offTime = videoDetail.getFree_trial_time();
						return true;
					}
					if (videoView != null) {
						videoView.stopCallBack();
					}
					showRemind(3);
					return true;
				}
				if (extra == 0 && NetworkUtils.getNetworkType(VRPlayerActivity.this) == 0) {
					showRemind(4);
					return true;
				}
				showPlayError();
				return true;
			}
		});

		videoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(IMediaPlayer mp, int what, int extra) {
				// Buffering start and end toggle the VR controller's spinner; other info codes are
				// consumed with no action.
				switch (what) {
				case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
					vrController.showLoading();
					break;
				case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
					vrController.hideLoading();
					break;
				default:
					break;
				}
				return true;
			}
		});

		initVrController();
		videoView.BindController(vrController);
	}

	private void initListeners() {
		errorLayout.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		floatToTop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				detailListView.smoothScrollToPosition(0);
			}
		});
		detailListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The to-top button shows once the first visible row is past index 3.
				if (firstVisibleItem > 3) {
					floatToTop.setVisibility(View.VISIBLE);
				} else {
					floatToTop.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
		});
		adMediaController.setOnAdEventCallback(new AdMediaController.AdEventCallback() {
			@Override
			public void onNextAd() {
				playNextAd();
			}

			@Override
			public void onMuteChanged(boolean silent) {
			}

			@Override
			public void onStart() {
				// A saved ad position is applied once, then the countdown tick starts one second
				// later.
				if (adOffTime != 0L) {
					adMediaController.getPlayer().seekTo(adOffTime * 1000L);
				}
				adOffTime = 0L;
				adHandler.sendEmptyMessageDelayed(0, 1000L);
			}

			@Override
			public void onPause() {
			}

			@Override
			public void onBack() {
				VRPlayerActivity.this.onBackPressed();
			}

			@Override
			public void onFullScreen() {
			}

			@Override
			public void onComplete() {
			}

			@Override
			public void onStop() {
				// Only the countdown tick and the link rotation are cancelled; messages 1, 3 and 4
				// already queued are left.
				adHandler.removeMessages(0);
				adHandler.removeMessages(2);
			}
		});
	}

	/**
	 * 是否为直播/回看节目
	 */
	private boolean isEvent() {
		return programType == 4 || programType == 99;
	}

	private void loadData() {
		// Before loading, the ad controller and all queued ad messages are cleared so nothing from
		// the previous program fires. The pause ad is requested in parallel with the detail.
		pageStateLayout.showLoading();
		adMediaController.reset();
		if (adHandler != null) {
			adHandler.removeCallbacksAndMessages(null);
		}
		if (!TextUtils.isEmpty(seriesId)) {
			getSeriesInfo();
		} else if (isEvent()) {
			getEventInfo();
		} else {
			getVideoInfo();
		}
		getPauseAd();
	}

	private void getSeriesInfo() {
		// Only this path checks the network up front, showing the network error page. An empty
		// reply is a data error (1), any ret other than 0 a server error (0).
		if (!NetworkUtils.isNetworkAvailable(this)) {
			showErrorPage(-1);
			return;
		}
		showContentLayout();
		ApiClient.getInstance().getSeriesInfo(seriesId, 1, 1000, new JSONApiHelper.StringResponseListener() {
			@Override
			public void onResponse(String json) {
				if (TextUtils.isEmpty(json)) {
					Logger.error(TAG, "getSeriesInfo response is empty");
					showErrorPage(1);
					return;
				}
				Gson gson = new GsonBuilder().serializeNulls().create();
				seriesInfo = gson.fromJson(json, SeriesInfoListObject.class);
				if (seriesInfo != null && seriesInfo.ret == 0) {
					Logger.debug(TAG, "getSeriesInfo success");
					handleSeriesInfoResult();
					return;
				}
				Logger.error(TAG, "getSeriesInfo happen exception");
				showErrorPage(0);
			}
		});
	}

	private void handleSeriesInfoResult() {
		// lastViewedIndex restarts at 0 for each series.
		pageStateLayout.showContent();
		lastViewedIndex = 0;
		if (seriesInfo == null) {
			return;
		}
		isFavorite = seriesInfo.getIs_favourite() == 1;
		Logger.debug(TAG, "handleSeriesInfoResult current favorite:" + isFavorite);
		List<SeriesInfoListObject.SeriesInfoListItem> videoList = seriesInfo.getVideo_list();
		// 按日期编号的剧集统一为倒序
		if (videoList != null && videoList.size() > 0 && videoList.get(0).getSeries_idx().length() >= 8
				&& videoList.size() > 1
				&& Long.parseLong(videoList.get(0).getSeries_idx()) < Long.parseLong(videoList.get(1).getSeries_idx())) {
			Collections.reverse(videoList);
		}
		// Adjacent items with the same getPlayShowEvent_idx collapse to the first; i-- rechecks
		// the same position after a removal, so A, A, A, B becomes A, B. The entry whose
		// series_idx equals last_viewed_idx then sets lastViewedIndex.
		if (videoList != null && videoList.size() >= 2) {
			for (int i = 1; i < videoList.size(); i++) {
				if (videoList.get(i).getPlayShowEvent_idx().equals(videoList.get(i - 1).getPlayShowEvent_idx())) {
					videoList.remove(i);
					i--;
				}
			}
			for (SeriesInfoListObject.SeriesInfoListItem item : videoList) {
				if (item.getSeries_idx().equals(seriesInfo.getLast_viewed_idx())) {
					lastViewedIndex = videoList.indexOf(item);
				}
			}
		}
		if (videoList != null && videoList.size() > 0) {
			if (lastViewedIndex > videoList.size() - 1) {
				lastViewedIndex = 0;
			}
			// The chosen episode becomes programId; a set actionParam is reported, then the
			// matching detail request starts.
			programId = videoList.get(lastViewedIndex).getVideo_id();
			if (actionParam != -1L) {
				postUserAction(1, "" + actionParam, 0);
			}
			if (programType != 4 && programType != 99) {
				getVideoInfo();
				return;
			}
			getEventInfo();
			return;
		}
		// An empty series list is a data error.
		Toast.makeText(this, "电影剧集未发现该电影", Toast.LENGTH_SHORT).show();
		showErrorPage(1);
	}

	private void getVideoInfo() {
		// Flow: parse the detail, set rate and position, rebuild the list, then check login,
		// purchase and ad settings to choose between the ad chain, a trial and direct playback.
		ApiClient.getInstance().getVideoInfo(programId, new JSONApiHelper.StringResponseListener() {
			@Override
			public void onResponse(String json) {
				if (TextUtils.isEmpty(json)) {
					showErrorPage(1);
					return;
				}
				pageStateLayout.showContent();
				Gson gson = new GsonBuilder().create();
				videoDetail = gson.fromJson(json, VideoDetail.class);
				if (videoDetail != null && videoDetail.ret == 0) {
					Logger.debug(TAG, "getVideoInfo success");
					isFavorite = videoDetail.getIs_favourite() == 1;
					Logger.debug(TAG, "getVideoInfo current favorite:" + String.valueOf(isFavorite));
					// Server resume position; while casting it is also sent to the box.
					offTime = videoDetail.getOff_time();
					if (isCasting) {
						Logger.debug(TAG, "投屏状态下需要向机顶盒发送数据");
						sendOffTimeToBox(offTime);
					}
					initRate(videoDetail.getRate_list(), null);
					if (videoDetail.getMark_info() != null) {
						// mark_info is turned into JSON by dropping its first 9 characters,
						// putting the "mark_list" key in front and wrapping the result in braces,
						// then parsed into MarkInfo.
						String temp1 = "\"mark_list\"" + videoDetail.getMark_info().substring(9);
						String temp2 = "{" + temp1 + "}";
						Gson markGson = new Gson();
						markInfo = markGson.fromJson(temp2, MarkInfo.class);
					}
					// The list is rebuilt before the playback decision, so details show even when
					// a remind follows.
					initDetailList();
					// A user id below 0 gets the login remind and no playback.
					if (AppConfig.userId < 0) {
						showRemind(1);
						return;
					}
					remindHolder.setVisibility(View.GONE);
					// With a play token and a purchase, the ad path runs when the video_ad
					// preference (default 1) is on and the detail needs ads; otherwise the program
					// plays directly.
					if (!TextUtils.isEmpty(videoDetail.getPlay_token()) && videoDetail.getIs_purchased() != 0) {
						tryWatchNotice.setVisibility(View.GONE);
						if (PrefsManager.getInstance(VRPlayerActivity.this, AppConfig.prefsName).getInt("video_ad", 1) == 1
								&& videoDetail.getAd_needed() == 1) {
							Logger.info(TAG, "getVideoInfo start to getAdList");
							playWithAd(false);
							return;
						}
					} else {
						// Unpurchased: with try_watch off the purchase remind shows; otherwise
						// playback starts from 0 with a notice of free_trial_time in whole
						// minutes, 300 seconds showing 5.
						Logger.debug(TAG, "未购买");
						if (PrefsManager.getInstance(VRPlayerActivity.this, AppConfig.prefsName).getInt("try_watch", 1) != 1) {
							showRemind(3);
							return;
						}
						offTime = 0L;
						tryWatchNotice.setVisibility(View.VISIBLE);
						int minutes = videoDetail.getFree_trial_time() / 60;
						Logger.debug(TAG, "试看时长：" + minutes);
						tryWatchNotice.setText(String.format(getResources().getString(R.string.trywatch_time_notice),
								Integer.valueOf(minutes)));
					}
					playVideoProgram(videoDetail.getDemandUrlByPosition(0), videoDetail.getPlay_token());
					return;
				}
				// 7102 and 7022 only change the log level; every failure shows the server error
				// page.
				if (videoDetail != null && (videoDetail.ret == 7102 || videoDetail.ret == 7022)) {
					Logger.warn(TAG, "getVideoInfo error");
				} else {
					Logger.error(TAG, "getVideoInfo failed ");
				}
				showErrorPage(0);
			}
		});
	}

	/**
	 * 重新获取点播详情以刷新 playToken
	 */
	private void refreshVideoInfo() {
		// Used by replay: the same login, purchase and trial checks as getVideoInfo, but no list
		// rebuild, no ad path and no offTime from the server.
		ApiClient.getInstance().getVideoInfo(programId, new JSONApiHelper.StringResponseListener() {
			@Override
			public void onResponse(String json) {
				if (TextUtils.isEmpty(json)) {
					showErrorPage(1);
					return;
				}
				Gson gson = new GsonBuilder().create();
				videoDetail = gson.fromJson(json, VideoDetail.class);
				if (videoDetail != null && videoDetail.ret == 0) {
					Logger.debug(TAG, "getVideoInfo success");
					if (AppConfig.userId < 0) {
						showRemind(1);
						return;
					}
					remindHolder.setVisibility(View.GONE);
					if (TextUtils.isEmpty(videoDetail.getPlay_token()) || videoDetail.getIs_purchased() == 0) {
						Logger.debug(TAG, "未购买");
						if (PrefsManager.getInstance(VRPlayerActivity.this, AppConfig.prefsName).getInt("try_watch", 1) != 1) {
							showRemind(3);
							return;
						}
						offTime = 0L;
						tryWatchNotice.setVisibility(View.VISIBLE);
						int minutes = videoDetail.getFree_trial_time() / 60;
						tryWatchNotice.setText(String.format(getResources().getString(R.string.trywatch_time_notice),
								Integer.valueOf(minutes)));
					}
					playVideoProgram(videoDetail.getDemandUrlByPosition(0), videoDetail.getPlay_token());
					return;
				}
				if (videoDetail != null && (videoDetail.ret == 7102 || videoDetail.ret == 7022)) {
					Logger.warn(TAG, "getVideoInfo error");
				} else {
					Logger.error(TAG, "getVideoInfo failed ");
				}
				showErrorPage(0);
			}
		});
	}

	private void getEventInfo() {
		// Like getVideoInfo for events, but an unpurchased event has no trial: a user id below 0
		// gets the login remind, otherwise the purchase remind.
		ApiClient.getInstance().getEventInfo(programId, new JSONApiHelper.StringResponseListener() {
			@Override
			public void onResponse(String json) {
				if (TextUtils.isEmpty(json)) {
					showErrorPage(1);
					return;
				}
				pageStateLayout.showContent();
				Gson gson = new GsonBuilder().create();
				eventDetail = gson.fromJson(json, EventDetail.class);
				if (eventDetail != null && eventDetail.ret == 0) {
					Logger.debug(TAG, "getEventInfo success");
					initRate(eventDetail.getRate_list(), null);
					if (eventDetail.getMark_info() != null) {
						String temp1 = "\"mark_list\"" + eventDetail.getMark_info().substring(9);
						String temp2 = "{" + temp1 + "}";
						Gson markGson = new Gson();
						markInfo = markGson.fromJson(temp2, MarkInfo.class);
					}
					isFavorite = eventDetail.getIs_favourite() == 1;
					Logger.debug(TAG, "getEventInfo current favorite:" + String.valueOf(isFavorite));
					offTime = eventDetail.getOff_time();
					if (isCasting) {
						Logger.debug(TAG, "投屏状态下需要向机顶盒发送数据");
						sendOffTimeToBox(offTime);
					}
					initDetailList();
					remindHolder.setVisibility(View.GONE);
					if (!TextUtils.isEmpty(eventDetail.getPlay_token()) && eventDetail.getIs_purchased() != 0) {
						if (PrefsManager.getInstance(VRPlayerActivity.this, AppConfig.prefsName).getInt("video_ad", 1) == 1
								&& eventDetail.getAd_needed() == 1) {
							Logger.info(TAG, "getEventInfo start to getAdList");
							playWithAd(false);
							return;
						}
						playEventProgram(eventDetail.getDemandUrlByPosition(0), eventDetail.getPlay_token());
						return;
					}
					if (AppConfig.userId < 0) {
						showRemind(1);
						return;
					}
					showRemind(3);
					return;
				}
				if (eventDetail != null && (eventDetail.ret == 7102 || eventDetail.ret == 7022)) {
					Logger.warn(TAG, "getEventInfo error");
				} else {
					Logger.error(TAG, "getEventInfo failed");
				}
				showErrorPage(0);
			}
		});
	}

	/**
	 * 重新获取节目详情以刷新 playToken
	 */
	private void refreshEventInfo() {
		// Replay path for events: refetches the token and plays, or shows the same reminds, with
		// no list rebuild and no ads.
		ApiClient.getInstance().getEventInfo(programId, new JSONApiHelper.StringResponseListener() {
			@Override
			public void onResponse(String json) {
				if (TextUtils.isEmpty(json)) {
					showErrorPage(1);
					return;
				}
				pageStateLayout.showContent();
				Gson gson = new GsonBuilder().create();
				eventDetail = gson.fromJson(json, EventDetail.class);
				if (eventDetail != null && eventDetail.ret == 0) {
					Logger.debug(TAG, "getEventInfo success");
					if (!TextUtils.isEmpty(eventDetail.getPlay_token()) && eventDetail.getIs_purchased() != 0) {
						playEventProgram(eventDetail.getDemandUrlByPosition(0), eventDetail.getPlay_token());
						return;
					}
					if (AppConfig.userId < 0) {
						showRemind(1);
						return;
					}
					showRemind(3);
					return;
				}
				if (eventDetail != null && (eventDetail.ret == 7102 || eventDetail.ret == 7022)) {
					Logger.warn(TAG, "getEventInfo error");
				} else {
					Logger.error(TAG, "getEventInfo failed");
				}
				showErrorPage(0);
			}
		});
	}

	/**
	 * 暂停广告
	 */
	private void getPauseAd() {
		// Pause-ad images are requested with position "3022" and the current label. The switcher
		// is filled only when the first item has an image URL; a failed request leaves it as it
		// was.
		ApiClient.getInstance().getAdList("3022", labelParam, AdListResp.class,
				new ServiceHelper.ResponseCallback<AdListResp>() {
					@Override
					public void onResponse(boolean success, AdListResp resp) {
						if (resp != null && resp.list != null && resp.list.size() > 0
								&& !TextUtils.isEmpty(resp.list.get(0).ad_url)) {
							adPauseSwitcher.setImageUrls(resp.list, 2);
						}
					}
				});
	}

	private void setupAdController() {
		// The VIP badge shows only for a VIP user with a positive user id. The title follows the
		// same rule as the player title in addButtonsBlock.
		if (isVip && AppConfig.userId > 0) {
			adMediaController.setVipImageVisibility(View.VISIBLE);
		} else {
			adMediaController.setVipImageVisibility(View.GONE);
		}
		String title;
		if (isEvent()) {
			if (eventDetail.getEvent_idx().length() >= 8) {
				title = eventDetail.getEvent_name() + "  " + eventDetail.getPlayShowEvent_idx();
			} else {
				title = eventDetail.getEvent_name();
			}
		} else {
			title = videoDetail.getVideo_name();
		}
		adMediaController.setTitleText(title);
	}

	private void initAdButtons() {
		// adLinkIndex restarts for each ad; the handlers are replaced per ad and read adIndex when
		// tapped.
		adLinkIndex = 0;
		adMediaController.getDetailButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (adList != null && adList.list != null && adIndex < adList.list.size()
						&& adList.list.get(adIndex).urls != null
						&& adLinkIndex < adList.list.get(adIndex).urls.length
						&& !TextUtils.isEmpty(adList.list.get(adIndex).urls[adLinkIndex])) {
					int[] linkTypes = adList.list.get(adIndex).link_types;
					String[] urls = adList.list.get(adIndex).urls;
					LinkHandler.open(VRPlayerActivity.this, linkTypes, urls);
					return;
				}
				Toast.makeText(VRPlayerActivity.this, "暂无广告详情", Toast.LENGTH_LONG).show();
			}
		});
		// 跳过广告
		adMediaController.getTimeButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// An ad flagged is_vip can be skipped without login: adIndex jumps to the last ad,
				// so playNextAd finds no next ad and leaves the ad chain.
				if (adList.list.get(adIndex).is_vip == 1) {
					adOffTime = 0L;
					adIndex = adList.list.size() - 1;
				} else {
					if (!isLoggedIn()) {
						Intent intent = new Intent(VRPlayerActivity.this, LoginActivity.class);
						startActivityForResult(intent, 1);
						return;
					}
					// The position in the ad (seconds) is kept in adOffTime before rewinding. If
					// the user comes back from the order page without buying, onStart can
					// seek there again.
					adOffTime = adMediaController.getPlayer().getCurrentPosition() / 1000L;
					adMediaController.getPlayer().seekTo(0);
					Logger.debug(TAG, "adOffTime:  " + adOffTime);
					Logger.debug("adSecond ,adOffTime:" + adOffTime);
					// A non-VIP user goes to the order page. A VIP user moves adIndex to the
					// slot's last ad, and playNextAd then ends the slot.
					if (!isVip) {
						Intent intent = new Intent(VRPlayerActivity.this, OrderVipActivity.class);
						intent.putExtra("vodid", programId);
						intent.putExtra("series_id", seriesId);
						intent.putExtra("type", isEvent() ? 3 : 98);
						intent.putExtra("name", isEvent() ? eventDetail.getEvent_name() : videoDetail.getVideo_name());
						startActivity(intent);
						fromOrderPage = true;
						return;
					}
					while (hasNextAd(playState)) {
						adIndex++;
					}
					STATE state = playState;
					STATE middle = STATE.ad_middle;
				}
				playNextAd();
			}
		});
		// Link rotation starts only when the ad has more than one link.
		if (adList.list.get(adIndex).urls != null && adList.list.get(adIndex).urls.length > 1) {
			adHandler.sendEmptyMessageDelayed(2, adList.list.get(adIndex).url_times[0]);
		}
	}

	/**
	 * 网络类型：-1 无网络，1 WiFi，2 移动网络，3 移动网络（cmnet）
	 */
	public int getNetworkType(Context context) {
		// The extra info is compared with cmnet ignoring case; connection types other than mobile
		// and WiFi count as no network.
		NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		if (activeNetworkInfo == null) {
			return -1;
		}
		int type = activeNetworkInfo.getType();
		if (type == ConnectivityManager.TYPE_MOBILE) {
			String extraInfo = activeNetworkInfo.getExtraInfo();
			if (extraInfo != null && extraInfo.toLowerCase().equals("cmnet")) {
				return 3;
			}
			return 2;
		}
		return type == ConnectivityManager.TYPE_WIFI ? 1 : -1;
	}

	public void showDialogFragment(int type) {
		// Dialogs are found by the type number as tag. The back stack is popped first, and each
		// case shows its fragment only if the tag does not already hold one of its class; types 1
		// and 5 show nothing.
		DialogFragment fragment = (DialogFragment) getSupportFragmentManager().findFragmentByTag("" + type);
		getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		switch (type) {
		case 1:
		case 5:
			break;
		case 2:
			if (!(fragment instanceof TVShowFragment)) {
				// Selecting an index in the episode picker plays that item of the series list.
				TVShowFragment showFragment = TVShowFragment.newInstance(programId, seriesInfo);
				showFragment.setOnEpisodeSelectListener(new TVShowFragment.OnEpisodeSelectListener() {
					@Override
					public void onEpisodeSelect(String videoId, String seriesId, String name, int index) {
						playNewEventItem(seriesInfo.getVideo_list().get(index));
					}
				});
				showFragment.show(transaction, "" + type);
			}
			break;
		case 3:
			if (!(fragment instanceof RecomendFragment)) {
				// A recommended program replaces the current one through switchProgram, an episode
				// of the series through playNewEventItem.
				RecomendFragment recomendFragment = RecomendFragment.newInstance(programId, seriesInfo);
				recomendFragment.setOnItemSelectListener(new RecomendFragment.OnItemSelectListener() {
					@Override
					public void onRecommendSelect(RecommendData.RecommendInfo info) {
						switchProgram(info.getId(), info.getSeries_id(), info.getType());
					}

					@Override
					public void onSeriesItemSelect(SeriesInfoListObject.SeriesInfoListItem item) {
						playNewEventItem(item);
					}
				});
				recomendFragment.show(transaction, "" + type);
				return;
			}
			break;
		case 4:
			if (!(fragment instanceof PortalShareFullScreenDialog)) {
				String desc;
				String postUrl;
				String id;
				String name;
				String postUrlBySize;
				int shareType;
				if (isEvent()) {
					desc = eventDetail.getDesc();
					postUrl = eventDetail.getPoster_list().getPostUrl();
					id = programId;
					name = eventDetail.getEvent_name();
					postUrlBySize = eventDetail.getPoster_list().getPostUrlBySize("640x338");
					shareType = 4;
				} else {
					desc = videoDetail.getDesc();
					postUrl = videoDetail.getPoster_list().getPostUrl();
					id = programId;
					name = videoDetail.getVideo_name();
					postUrlBySize = videoDetail.getPoster_list().getPostUrlBySize("640x338");
					shareType = 2;
				}
				PortalShareFullScreenDialog.newInstance(desc, postUrl, id, name, postUrlBySize, shareType)
						.show(getSupportFragmentManager(), "PortalShareFragment");
				shareShown = true;
				return;
			}
			break;
		case 6:
			if (!(fragment instanceof DownloadFragment)) {
				// Mirrors downloadClickListener: a multi-episode series or several rates open
				// DownloadFragment, a single rate queues directly with the same status toasts.
				int networkType = getNetworkType(this);
				SeriesInfoListObject series = seriesInfo;
				DownloadFragment downloadFragment;
				if (series != null && seriesInfo.getVideo_list() != null && seriesInfo.getSeries_num() > 1) {
					downloadFragment = DownloadFragment.newInstance(isEvent() ? 3 : 98, seriesInfo,
							(ArrayList) rateList, currentRate);
				} else {
					if (rateList == null || rateList.size() <= 1) {
						int status = DownloadManager.getInstance().addDownload(programId, currentRate);
						Toast toast;
						if (status != 100) {
							switch (status) {
							case 0:
								return;
							case 1: {
								String msg;
								if (networkType == -1) {
									msg = "当前网络未连接,<Br>等待连接WiFi网络再下载";
								} else {
									if (networkType != 2 && networkType != 3) {
										return;
									}
									msg = "当前正使用数据流量,<Br>请连接WiFi网络再下载";
								}
								toast = Toast.makeText(this, Html.fromHtml(msg), Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								break;
							}
							case 2:
								toast = Toast.makeText(this, "请不要重复下载", Toast.LENGTH_SHORT);
								break;
							default:
								return;
							}
						} else {
							toast = Toast.makeText(this, "成功添加至下载列表", Toast.LENGTH_SHORT);
						}
						toast.show();
						return;
					}
					downloadFragment = DownloadFragment.newInstance(isEvent() ? 3 : 98, seriesInfo,
							(ArrayList) rateList, currentRate);
				}
				downloadFragment.show(transaction, "" + type);
				return;
			}
			break;
		case 7:
			if (!(fragment instanceof VideoSetFragment)) {
				new VideoSetFragment().show(transaction, "" + type);
				return;
			}
			break;
		case 8:
			if (!(fragment instanceof PushHelpFragment)) {
				new PushHelpFragment().show(transaction, "" + type);
				return;
			}
			break;
		case 9:
			if (!(fragment instanceof SeekHelpFragment)) {
				SeekHelpFragment seekHelpFragment = new SeekHelpFragment();
				seekHelpFragment.setOnCloseListener(new SeekHelpFragment.OnCloseListener() {
					@Override
					public void onClose() {
					}
				});
				seekHelpFragment.show(transaction, "" + type);
				return;
			}
			break;
		default:
			return;
		}
	}

	public void startPlay() {
		// Plays playUrl in the VR view, making it visible again after an ad, and records the
		// program in PlayActionState: events as type 3 with channel and start time, videos as type
		// 4.
		if (videoView == null) {
			return;
		}
		updatePlaybackCorner();
		if (videoView.getVisibility() != View.VISIBLE) {
			videoView.setVisibility(View.VISIBLE);
		}
		videoView.stopCallBack();
		videoView.setDataSource(playUrl);
		videoView.prepare();
		if (isEvent()) {
			if (markInfo != null && markInfo.getMark_list() != null) {
				markInfo.getMark_list().size();
			}
			PlayActionState.type = 3;
			PlayActionState.programId = programId;
			if (eventDetail != null) {
				PlayActionState.channelId = eventDetail.chnl_id;
				PlayActionState.startTime = "" + eventDetail.getStart_time();
			}
		} else {
			PlayActionState.type = 4;
			PlayActionState.channelId = programId;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.debug(TAG, "onActivityResult");
		// QQ 分享回调
		if (requestCode == 10103 || requestCode == 10104) {
			com.tencent.tauth.Tencent.onActivityResultData(requestCode, resultCode, data, new QqShareUiListener());
		}
		// resultCode 1 from any request: a logged-in user gets the detail fetched again for a
		// fresh token. With ads enabled and needed, an ad state replays the current ad, movie
		// plays the program and free does nothing; with ads off the program plays. Without login
		// the previous state is resumed.
		if (resultCode == 1) {
			if (isLoggedIn()) {
				if (isEvent()) {
					// 重新请求播放token
					ApiClient.getInstance().getEventInfo(programId, new JSONApiHelper.StringResponseListener() {
						@Override
						public void onResponse(String json) {
							if (TextUtils.isEmpty(json)) {
								return;
							}
							Gson gson = new Gson();
							eventDetail = gson.fromJson(json, EventDetail.class);
							if (PrefsManager.getInstance(VRPlayerActivity.this, AppConfig.prefsName).getInt("video_ad", 1) == 1
									&& eventDetail.getAd_needed() == 1) {
								if (playState == STATE.ad_after || playState == STATE.ad_middle
										|| playState == STATE.ad_before) {
									playAd(playState, currentAdId);
									return;
								}
								if (playState != STATE.movie) {
									return;
								}
							}
							playEventProgram(eventDetail.getDemandUrlByPosition(0), eventDetail.getPlay_token());
						}
					});
				} else {
					// 重新请求播放token
					ApiClient.getInstance().getVideoInfo(programId, new JSONApiHelper.StringResponseListener() {
						@Override
						public void onResponse(String json) {
							if (TextUtils.isEmpty(json)) {
								return;
							}
							Gson gson = new Gson();
							videoDetail = gson.fromJson(json, VideoDetail.class);
							if (PrefsManager.getInstance(VRPlayerActivity.this, AppConfig.prefsName).getInt("video_ad", 1) == 1
									&& videoDetail.getAd_needed() == 1) {
								if (playState == STATE.ad_after || playState == STATE.ad_middle
										|| playState == STATE.ad_before) {
									playAd(playState, currentAdId);
									return;
								}
								if (playState != STATE.movie) {
									return;
								}
							}
							playVideoProgram(videoDetail.getDemandUrlByPosition(0), videoDetail.getPlay_token());
						}
					});
				}
			} else {
				resumePlay();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Outside portrait, back leaves full screen instead of closing the activity.
		if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
			vrController.toggleFullScreen();
			return;
		}
		super.onBackPressed();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Passes playerWrap and the sizes captured in initViews to the controller together with
		// the portrait height.
		super.onConfigurationChanged(newConfig);
		videoView.onConfigurationChanged();
		vrController.onConfigurationChanged(newConfig, playerWrap, screenHeight, screenWidth, portraitHeight);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this activity in ActivityStackManager; onDestroy removes it again.
		ActivityStackManager.init();
		ActivityStackManager.addActivity(this);
		ActivityStackManager.cleanUp();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		ImmersiveMode.hideSystemUi(this);
		setContentView(R.layout.activity_vr_player);
		// Order matters: the intent is read first, views before the player (initPlayer needs
		// videoView), listeners after both, and the loading fragment covers the player until
		// loadData's callbacks replace or remove it.
		readIntent();
		orientationMode = 1;
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		sensorListener = new CommentDialog(orientationCallback);
		playStyle = PrefsManager.getInstance(this, AppConfig.prefsName).getInt("playstyles", 0);
		initViews();
		initPlayer();
		initListeners();
		showLoadingFragment();
		loadData();
	}

	@Override
	protected void onDestroy() {
		// Queued ad messages would touch released views, so they are removed before the VR view is
		// destroyed and cleared.
		adHandler.removeCallbacksAndMessages(null);
		if (videoView != null) {
			videoView.onDestroy();
			videoView = null;
		}
		ActivityStackManager.removeActivity(this);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 多屏同步时音量键控制电视端音量
		if (isCasting) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_UP:
				// Volume keys are sent to the TV as +1 or -1 and consumed, so the phone's own
				// volume stays; other keys fall through.
				CastController.getInstance(this).sendTimeAndVolume(10109L, -1L, 1);
				return true;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				CastController.getInstance(this).sendTimeAndVolume(10109L, -1L, -1);
				return true;
			default:
				break;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		// The orientation sensor is released first; onResume registers it again.
		sensorManager.unregisterListener(sensorListener);
		Logger.info(TAG, "onPause");
		long breakPoint;
		// During an ad the reported breakpoint is the slot's insert time (0 for pre-roll, -1 for
		// post-roll) and the ad position is saved once; otherwise it is the playback position in
		// seconds, also kept as offTime when none is pending.
		if (playState != STATE.movie && adList != null && adList.list != null && adList.list.size() > adIndex) {
			breakPoint = Integer.parseInt(adList.list.get(adIndex).insert_time);
			if (adMediaController.getPlayer() != null && adOffTime == 0L) {
				adOffTime = adMediaController.getPlayer().getCurrentPosition() / 1000L;
			}
		} else {
			breakPoint = getCurrentPosition() / 1000L;
			Logger.debug(TAG, "onPause offTime:" + offTime + " breakPoint:" + breakPoint);
			if (offTime == 0L) {
				offTime = breakPoint;
			}
		}
		// Action 19's flag is "1" once 90% of the duration was reached: a duration of 3600 s and a
		// breakpoint of 3300 give 3300 ≥ 3240.
		postUserAction(19, breakPoint >= getVideoDuration() / 1000L * 0.9 ? "1" : "0", 7);
		// Logged-in users sync the record, which reports exit after the reply; others report exit
		// directly.
		if (isLoggedIn()) {
			syncPlayRecord(breakPoint);
		} else {
			setExit();
		}
		// Then the ad pauses, playback stops, downloads resume, the play state resets, the cast
		// receiver is removed and, while casting, the box is notified before casting stops.
		if (adMediaController.getPlayer() != null) {
			adMediaController.getPlayer().pause();
		}
		if (videoView != null) {
			videoView.stopCallBack();
		}
		resumeDownloads();
		PlayActionState.reset();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(pushScreenReceiver);
		if (isCasting) {
			CastController.getInstance(this).sendTimeAndVolume(10110L, -1L, 0);
		}
		stopMultiScreenSync();
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Re-registers the orientation sensor, refreshes an open media popup, pauses downloads and
		// listens for cast broadcasts again.
		super.onResume();
		sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_UI);
		Logger.info(TAG, "onResume");
		if (mediaPopup != null) {
			mediaPopup.refresh();
		}
		PlayActionState.active = true;
		pauseDownloads();
		if (actionParam != -1L && !TextUtils.isEmpty(programId)) {
			postUserAction(1, "" + actionParam, 0);
		}
		LocalBroadcastManager.getInstance(this).registerReceiver(pushScreenReceiver,
				new IntentFilter("com.melsadex.mobile.action.pushscreen"));
		// Coming back from an order page reloads everything; otherwise resumePlay picks up the ad
		// or program.
		if (fromOrderPage) {
			Logger.debug(TAG, "从订购页面回来");
			loadData();
			fromOrderPage = false;
			return;
		}
		resumePlay();
	}

	/**
	 * Ad and playback states: free before any ad or after a reset, the three ad states while a
	 * slot plays, and movie from onPrepared until another state is chosen.
	 */
	private enum STATE {
		movie,
		ad_before,
		ad_middle,
		ad_after,
		free
	}
}
