package com.melsadex.join.homed.mobile.vodplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.widget.SimpleListAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.data.ActivityRouter;
import com.melsadex.join.homed.data.ApiClient;
import com.melsadex.join.homed.data.PrefsManager;
import com.melsadex.join.homed.download.DownloadManager;
import com.melsadex.join.homed.entity.AdListResp;
import com.melsadex.join.homed.entity.CommentListObject;
import com.melsadex.join.homed.entity.EventDetail;
import com.melsadex.join.homed.entity.MarkInfo;
import com.melsadex.join.homed.entity.PraiseOperationResponse;
import com.melsadex.join.homed.entity.SeriesInfoListObject;
import com.melsadex.join.homed.entity.VideoDetail;
import com.melsadex.join.homed.mobile.BaseActivity;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.RemindFragment;
import com.melsadex.join.homed.mobile.VodItem;
import com.melsadex.join.homed.mobile.account.LoginActivity;
import com.melsadex.join.homed.mobile.media.MediaHelper;
import com.melsadex.join.homed.mobile.news.CommentPopupWindow;
import com.melsadex.join.homed.mobile.pay.OrderVipActivity;
import com.melsadex.join.homed.mobile.smartcard.BindCaCardActivity;
import com.melsadex.join.homed.mobile.dispatch.Logger;
import com.melsadex.join.homed.mobile.vodplayer.adapter.AdPagerAdapter;
import com.melsadex.join.homed.mobile.vodplayer.adapter.SeriesAdapter;
import com.melsadex.join.homed.mobile.widget.AdImageSwitcher;
import com.melsadex.join.homed.mobile.widget.AdMediaController;
import com.melsadex.join.homed.mobile.widget.VodMediaController;
import com.melsadex.join.homed.widget.orientation.OrientationCallback;
import com.melsadex.join.mediaplayer.VideoSurface;

import java.util.ArrayList;
import java.util.List;

public class VodPlayerActivity extends BaseActivity {

    /**
     * Playback phases. The three ad phases select which adDurations entry the countdown uses.
     */
    private enum STATE {
        movie, ad_before, ad_middle, ad_after, free
    }

    VideoSurface videoSurface;
    VodMediaController mediaController;
    ListView listView;
    AdImageSwitcher adImageSwitcher;
    TextView tryWatchNotice;
    TextView favoriteCountText;
    ImageView favoriteIcon;
    ImageView adAngleView;
    View rateChooser;
    /**
     * Starts at 1, the portrait mode used by screenListener.
     */
    private int mode = 1;
    private String playRate = "normal";
    private List<String> rateList = null;
    MediaHelper mediaHelper;
    private boolean isCasting = false;

    AdListResp adList;
    List<VodItem> adItems;
    SeriesInfoListObject seriesInfo;
    VideoDetail videoDetail;
    EventDetail eventDetail;

    AdPagerAdapter adPagerAdapter;
    SimpleListAdapter commentListAdapter;
    View errorView;
    SeriesAdapter seriesAdapter;
    AdMediaController adMediaController;
    MarkInfo markInfo;
    public boolean adVisible = false;
    private String seriesId;
    private String programId;
    private boolean errorShown = false;
    boolean dataErrorToasted = false;
    boolean adPlaying = false;
    boolean isAdFinished = false;

    private boolean rotationLocked = false;
    private STATE playState = STATE.free;
    private final int initialMode = 0;

    private boolean exitRequested = false;
    private boolean controlsVisible = true;
    View detailLayout;

    View titleLayout;

