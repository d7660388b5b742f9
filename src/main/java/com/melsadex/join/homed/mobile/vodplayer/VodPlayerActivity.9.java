package com.melsadex.join.homed.mobile.vodplayer;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.action.PlayAction;
import com.melsadex.join.homed.data.ApiClient;
import com.melsadex.join.homed.data.PrefsManager;
import com.melsadex.join.homed.download.DownloadTaskManager;
import com.melsadex.join.homed.entity.AdListResp;
import com.melsadex.join.homed.entity.EventDetail;
import com.melsadex.join.homed.entity.MarkInfo;
import com.melsadex.join.homed.entity.RecommendData;
import com.melsadex.join.homed.entity.SeriesInfoListObject;
import com.melsadex.join.homed.entity.VideoDetail;
import com.melsadex.join.homed.mobile.ActivityStackManager;
import com.melsadex.join.homed.mobile.BaseActivity;
import com.melsadex.join.homed.mobile.MainActivity;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.RemindFragment;
import com.melsadex.join.homed.mobile.VodItem;
import com.melsadex.join.homed.mobile.control.CastController;
import com.melsadex.join.homed.mobile.dispatch.Logger;
import com.melsadex.join.homed.mobile.media.MediaHelper;
import com.melsadex.join.homed.mobile.shareapi.QqShareUiListener;
import com.melsadex.join.homed.mobile.videoviewfragment.DownloadFragment;
import com.melsadex.join.homed.mobile.videoviewfragment.PortalShareFullScreenDialog;
import com.melsadex.join.homed.mobile.videoviewfragment.PushHelpFragment;
import com.melsadex.join.homed.mobile.videoviewfragment.RecomendFragment;
import com.melsadex.join.homed.mobile.videoviewfragment.SeekHelpFragment;
import com.melsadex.join.homed.mobile.videoviewfragment.TVShowFragment;
import com.melsadex.join.homed.mobile.videoviewfragment.VideoSetFragment;
import com.melsadex.join.homed.mobile.vodplayer.adapter.RecommendAdapter;
import com.melsadex.join.homed.mobile.widget.AdImageSwitcher;
import com.melsadex.join.homed.mobile.widget.AdMediaController;
import com.melsadex.join.homed.mobile.widget.VodMediaController;
import com.melsadex.join.homed.mobile.widget.VodInfoPanel;
import com.melsadex.join.homed.widget.sensor.CommentDialog;
import com.melsadex.join.homed.widget.sensor.OrientationCallback;
import com.melsadex.join.mediaplayer.VideoSurface;

import java.util.ArrayList;
import java.util.List;

/**
 * Player
 */
public class VodPlayerActivity extends BaseActivity {

	ViewPager episodePager;
	VideoSurface videoSurface;
	AdMediaController adMediaController; // player
	View errorLayout;
	ImageView coverImage;
	AdImageSwitcher adImageSwitcher;
	VodInfoPanel infoPanel;
	VodMediaController mediaController;
	ImageView adAngleView;
	View adContainer;
	View contentView, contentView2;
	RecommendAdapter pagerAdapter;
	ListView listView;
	TextView abstractText, tryWatchNotice;

	ImageView favoriteButton;
	List<VodItem> adItems;
	private List<RecommendData.RecommendInfo> recommendList;

	VideoDetail videoDetail;
	EventDetail eventDetail;
	private MarkInfo markInfo;
	SeriesInfoListObject seriesInfo;
	AdListResp adList;

	MediaHelper mediaHelper;
	private CommentDialog commentDialog;
	OrientationCallback screenListener;
	RemindFragment.RemindListener remindListener;

	public boolean adVisible;

	private SensorManager sensorManager;
	private Sensor accelerometer;

	private String programId;
	private int mode = 1;
	private long actionCode = -1L;
	private String playRate = "normal";
	private List<String> rateList = null;
	private int playStyle = 0;
	private long lastPosition;
	private long offTime;

	private String playUrl;

	private boolean isCasting = false;

	private STATE playState = STATE.free;
	private String adProgramId = null;
	private boolean exitRequested;
	private int adIndex;
	private int recommendIndex;

	private BroadcastReceiver pushReceiver;

