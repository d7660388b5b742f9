package com.melsadex.join.homed.mobile.vodplayer;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.widget.MergeAdapter;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.DeviceListLoader;
import com.melsadex.join.homed.data.ApiClient;
import com.melsadex.join.homed.data.PrefsManager;
import com.melsadex.join.homed.entity.BaseResponse;
import com.melsadex.join.homed.entity.CommentChild;
import com.melsadex.join.homed.entity.CommentListObject;
import com.melsadex.join.homed.entity.EventDetail;
import com.melsadex.join.homed.entity.MarkInfo;
import com.melsadex.join.homed.entity.PriceInfoObject;
import com.melsadex.join.homed.entity.RecommendData;
import com.melsadex.join.homed.entity.RespDevList;
import com.melsadex.join.homed.entity.SeriesInfoListObject;
import com.melsadex.join.homed.entity.VideoDetail;
import com.melsadex.join.homed.mobile.BaseActivity;
import com.melsadex.join.homed.mobile.ChangeInfoActivity;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.RemindFragment;
import com.melsadex.join.homed.mobile.VodItem;
import com.melsadex.join.homed.mobile.control.CastController;
import com.melsadex.join.homed.mobile.dispatch.Logger;
import com.melsadex.join.homed.mobile.media.MediaHelper;
import com.melsadex.join.homed.mobile.media.PlayLoadingFragment;
import com.melsadex.join.homed.mobile.news.CommentPopupWindow;
import com.melsadex.join.homed.mobile.pay.PackageFeeListActivity;
import com.melsadex.join.homed.mobile.vodplayer.adapter.CommentAdapter;
import com.melsadex.join.homed.mobile.vodplayer.adapter.EpisodeListAdapter;
import com.melsadex.join.homed.mobile.vodplayer.adapter.EpisodePagerAdapter;
import com.melsadex.join.homed.mobile.vodplayer.adapter.RecommendAdapter;
import com.melsadex.join.homed.mobile.vodplayer.adapter.SeriesAdapter;
import com.melsadex.join.homed.mobile.widget.AdImageSwitcher;
import com.melsadex.join.homed.mobile.widget.AdMediaController;
import com.melsadex.join.homed.mobile.widget.MessageDialog;
import com.melsadex.join.homed.mobile.widget.VodMediaController;
import com.melsadex.join.homed.util.NetworkUtils;
import com.melsadex.join.homed.widget.DialogResultListener;
import com.melsadex.join.homed.widget.UnderLinePageIndicator;
import com.melsadex.join.mediaplayer.VideoSurface;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.ArrayList;
import java.util.List;

public class VodPlayerActivity extends BaseActivity {

	MergeAdapter commentListAdapter;
	ImageView favoriteButton;
	TextView favoriteLabel;
	TextView titleView;
	EpisodePagerAdapter episodePagerAdapter;
	ViewPager episodePager;
	UnderLinePageIndicator episodeIndicator;
	EpisodeListAdapter episodeAdapter;
	SeriesAdapter seriesAdapter;
	RecommendAdapter recommendAdapter;
	CommentAdapter commentAdapter;
	MediaHelper mediaHelper;
	VideoSurface videoSurface;
	private String vodId;
	private String seriesId;
	private MarkInfo markInfo;
	private long lastPosition;
	VodMediaController mediaController;
	ListView listView;
	View loadingContainer;
	View footerView;
	View overlayView;
	TextView commentTitleView;
	AdMediaController adMediaController;
	View topView;
	View bottomView;
	AdImageSwitcher adImageSwitcher;
	List<VodItem> vodItems;
	SeriesInfoListObject seriesInfo;
	VideoDetail videoDetail;
	EventDetail eventDetail;
	private int playMode = 1;
	private long pendingRecommendTime = -1L;
	private Boolean favorite = false;
	private boolean pushScreenActive = false;
	private boolean returnFromPayment;
	View.OnClickListener silentPushClickListener;
	View.OnClickListener payClickListener;
	CommentPopupWindow.CommentCallback commentDialogListener;
	RemindFragment.RemindListener remindListener;
	public boolean fullScreenRecommend;