    private List<PopupWindow> popupWindows = new ArrayList<>();
    private String enterProgramId = "";
    Handler handler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Refreshes both adapters together, so both must be set before a 1 is sent.
            if (msg.what == 1) {
                seriesAdapter.notifyDataSetChanged();
                commentListAdapter.notifyDataSetChanged();
            } else if (msg.what == 2) {
                // Acted on only in landscape mode 0. Pending 2 messages are dropped so queued
                // copies do not repeat the tip.
                if (mode == 0) {
                    mediaController.hide();
                    showTip(9);
                    PrefsManager.with(VodPlayerActivity.this, AppConfig.PREFS_NAME)
                            .putBoolean("show_full_screen", false).commit();
                    removeMessages(2);
                }
            }
        }
    };

    int adCounter = 0;
    private boolean isVip = false;
    private int adIndex = 0;
    /**
     * Seconds per ad phase, indexed before, middle, after to match STATE.ad_before, ad_middle and
     * ad_after.
     */
    private int[] adDurations = {0, 0, 0};
    private long lastPosition = 0;
    private int urlIndex = 0;
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                case 1:
                case 3:
                case 4:
                    // While the error view is visible the countdown neither updates nor
                    // reschedules, so the chain of delayed messages ends here.
                    if (errorView.getVisibility() == View.VISIBLE)
                        break;

                    // Configured ad length in seconds for the current phase. Outside an ad phase
                    // it is 0.
                    long total = playState == STATE.ad_before ? adDurations[0] : playState == STATE.ad_middle ? adDurations[1] : playState == STATE.ad_after ? adDurations[2] : 0;
                    long lastSecond = total - adMediaController.getPlayer().getCurrentPosition() / 1000;

                    long duration = adMediaController.getPlayer().getDuration();
                    // A duration of -1 is taken as 0, which makes left 0 and stops the countdown.
                    duration = duration == -1 ? 0 : duration;

                    long left = Math.max(0, (duration / 1000 - adMediaController.getPlayer().getCurrentPosition() / 1000));

                    // Message 1 finishes the countdown. It shows one second less than lastSecond
                    // and calls advancePlayback without rescheduling.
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
                        // The ad player's own remaining time (left) decides when the countdown
                        // ends, while the button shows lastSecond, measured against the configured
                        // ad length. With total 15, a position of 13000 ms and a duration of 14500
                        // ms, lastSecond is 2 and left is 1.
                        if (left >= 2) {
                            adMediaController.getTimeButton().setText(getResources().getString(R.string.pass_ad, "" + lastSecond));
                            handler.sendEmptyMessageDelayed(0, 1000);
                        } else if (left == 1) {
                            adMediaController.getTimeButton().setText(getResources().getString(R.string.pass_ad, "" + lastSecond));
                            Logger.log(new Object[]{"VodPlayerActivity", "lastSecond: " + lastSecond});
                            // On the last real second the label is padded down to zero. lastSecond
                            // 2 runs 4, 3, 1 and shows "1", "0", then the end step. lastSecond 1
                            // runs 3, 1. Any other value jumps straight to 1. When left reaches 0
                            // nothing is rescheduled and the loop stops.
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

                    // Message 2 steps through the current ad's urls. url_times[i] is how long
                    // index i lasts before the next step, and the chain stops once urlIndex
                    // reaches urls.length. This handler never resets urlIndex.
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
            // Both views stay unclickable until the server answers, so a second tap cannot send a
            // duplicate request. They are re-enabled before the body is checked, so failures
            // unlock them too.
            favoriteCountText.setClickable(false);
            favoriteIcon.setClickable(false);
            // If either loaded detail has a record other than 1, the praise call is made.
            // Otherwise the cancel call is made.
            if ((videoDetail != null && videoDetail.getMy_praise_record() != 1) ||
                    (eventDetail != null && eventDetail.getMy_praise_record() != 1)) {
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
                            // Only ret 0 counts as success. An empty body, a null parse or any
                            // other ret falls through to the failure toast. The count shown comes
                            // from the server, not from a local increment.
                            if (result != null && result.getRet() == 0) {
                                long count = result.getPraiseNum();
                                favoriteCountText.setText(ActivityRouter.formatCount(count) + "赞");
                                favoriteCountText.setTextColor(getResources().getColor(AppConfig.PRAISED_COLOR));
                                favoriteIcon.setColorFilter(getResources().getColor(AppConfig.PRAISED_COLOR));
                                // Both details are updated so the next click takes the opposite
                                // branch whichever one is loaded. 1 marks praised and -1 marks not
                                // praised.
                                if (videoDetail != null) {
                                    videoDetail.setMy_praise_record(1);
                                }
                                if (eventDetail != null) {
                                    eventDetail.setMy_praise_record(1);
                                }
                                return;
                            }
                        }
                        showToast("点赞失败");
                    }
                });
            } else {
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
            int netType = getNetworkType(VodPlayerActivity.this);
            // More than one episode opens the episode chooser under the video. A single episode
            // with several rates opens the rate chooser. Otherwise the download is queued at the
            // current rate.
            if (seriesInfo != null && seriesInfo.getVideo_list() != null && seriesInfo.getSeries_num() > 1) {
                // Short episode labels fit three to a row
                int columns = ((SeriesInfoListObject.SeriesInfoListItem) seriesInfo.getVideo_list().get(0)).getSeries_idx().length() < 8 ? 3 : 2;
                mediaHelper = new MediaHelper(VodPlayerActivity.this, rateList, playRate, columns, isPaidType() ? 3 : 98, seriesInfo, programId);
                mediaHelper.showAsDropDown(videoSurface);
                mediaHelper.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        popupWindows.remove(mediaHelper);
                    }
                });
                popupWindows.add(mediaHelper);
            } else if (rateList != null && rateList.size() > 1) {
                List<String> rates = new ArrayList<>();
                // Rate values map to display labels by a shared index into rateValues and
                // rateLabels, so both lists must stay in the same order.
                for (String rate1 : rateList) {
                    int idx = MediaHelper.rateValues.indexOf(rate1);
                    rates.add(MediaHelper.rateLabels.get(idx));
                }
                mediaHelper = new MediaHelper(VodPlayerActivity.this, rates, playRate, 1, isPaidType() ? 3 : 98, seriesInfo, programId);
                mediaHelper.showAsDropDown(rateChooser);
                mediaHelper.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        popupWindows.remove(mediaHelper);
                    }
                });
                popupWindows.add(mediaHelper);
            } else {
                int result = DownloadManager.getInstance().addTask(programId, playRate);

                // addTask results: 0 is silent, 1 is a network refusal, 2 is a duplicate, and 100
                // is a queued task.
                switch (result) {

                    case 0:
                        return;
                    case 1:
                        Toast toast;
                        // -1 is treated as no connection and 2 or 3 as mobile data. Any other
                        // network type returns without a toast.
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
    private CommentListObject commentList = null;
    CommentPopupWindow.CommentCallback commentListener = new CommentPopupWindow.CommentCallback() {
        @Override
        public void onCommentPosted() {
            loadComments(programId);
        }
    };
    private BroadcastReceiver pushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.melsadex.mobile.action.pushscreen".equals(action)) {
                // The sync flag is read only when present, so a broadcast that carries just a seek
                // leaves sync unchanged.
                if (intent.hasExtra("multi_screen_sync")) {
                    if (intent.getBooleanExtra("multi_screen_sync", false)) {

                        Toast.makeText(getApplicationContext(), "推屏成功", Toast.LENGTH_LONG).show();
                        startMultiScreenSync();
                    } else {
                        Toast.makeText(getApplicationContext(), "TV端已退出，本次多屏同步中断", Toast.LENGTH_LONG).show();
                        stopMultiScreenSync();
                    }
                }
                // Seek requests are honoured only while casting. -1 means the extra carried no
                // position, and the value is scaled by 1000 before seekTo.
                if (intent.hasExtra("multi_screen_seek") && isCasting) {
                    long position = intent.getLongExtra("multi_screen_seek", -1);
                    if (position != -1 && videoSurface != null) {
                        videoSurface.seekTo(position * 1000);
                    }
                }
                // The push state is refreshed for every pushscreen broadcast, even one with
                // neither extra.
                mediaController.updatePushState(true, isCasting);
            }
        }
    };
    RemindFragment.RemindListener remindListener = new RemindFragment.RemindListener() {
        @Override
        public void onRemindAction(int id) {
            // The controller is hidden before any action so it does not cover the next screen or
            // the retry.
            mediaController.hide();
            switch (id) {
                case 9:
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
                    retry();
                    break;
                case 3:
                    showPaymentPage();
                    break;
                case 6:
                    Intent intent = new Intent(VodPlayerActivity.this, OrderVipActivity.class);
                    intent.putExtra("vodid", programId);
                    intent.putExtra("series_id", seriesId);
                    intent.putExtra("type", isPaidType() ? 3 : 98);
                    // The name comes from eventDetail for paid types and from videoDetail
                    // otherwise, so the matching detail must be loaded.
                    intent.putExtra("name", isPaidType() ? eventDetail.getEvent_name() : videoDetail.getVideo_name());
                    startActivity(intent);
                    exitRequested = true;
                    break;
                case 4:
                case 5:
                    reloadPlayback();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onRemindClosed(final int action) {
            // The error view is hidden on every close, whatever the action.
            errorView.setVisibility(View.INVISIBLE);
            if (action == 6) {
                // A lastPosition of 0 leaves the label alone. Otherwise the label shows the
                // seconds still to go: total 15 and lastPosition 5 show 10.
                if (lastPosition != 0) {
                    long total = playState == STATE.ad_before ? adDurations[0] : playState == STATE.ad_middle ? adDurations[1] : playState == STATE.ad_after ? adDurations[2] : 0;
                    adMediaController.getTimeButton().setText(getResources().getString(R.string.pass_ad, "" + (total - lastPosition)));
                }
                // Reloads the ad at adIndex for the same phase, so adIndex must still point into
                // adList.list.
                String adid = adList.list.get(adIndex).adid;
                loadAd(playState, adid);
            }
        }
    };
    View.OnClickListener commentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A userId of 0 or below is treated as not logged in.
            if (AppConfig.userId <= 0) {
                showLoginDialog();
                return;
            }
            // The message views jump to the comment list, any other view opens the comment input
            if ((v.getId() == R.id.icon_message || v.getId() == R.id.count_msg)
                    && listView.getCount() > seriesAdapter.getCount()) {
                // Selects the row just before the last seriesAdapter.getCount() rows. With 12 rows
                // and 4 series items it selects position 7.
                listView.setSelection(listView.getCount() - seriesAdapter.getCount() - 1);
            }
            if (v.getId() != R.id.icon_message && v.getId() != R.id.count_msg) {
                new CommentPopupWindow(VodPlayerActivity.this, programId, null, null, commentListener)
                        .showAtLocation(listView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        }
    };
    OrientationCallback screenListener = new OrientationCallback() {
        @Override
        public void onReversePortrait() {
        }

        @Override
        public void onReverseLandscape() {
            // mode uses the same numbers as ActivityInfo's orientation constants: 0 landscape, 1
            // portrait, 8 reverse landscape. Rotation into either landscape is ignored while
            // rotationLocked is set.
            if (mode != 8 && !rotationLocked) {
                mode = 8;
                mediaController.switchScreenMode(mode);
            }
        }

        @Override
        public void onPortrait() {
            // Returning to portrait is blocked by the controller's own lock, not by
            // rotationLocked.
            if (mode != 1 && !mediaController.isLocked()) {
                mode = 1;
                mediaController.exitFullScreen();
            }
        }

        @Override
        public void onLandscape() {
            if (mode != 0 && !rotationLocked) {
                mode = 0;
                mediaController.switchScreenMode(mode);
            }
        }
    };
}
