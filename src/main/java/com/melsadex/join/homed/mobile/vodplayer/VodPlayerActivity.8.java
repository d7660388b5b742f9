package com.melsadex.join.homed.mobile.vodplayer;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.melsadex.android.net.cache.JSONApiHelper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.entity.AdListResp;
import com.melsadex.join.homed.entity.EventDetail;
import com.melsadex.join.homed.entity.MarkInfo;
import com.melsadex.join.homed.entity.SeriesInfoListObject;
import com.melsadex.join.homed.entity.VideoDetail;
import com.melsadex.join.homed.helper.ApiClient;
import com.melsadex.join.homed.helper.PrefsManager;
import com.melsadex.join.homed.util.NetworkUtils;
import com.melsadex.join.homed.data.DataRequest;
import com.melsadex.join.homed.mobile.BaseActivity;
import com.melsadex.join.homed.mobile.VodItem;
import com.melsadex.join.homed.mobile.account.LoginActivity;
import com.melsadex.join.homed.mobile.dispatch.LinkHandler;
import com.melsadex.join.homed.mobile.dispatch.Logger;
import com.melsadex.join.homed.mobile.pay.OrderVipActivity;
import com.melsadex.join.homed.mobile.vodplayer.adapter.SeriesAdapter;
import com.melsadex.join.homed.mobile.widget.AdImageSwitcher;
import com.melsadex.join.homed.mobile.widget.AdMediaController;
import com.melsadex.join.homed.mobile.widget.PageStateLayout;
import com.melsadex.join.homed.mobile.widget.VodMediaController;
import com.melsadex.join.homed.mobile.widget.VodInfoPanel;
import com.melsadex.join.protocol.a7.ServiceHelper;
import java.util.Collections;
import java.util.List;

public class VodPlayerActivity extends BaseActivity {
	private static final String TAG = "VodPlayerActivity";
	private static final int MSG_SWIPE_ADVERTISING = 2;

	private static final int REQUEST_LOGIN = 1;

	private static final int EVENT_TYPE = 4;
	private static final int LOOKBACK_TYPE = 99;

	ListView listView;
	VodMediaController mediaController;
	/**
	 * 播放状态
	 */
	private enum STATE {
		movie, ad_before, ad_middle, ad_after, free,
	}


	VodInfoPanel infoPanel;
	View contentView2;
	View errorView;
	TextView tryWatchNotice;

	PageStateLayout pageStateLayout;

	AdMediaController adMediaController;
	List<VodItem> adItems;
	SeriesInfoListObject seriesInfo;
	VideoDetail videoDetail;
	EventDetail eventDetail;
	AdListResp adList;

	private int playType = 2;

	private String programId;

	private String seriesId;
	private String adRequestParam;
	private long actionCode = -1;
	private MarkInfo markInfo;

	SeriesAdapter seriesAdapter;

	DataRequest collectionManager;

	private Boolean isFavourite = false;

	private boolean isCasting = false;

	//投屏状态下需要重新获取剩余时长
	private long offTime;
	private boolean isVip;
	private STATE playState = STATE.free;
	private boolean exitRequested;

	int currentIndex;


	private void requestSeriesInfo() {
		// Error state -1 means no network, 1 (VOD_INFO_INVALIDATE) an empty or unusable response,
		// and 0 a server-side failure.
		if(!NetworkUtils.isNetworkAvailable(this)){
			showErrorState(-1);
			return;
		}

		showPlayerLayout();

		// Asks for up to 1000 episodes in one page, so longer series are cut off.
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
				// Only ret == 0 counts as success; a null parse result or any other code shows the
				// error state.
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

	private static final int VOD_INFO_INVALIDATE = 1;


	private void onSeriesInfoLoaded() {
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
				// Only the first two indices are compared. Both must parse as longs. For example,
				// 10000001 < 10000002 reverses the list to newest first.
				if(Long.parseLong(seriesItems.get(0).getSeries_idx()) < Long.parseLong(seriesItems.get(1).getSeries_idx())){
					Collections.reverse(seriesItems);
				}
			}
		}
		// drop adjacent duplicate play-show events
		if (seriesItems != null && seriesItems.size() >= 2) {
			// Removes adjacent items whose play-show index equals the previous one; the i--
			// re-checks the item that moved into slot i, so A,A,A,B becomes A,B. A null play-show
			// index throws here.
			for (int i = 1; i < seriesItems.size(); i++) {
				String idx = seriesItems.get(i).getPlayShowEvent_idx();
				String previous = seriesItems.get(i - 1).getPlayShowEvent_idx();
				if (idx.equals(previous)) {
					seriesItems.remove(i);
					i--;
				}
			}

			// If several items match last_viewed_idx, the last match wins. With fewer than two
			// items this loop is skipped and currentIndex stays 0.
			for (SeriesInfoListObject.SeriesInfoListItem item : seriesItems) {
				if (item.getSeries_idx().equals(seriesInfo.getLast_viewed_idx())) {
					currentIndex = seriesItems.indexOf(item);
				}
			}
		}