	/**
	 * Returns -1 for no active network, 1 for Wi-Fi, 3 for mobile whose extra info is "cmnet"
	 * (case-insensitive), and 2 for other mobile. Any other connection type also returns -1.
	 */
	public int getNetworkType(Context context) {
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
		// Dialogs are tagged with their type number, so a dialog of the same class already showing
		// under that tag is not opened a second time.
		DialogFragment f = (DialogFragment) getSupportFragmentManager().findFragmentByTag("" + type);
		// Clears the whole back stack before the new dialog is added.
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
				if (!(f instanceof SeekHelpFragment)) {
					SeekHelpFragment seekHelpFragment = new SeekHelpFragment();
					seekHelpFragment.setOnCloseListener(new SeekHelpFragment.OnCloseListener() {
						@Override
						public void onClose() {
							mediaController.togglePlayPause(false);
						}
					});
					seekHelpFragment.show(fragmentTransaction, "" + type);
					// Playback pauses while the seek help is shown and resumes from its close
					// listener.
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
							setProgramInfo(info.getId(), info.getSeries_id(), info.getType());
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
					// A picker is shown for series with more than one episode, or when more than
					// one rate is offered. Otherwise the program is queued directly at the current
					// playRate.
					if (seriesInfo != null && seriesInfo.getVideo_list() != null && seriesInfo.getSeries_num() > 1) {
						downloadFragment = DownloadFragment.newInstance(isPaidType() ? 3 : 98, seriesInfo, (ArrayList<String>) rateList, playRate);
						downloadFragment.show(fragmentTransaction, "" + type);
					} else {
						if (rateList != null && rateList.size() > 1) {
							downloadFragment = DownloadFragment.newInstance(isPaidType() ? 3 : 98, seriesInfo, (ArrayList<String>) rateList, playRate);
							downloadFragment.show(fragmentTransaction, "" + type);
						} else {
							Toast toast = null;
							switch (DownloadTaskManager.getInstance().addDownload(programId, playRate)) {
								case 0:
									break;
								case 1:
									// Result 1 shows a toast when there is no network or only
									// mobile data. On Wi-Fi it shows nothing.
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
				if (!(f instanceof PortalShareFullScreenDialog)) {
					// Paid types take their share text and posters from eventDetail and others
					// from videoDetail, so the matching detail must already be loaded.
					PortalShareFullScreenDialog.newInstance(isPaidType() ? eventDetail.getDesc() : videoDetail.getDesc(), isPaidType() ? eventDetail.getPoster_list().getPostUrl() : videoDetail.getPoster_list().getPostUrl(),
							programId, isPaidType() ? eventDetail.getEvent_name() : videoDetail.getVideo_name(), isPaidType() ? eventDetail.getPoster_list().getPostUrlBySize("640x338") : videoDetail.getPoster_list().getPostUrlBySize("640x338"),
							isPaidType() ? 4 : 2).show(getSupportFragmentManager(), "PortalShareFragment");
					adVisible = true;
				}
				break;
		}

	}

	/**
	 * Returns the next three recommendations in rotation, or an empty list when there are three or
	 * fewer. recommendIndex carries over between calls and wraps to 0, so with 5 items and
	 * recommendIndex 4 the result is items 4, 0, 1 and recommendIndex is left at 2.
	 */
	List<RecommendData.RecommendInfo> pickRecommendations() {
		if (recommendList == null || recommendList.size() <= 3)
			return new ArrayList<RecommendData.RecommendInfo>();

		List<RecommendData.RecommendInfo> l = new ArrayList<>();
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
		resetPlayerViews();

		if (videoSurface.getVisibility() != View.VISIBLE) {
			videoSurface.setVisibility(View.VISIBLE);
		}

		videoSurface.setDisplayMode(0);
		// playStyle 1 selects mode 4, and any other value selects mode 3.
		videoSurface.setVideoURI(Uri.parse(playUrl), playStyle == 1 ? 4 : 3);
		if (isPaidType()) {

			// markInfo must be non-null here. For events the marks span end minus start time and
			// are offset by the start time, while plain videos use their duration from 0.
			if (markInfo.getMark_list() != null && markInfo.getMark_list().size() > 0) {
				mediaController.setMarkInfo(markInfo, eventDetail.getEnd_time() - eventDetail.getStart_time(), eventDetail.getStart_time());
				mediaController.setStartTime(eventDetail.getStart_time());
				infoPanel.showMarkInfo(markInfo);
			}

			infoPanel.showEventDetail(eventDetail);

			// PlayAction is static, so these values stay set until PlayAction.reset() in onPause.
			PlayAction.mediaType = 3;
			PlayAction.eventId = programId;
			if (eventDetail != null) {
				PlayAction.mediaId = eventDetail.chnl_id;
				PlayAction.startTime = eventDetail.getStart_time() + "";
			}
		} else {

			if (markInfo.getMark_list() != null && markInfo.getMark_list().size() > 0) {
				mediaController.setMarkInfo(markInfo, videoDetail.getDuration(), 0L);
				infoPanel.showMarkInfo(markInfo);
			}

			infoPanel.showVideoDetail(videoDetail);

			PlayAction.mediaType = 4;
			PlayAction.mediaId = programId;
		}
	}

	// Plays the next ad of the current state, or moves on once the ads are done
	private void advancePlayback() {
		// The next ad id is read at adIndex + 1 before adIndex is advanced, so adIndex always
		// names the ad currently loaded.
		if (hasAdOfState(playState)) {
			String adid = adList.list.get(adIndex + 1).adid;
			adIndex += 1;
			loadAd(playState, adid);
		} else {
			adMediaController.finishAd();
			// After the post-roll ads the state becomes movie and playback ends. After pre-roll or
			// mid-roll ads the content resumes.
			if (playState == STATE.ad_after) {
				playState = STATE.movie;
				finishPlayback();
			} else {
				playCurrentVideo();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.debug(new Object[]{"VodPlayerActivity", "onActivityResult"});
		// These request codes belong to the Tencent share SDK and are forwarded to it. The
		// resultCode check below still runs for them.
		if (requestCode == 10103 || requestCode == 10104) {
			com.tencent.tauth.Tencent.onActivityResultData(requestCode, resultCode, data, new QqShareUiListener());
		}
		if (resultCode == 1) {
			if (isLoggedIn()) {
				if (isPaidType()) {
					ApiClient.getInstance().getEventDetail(programId, new cn.melsadex.android.net.cache.JSONApiHelper.StringResponseListener() {
						@Override
						public void onResponse(String json) {
							if (json == null)
								return;
							Gson gson = new Gson();
							eventDetail = gson.fromJson(json, EventDetail.class);
							// Ads play only when the "video_ad" preference (default 1) and the
							// detail's ad_needed are both 1.
							boolean playAd = PrefsManager.getInstance(VodPlayerActivity.this, AppConfig.prefsName).getInt("video_ad", 1) == 1 && eventDetail.getAd_needed() == 1;
							if (!playAd) {
								mediaController.clearAdList();
							} else {
								// With ads on, an ad state reloads the interrupted ad and returns,
								// and the free state returns without playing. Only movie state
								// falls through to start the content URL. With ads off, the
								// content plays whatever the state.
								if (playState == STATE.ad_after || playState == STATE.ad_middle || playState == STATE.ad_before) {
									loadAd(playState, adProgramId);
									return;
								} else if (playState != STATE.movie)
									return;
							}
							playEventUrl(eventDetail.getDemandUrlByPosition(0), eventDetail.getPlay_token());
						}
					});
				} else {
					ApiClient.getInstance().getVideoDetail(programId, new cn.melsadex.android.net.cache.JSONApiHelper.StringResponseListener() {
						@Override
						public void onResponse(String json) {
							if (json == null)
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
							playVideoUrl(videoDetail.getDemandUrlByPosition(0), videoDetail.getPlay_token());

						}
					});
				}
			} else {
				resumePlayOrAd();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// A locked controller, or a controller leaving fullscreen, consumes the back press without
		// finishing.
		if (mediaController.isLocked() || mediaController.onBackPressedInFullscreen()) {
			return;
		}

		// When the "home" extra is false, MainActivity is started in a new cleared task so that
		// finishing this activity does not leave an empty task.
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
		ActivityStackManager.init();
		ActivityStackManager.addActivity(this);
		ActivityStackManager.cleanUp();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.vod_activity_vod_player);
		readIntentExtras();
		// mode is 1 after this line, whatever readIntentExtras did.
		mode = 1;

		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		commentDialog = new CommentDialog(screenListener);
		playStyle = PrefsManager.getInstance(this, AppConfig.prefsName).getInt("playstyles", 0);
		// The last play rate is cleared each time the player opens.
		PrefsManager.getInstance(this, AppConfig.prefsName).putString("VOD_LAST_PLAY_RATE", "").commit();

		initViews();
		setPlayerListeners();
		setControllerListeners();

		initComponents();
		reloadPlayback();
	}

	@Override
	protected void onPause() {
		sensorManager.unregisterListener(commentDialog);
		Logger.info("VodPlayerActivity", "onPause");
		long breakPoint;

		// In movie state, or when adIndex has no ad entry, the break point is the video position
		// in seconds. Otherwise it is the current ad's insert_time, so the record points at the ad
		// slot rather than at the ad's own progress.
		if (playState == STATE.movie || adList == null || adList.list == null || adList.list.size() <= adIndex) {
			breakPoint = videoSurface.getCurrentPosition() / 1000L;// milliseconds to seconds
			Logger.debug(new Object[]{"VodPlayerActivity", "onPause offTime:" + offTime + " breakPoint:" + breakPoint});
			// offTime keeps the first pause position. Later pauses do not overwrite it until
			// something resets it to 0.
			if (offTime == 0L)
				offTime = breakPoint;
		} else {
			// Integer.parseInt throws NumberFormatException if insert_time is not a plain integer.
			breakPoint = Integer.parseInt(adList.list.get(adIndex).insert_time);
			if (adMediaController.getPlayer() != null && lastPosition == 0L)
				lastPosition = adMediaController.getPlayer().getCurrentPosition() / 1000L;
		}

		// Sends "1" when the break point reaches 90% of the duration. For a 3,600,000 ms video the
		// threshold is 3600 * 0.9 = 3240 s, so a break point of 3300 sends "1".
		postUserAction(19, breakPoint >= videoSurface.getDuration() / 1000L * 0.9 ? "1" : "0", 7);

		if (isLoggedIn()) {
			syncPlayRecord(breakPoint);
		} else {
			reportExit();
		}

		// Both players are released here, so onResume has to start playback again through
		// reloadPlayback or resumePlayOrAd.
		if (adMediaController.getPlayer() != null) {
			adMediaController.getPlayer().release();
		}

		if (videoSurface != null) videoSurface.release();

		saveRelatedItems();
		PlayAction.reset();
		// Paired with the registration in onResume, so the push receiver is only active while the
		// activity is in the foreground.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(pushReceiver);

		if (isCasting)
			CastController.getInstance(this).sendTimeAndVolume(10110L, -1L, 0);

		stopPlayerTasks();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		sensorManager.registerListener(commentDialog, accelerometer, SensorManager.SENSOR_DELAY_UI);

		Logger.info("VodPlayerActivity", "onResume");

		if (mediaHelper != null) {
			mediaHelper.resume();
		}
		PlayAction.inPlayer = true;

		splitRelatedItems();

		// actionCode -1 means no action to report.
		if (actionCode != -1L && !TextUtils.isEmpty(programId)) {
			postUserAction(1, "" + actionCode, 0);
		}

		LocalBroadcastManager.getInstance(this).registerReceiver(pushReceiver, new IntentFilter("com.melsadex.mobile.action.pushscreen"));
		// After the order page, a full reload replaces the released players. Otherwise the
		// interrupted video or ad resumes.
		if (exitRequested) {
			Logger.debug(new Object[]{"VodPlayerActivity", "从订购页面回来"});
			reloadPlayback();
			exitRequested = false;
		} else
			resumePlayOrAd();
	}

	@Override
	protected void onDestroy() {
		// Also released in onPause. This covers a destroy that skips the usual pause path.
		if (videoSurface != null) {
			videoSurface.release();
		}
		ActivityStackManager.removeActivity(this);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While casting, the volume keys step the cast target's volume by -1 or +1 and are
		// consumed. Otherwise they fall through to the default handling.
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

	/**
	 * free is the initial state, before any ad or the movie has started.
	 */
	private enum STATE {movie, ad_before, ad_middle, ad_after, free}
}