	private void initCommentAdapter() {
		createSectionHeader("评论", "", 0, false, null);
		// notifyDataSetChanged is forwarded to the merged adapter so the ListView refreshes the
		// comment section too.
		commentAdapter = new CommentAdapter(this, vodId, new ArrayList<>()) {
			@Override
			public void onReplyClicked(CommentListObject.CommentListItem item) {
				CommentPopupWindow pop = new CommentPopupWindow(VodPlayerActivity.this, vodId, item.getComment_id() + "", item.getNick_name(), commentDialogListener);
				pop.showAtLocation(videoSurface, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,  0);
			}

			@Override
			public void notifyDataSetChanged() {
				super.notifyDataSetChanged();
				commentListAdapter.notifyDataSetChanged();
			}
		};
		commentAdapter.setOnItemClickListener(new CommentAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(BaseAdapter adapter, View view, CommentAdapter.ViewHolder holder, int position) {
				CommentChild child = (CommentChild) adapter.getItem(position);
				int praiseRecord = child.getCommentInfo().getMy_praise_record();
				switch (view.getId()) {
					case R.id.linear: {
						CommentPopupWindow pop = new CommentPopupWindow(VodPlayerActivity.this, vodId, child.getCommentInfo().getComment_id() + "", child.getCommentInfo().getNick_name(), commentDialogListener);
						pop.showAtLocation(videoSurface, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
						break;
					}
					case R.id.up_icon:
					{
						if(praiseRecord == 0)
						{
							Toast.makeText(VodPlayerActivity.this,"已点踩",Toast.LENGTH_SHORT).show();
						}
						else
						{
							int p;
							// The record reads 1 for a like and 0 for a dislike, and any other
							// value means no vote. A second tap on like undoes it. For example,
							// with praise_num 5 and record -1, a tap gives record 1 and count 6,
							// and another tap gives record -1 and count 5.
							if(praiseRecord == 1)
								p = -2;
							else
								p = -1;
							// The local record and count are changed right after this call,
							// without any result from praiseComment in this block.
							praiseComment(child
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
							praiseComment(child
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
						if(praiseRecord == 1)
						{
							Toast.makeText(VodPlayerActivity.this,"已点赞",Toast.LENGTH_SHORT).show();
						}
						else
						{
							int p;
							// This mirrors the like branch. The dislike is blocked while record is
							// 1, a repeat tap on an existing dislike (record 0) undoes it, and
							// degrade_num moves by one.
							if(praiseRecord == 0)
								p = -2;
							else
								p = -1;
							praiseComment(child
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
							praiseComment(child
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
		commentListAdapter.addAdapter(commentAdapter);

		loadComments(vodId);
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
		String id = isPaidType() && eventDetail != null && !TextUtils.isEmpty(eventDetail.getSeries_id()) ? eventDetail.getSeries_id() : vodId;
		// Both favorite controls stay disabled until the response arrives, so a second tap cannot
		// send a second toggle request.
		favoriteButton.setClickable(false);
		mediaController.getFavoriteIcon().setClickable(false);
		Logger.log(new Object[] { "VodPlayerActivity", "favoriteOperation current favorite:" + favorite });
		// The current state is sent, not the target state.
		ApiClient.getInstance().changeFavorite(favorite.booleanValue(), id, new JSONApiHelper.StringResponseListener() {
			@Override
			public void onResponse(String json) {
				// The controls are re-enabled before the json is checked, so empty and failed
				// responses also unlock them.
				if (favoriteButton != null) {
					favoriteButton.setClickable(true);
					mediaController.getFavoriteIcon().setClickable(true);
				}
				if (TextUtils.isEmpty(json)) {
					showToast("数据异常，操作失败");
					return;
				}
				BaseResponse response = new GsonBuilder().create().fromJson(json, BaseResponse.class);
				// favorite flips only when the server returns ret 0. Any other outcome keeps the
				// old state and icon.
				if (response != null && response.ret == 0) {
					favorite = !favorite;
					updateFavoriteIcon();
					return;
				}
				showToast("数据异常，操作失败");
			}
		});
	}

	private void updateFavoriteIcon() {
		if (favorite) {
			favoriteButton.setImageResource(R.drawable.ic_home_favorite);
			favoriteButton.setColorFilter(getResources().getColor(AppConfig.themeColor));
		} else {
			favoriteButton.setImageResource(R.drawable.ic_common_collect_normal);
			favoriteButton.setColorFilter(getResources().getColor(R.color.color_3));
		}
		mediaController.setFavoriteState(favorite.booleanValue());
	}

	private void onPlaybackEnded() {
		boolean autoPlay = PrefsManager.getInstance(this, AppConfig.PREFS_NAME).getBoolean("auto_play_recommend", true);
		Logger.log(new Object[] { "VodPlayerActivity", "VideoView_Movie,currentPlayOrder=" + autoPlay });
		// For a series of more than one video, autoplay moves to the next episode unless this is
		// the last one. The last episode, or autoplay turned off, falls through to
		// showFullScreenRecommend. For a single video, autoplay plays the first recommendation or
		// shows a toast, and never reaches the full-screen recommend.
		if (seriesInfo != null && seriesInfo.getVideo_list() != null && seriesInfo.getVideo_list().size() > 1) {
			if (!seriesInfo.getVideo_list().get(seriesInfo.getVideo_list().size() - 1).getVideo_id().equals(vodId) && autoPlay) {
				playNextEpisode();
				return;
			}
		} else if (autoPlay) {
			stopPlayback();
			postUserAction(19, null, 7);
			if (recommendAdapter != null && recommendAdapter.getCount() != 0) {
				RecommendData.RecommendInfo info = recommendAdapter.getRecommendInfo(0);
				playProgram(info.getId(), info.getSeries_id(), info.getType());
				pendingRecommendTime = 9L;
				if (pushScreenActive) {
					reportOffTime(0L);
				}
				if (!TextUtils.isEmpty(vodId)) {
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
		int index;
		// This is a linear search for vodId. If it is not found, index ends at size and is handled
		// like the last episode.
		for (index = 0; index < size && !videoList.get(index).getVideo_id().equals(vodId); index++) {
		}
		SeriesInfoListObject.SeriesInfoListItem next;
		// The last episode wraps to the first. With size 4, index 3 plays item 0 and index 1 plays
		// item 2. The caller only enters here when the list holds more than one video.
		if (index >= size - 1) {
			Logger.log(new Object[] { "VodPlayerActivity", "已播放到最后一集" });
			next = videoList.get(0);
		} else {
			next = videoList.get(index + 1);
		}
		playEventItem(next);
	}

	private void showNetworkWarning() {
		switch (NetworkUtils.getNetworkType(this)) {
		// Case 0 shows the remind fragment without starting playback. Unlisted types return
		// without playback, and only case 4 and the skipped prompt reach setupPlayback.
		case 0:
			Toast.makeText(this, "当前网络不可用！", Toast.LENGTH_SHORT).show();
			showRemindFragment(4);
			return;
		case 1:
		case 2:
		case 3:
			int nonwifiremind = PrefsManager.getInstance(this , AppConfig.PREFS_NAME).getInt("nonwifiremind" , 1);
			Boolean isRemind =  PrefsManager.getInstance(this, AppConfig.PREFS_NAME).getBoolean("isRemind",false);
			// With nonwifiremind 1 the dialog appears every time. With 0 it appears once, tracked
			// by isRemind. Any other value skips it and goes straight to setupPlayback.
			if (nonwifiremind != 1 && (nonwifiremind != 0 || isRemind)) {
				break;
			}
			// isRemind is stored before the dialog shows, so the one-time prompt is used up
			// whichever button is pressed.
			if(nonwifiremind == 0){
				PrefsManager.getInstance(this, AppConfig.PREFS_NAME).putBoolean("isRemind",true).apply();
			}
			final Dialog dialog = new Dialog( this);
			View view = LayoutInflater.from(MobileApplication.context).inflate(R.layout.dialog_network,null);
			dialog.setContentView(view);
			dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			TextView tips = (TextView) view.findViewById(R.id.msg);
			tips.setText(Html.fromHtml("当前正使用数据流量网络，<br>是否继续观看"));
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
					// Playback is set up before the dialog is dismissed. The left button finishes
					// the activity instead.
					setupPlayback();
					dialog.dismiss();
				}
			});
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			return;
		case 4:
			break;
		default:
			return;
		}
		setupPlayback();
	}

	private void updateFooterVisibility() {
		// && binds tighter than ||, so the footer shows for any paid type, or for a video whose
		// source is 1 or 2.
		if (isPaidType() || videoDetail != null && (videoDetail.getVideo_source() == 1 || videoDetail.getVideo_source() == 2)) {
			footerView.setVisibility(View.VISIBLE);
		} else {
			footerView.setVisibility(View.GONE);
		}
	}

	private void showCastDevices() {
		// A userId of 0 or below is treated as logged out.
		if(AppConfig.userId <= 0) {
			showToast("登录才能使用此功能，请先登录！");
			return;
		}
		if (TextUtils.isEmpty(vodId)) {
			return;
		}
		DeviceListLoader.loadDevices(new DeviceListLoader.DeviceListListener() {
			@Override
			public void onDevicesLoaded(List<RespDevList.Device> deviceList) {
				// Fewer than two devices is handled the same way as having no cast target.
				if(deviceList == null || deviceList.size() < 2) {
					// With playMode 0 a dialog is shown over the player. Otherwise the helper
					// screen is opened as type 14.
					if (playMode == 0) {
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
						// Only devices of type "1" or "2" count as cast targets. If none remain,
						// the flow takes the same path as an empty list.
						if (device.device_type.equals("1") || device.device_type.equals("2")) {
							devices.add(device);
						}
					}
					if(devices.size() == 0) {
						if (playMode == 0) {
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
						mediaController.show();
						// The push control is disabled for 2 seconds after the controller shows,
						// which throttles repeated taps.
						mediaController.setPushEnabled(false, pushScreenActive);
						mediaController.postDelayed(new Runnable() {
							@Override
							public void run() {
								mediaController.setPushEnabled(true, pushScreenActive);
							}
						}, 2000L);
						if (pushScreenActive) {
							// 结束推屏
							MessageDialog dialog = MessageDialog.newInstance(100);
							dialog.show(getSupportFragmentManager(), "exitPushScreen");
							getSupportFragmentManager().executePendingTransactions();
							dialog.setButtons("是否结束推屏？", "否", "", "是");
							dialog.setVisibilities(0,0,8,0);
							dialog.setResultListener(new DialogResultListener() {
								@Override
								public void onDialogResult(int id) {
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
							postUserAction(11, null, 0);
						}
					}
				}
			}
		});

	}

	private void saveRecordPosition() {
		// getCurrentPosition is in milliseconds and is reported in whole seconds, so 65400 ms
		// becomes 65. A value under one second falls back to lastPosition.
		reportOffTime(videoSurface.getCurrentPosition() / 1000L == 0L ? lastPosition : videoSurface.getCurrentPosition() / 1000L);
	}

	private void enterPushScreen() {
		// Silent mode is applied only on the transition into push screen. exitPushScreen restores
		// volume only when push was active, which keeps the two paired.
		if (!pushScreenActive) {
			mediaController.setSilentMode();
		}
		pushScreenActive = true;
		mediaController.setPushEnabled(true, true);
	}

	private void exitPushScreen() {
		if (!pushScreenActive) {
			return;
		}

		pushScreenActive = false;
		mediaController.restoreVolume();
		mediaController.setPushEnabled(true, false);
	}

	private void openPackageFeeList() {
		// The price query type is "3" for paid types and "2" otherwise. The intent type uses 3 and
		// 98 for the same split.
		ApiClient.getInstance().getPriceInfo(vodId, isPaidType() ? "3" : "2", new JSONApiHelper.StringResponseListener() {
			@Override
			public void onResponse(String json) {
				if (TextUtils.isEmpty(json)) {
					Toast.makeText(VodPlayerActivity.this, "获取套餐信息失败", Toast.LENGTH_SHORT).show();
				} else {
					PriceInfoObject priceinfo = new GsonBuilder().create().fromJson(json, PriceInfoObject.class);
					if (priceinfo != null && priceinfo.ret == 0) {
						Intent intent = new Intent(VodPlayerActivity.this, PackageFeeListActivity.class);
						intent.putExtra("pay_response", priceinfo);
						intent.putExtra("vodid", vodId);
						intent.putExtra("series_id", seriesId);
						intent.putExtra("type", isPaidType() ? 3 : 98);
						// Only the detail matching isPaidType is dereferenced, so that detail must
						// already be loaded when this response arrives.
						intent.putExtra("name", isPaidType() ? eventDetail.getEvent_name() : videoDetail.getVideo_name());
						startActivity(intent);
						// returnFromPayment is set only when the fee list was actually opened.
						returnFromPayment = true;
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
		// recommend dialog appears only when playMode is not 1, which is the initial mode.
		mediaController.restartPending = true;
		Logger.log("VodPlayerActivity", Boolean.valueOf(playMode != 1));
		if (playMode != 1) {
			showDialogByType(3);
		}
	}

	private void showLoadingFragment() {
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.remind_fragment_holder);
		loadingContainer.setVisibility(View.VISIBLE);
		mediaController.hide();
		// An existing PlayLoadingFragment is reused. commitAllowingStateLoss keeps the replace
		// from throwing if it runs after the activity state is saved.
		if (!(fragment instanceof PlayLoadingFragment)) {
			fragment = new PlayLoadingFragment();
		}
		getSupportFragmentManager().beginTransaction().replace(R.id.remind_fragment_holder, fragment).commitAllowingStateLoss();
	}

	private void hideLoadingFragment() {
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.remind_fragment_holder);
		// Hiding happens only while the loading fragment is in the holder and its container is
		// visible, so repeated calls do nothing.
		if (fragment instanceof PlayLoadingFragment && loadingContainer.getVisibility() == View.VISIBLE) {
			getSupportFragmentManager().beginTransaction().remove(fragment);
			loadingContainer.setVisibility(View.INVISIBLE);
			mediaController.hide();
		}
	}
}