		// The next and episode controls are enabled from series_num, not from the size of the
		// loaded list.
		if (seriesInfo != null && seriesInfo.getSeries_num() > 1) {
			mediaController.getNextIcon().setTag("1");
			mediaController.getEpisodeButton().setTag("1");
		} else {
			mediaController.getNextIcon().setTag("0");
			mediaController.getEpisodeButton().setTag("0");
		}
		if (seriesItems != null && seriesItems.size() > 0) {
			// Guards the index before it is used to pick the program id.
			if(currentIndex>seriesItems.size()-1){
				currentIndex = 0;
			}
			programId = seriesItems.get(currentIndex).getVideo_id();
			// An actionCode of -1 means there is no user action to report.
			if(actionCode != -1){
				postUserAction(1, actionCode+"", 0);
			}
		}else{
			Toast.makeText(VodPlayerActivity.this,"电影剧集未发现该电影", Toast.LENGTH_SHORT).show();
			showErrorState(VOD_INFO_INVALIDATE);
			return;
		}

		// Play types 4 and 99 load event details; any other type, 2 by default, loads video
		// details.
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

					offTime = videoDetail.getOff_time();
					// While casting, the fresh off time is sent on instead of being kept only
					// locally.
					if (isCasting) {
						Logger.debug(TAG, "投屏状态下需要向机顶盒发送数据");
						reportOffTime(offTime);
					}
					applyRateList(videoDetail.getRate_list(), null);
					if(videoDetail.getMark_info()!=null){
						// Everything after the ninth character of mark_info is kept and renamed to
						// a "mark_list" member inside braces, so Gson can parse it as an object. A
						// mark_info shorter than 9 characters throws
						// StringIndexOutOfBoundsException.
						String allMark="\"mark_list\""+videoDetail.getMark_info().substring(9);
						String json="{"+allMark+"}";
						Gson gson1 = new Gson();
						markInfo = gson1.fromJson(json, MarkInfo.class);
					}
					setupContent();

					// A negative account state shows remind screen 1 before purchase is checked,
					// so nothing plays.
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
						// Try-watch playback reports no remaining off time.
						offTime = 0;
						tryWatchNotice.setVisibility(View.VISIBLE);

						// Integer division turns seconds into minutes for the notice, so 150 s
						// shows 2 and anything under 60 s shows 0. The player still gets the full
						// seconds below.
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
						// The ad path returns before playVideoProgram; resumePlayback(false) takes
						// over starting playback.
						if (isAdOpen && videoDetail.getAd_needed() == 1) {
							Logger.info(TAG, "getVideoInfo start to getAdList");
							resumePlayback(false);
							return;
						}
					}
					// Reached both for try-watch and for purchased content without ads.
					String playUrl = videoDetail.getDemandUrlByPosition(0);
					playVideoProgram(playUrl, videoDetail.getPlay_token());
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


	/**
	 * Replays a program without refreshing favourite state, rate list, marks, cast off-time or
	 * content setup, and without showing ads or the buy icon.
	 */
	private void requestVideoInfoPlayOnly() {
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
					playVideoProgram(playUrl, videoDetail.getPlay_token());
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

					applyRateList(eventDetail.getRate_list(), null);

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
					setupContent();
					errorView.setVisibility(View.GONE);

					// Events have no try-watch. Unpurchased content shows remind screen 1 when the
					// account state is negative, otherwise screen 3.
					if (TextUtils.isEmpty(eventDetail.getPlay_token()) || eventDetail.getIs_purchased() == 0) {
						if(AppConfig.accountState<0){
							showRemindFragment(1);
						}else {
							showRemindFragment(3);
						}
					}else {
						boolean isAdOpen = PrefsManager.getInstance(VodPlayerActivity.this,AppConfig.prefsName).getInt("video_ad",
							1) == 1;
						if(isAdOpen && eventDetail.getAd_needed() == 1) {
							Logger.info(TAG, "getEventInfo start to getAdList");
							resumePlayback(false);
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


	/**
	 * Event counterpart of requestVideoInfoPlayOnly: it only checks purchase and plays, skipping
	 * ads.
	 */
	private void requestEventInfoPlayOnly() {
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
		ApiClient.getInstance().getAdList("3022",adRequestParam,AdListResp.class,new ServiceHelper.Callback<AdListResp>() {
			@Override
			public void onResult(boolean success, AdListResp result) {
				// Only the first item's ad_url is checked before the whole list is handed to the
				// switcher.
				if (result != null && result.list != null && result.list.size() > 0
					&& !TextUtils.isEmpty(result.list.get(0).ad_url)) {

					adImageSwitcher.setImageUrls(result.list, 2);
				}
			}
		});
	}

	private void refreshTitle() {
		if (isVip && AppConfig.accountState > 0) {
			adMediaController.setVipImageVisibility(View.VISIBLE);
		} else {
			adMediaController.setVipImageVisibility(View.GONE);
		}

		if (isPaidType()) {
			// Event indices of eight or more characters get the play-show index appended to the
			// title. This uses eventDetail, so it must be loaded whenever isPaidType() is true.
			if (eventDetail.getEvent_idx().length() >= 8) {
				adMediaController.setTitleText(eventDetail.getEvent_name()+"  "+eventDetail.getPlayShowEvent_idx());
			} else {
				adMediaController.setTitleText(eventDetail.getEvent_name());
			}
		} else {
			adMediaController.setTitleText(videoDetail.getVideo_name());
		}
	}

	private int adIndex;
	ImageView adCloseView;
	private int urlIndex;
	private long lastPosition;
	private Handler handler;
	AdImageSwitcher adImageSwitcher;
	boolean dataErrorToasted;


	private void bindAdClickListeners() {
		urlIndex = 0;
		adMediaController.getDetailButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Any missing list, out-of-range index or empty URL gives a toast instead of
				// opening a link.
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
				// This assumes adList is loaded and adIndex is in range; unlike the detail button,
				// nothing is checked here.
				if (adList.list.get(adIndex).is_vip == 1) {
					lastPosition = 0;
					// A VIP-flagged ad jumps straight to the last ad and resets the resume
					// position to zero, with no login check.
					adIndex = adList.list.size() - 1;
				} else {
					if (!isLoggedIn()) {
						Intent intent = new Intent(VodPlayerActivity.this, LoginActivity.class);
						startActivityForResult(intent, REQUEST_LOGIN);
						return;
					}

					// Converts milliseconds to whole seconds, so 12345 ms is stored as 12.
					lastPosition = adMediaController.getPlayer().getCurrentPosition() / 1000L;
					adMediaController.getPlayer().stop(0);
					Logger.debug(TAG, "adOffTime:  " + lastPosition);
					Logger.log("adSecond ,adOffTime:" + lastPosition);
					if (!isVip) {
						Intent intent = new Intent(VodPlayerActivity.this,OrderVipActivity.class);
						intent.putExtra("vodid",programId);
						intent.putExtra("series_id",seriesId);
						intent.putExtra("type",isPaidType() ? 3 : 98);
						intent.putExtra("name",isPaidType() ? eventDetail.getEvent_name() : videoDetail.getVideo_name());
						startActivity(intent);
						// The order screen has been started; exitRequested marks that this player
						// should not simply resume.
						exitRequested = true;
						return;
					} else {
						// Skips every remaining ad of the current phase. The loop ends only when
						// hasAdOfState turns false as adIndex grows.
						while (hasAdOfState(playState)) {
							adIndex++;
						}

						if (playState == STATE.ad_middle) {
							mediaController.clearAdList();
						}
					}
				}

				advancePlayback();
			}
		});

		// Swiping is scheduled only for ads with more than one URL. The first url_times entry is
		// the delay in milliseconds, so the array must not be empty.
		if (adList.list.get(adIndex).urls != null && adList.list.get(adIndex).urls.length > 1) {
			handler.sendEmptyMessageDelayed(MSG_SWIPE_ADVERTISING,
				adList.list.get(adIndex).url_times[0]);
		}
	}
}
