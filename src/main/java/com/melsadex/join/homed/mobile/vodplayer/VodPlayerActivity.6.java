package com.melsadex.join.homed.mobile.vodplayer;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.widget.RecyclerViewHelper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.action.UserActionPoster;
import com.melsadex.join.homed.common.DateFormatter;
import com.melsadex.join.homed.data.ApiClient;
import com.melsadex.join.homed.data.PrefsManager;
import com.melsadex.join.homed.entity.AdListResp;
import com.melsadex.join.homed.entity.CommentChild;
import com.melsadex.join.homed.entity.CommentListObject;
import com.melsadex.join.homed.entity.EventDetail;
import com.melsadex.join.homed.entity.SeriesInfoListObject;
import com.melsadex.join.homed.entity.VideoDetail;
import com.melsadex.join.homed.mobile.BaseActivity;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.RemindFragment;
import com.melsadex.join.homed.mobile.VodItem;
import com.melsadex.join.homed.mobile.control.CastController;
import com.melsadex.join.homed.mobile.media.MediaHelper;
import com.melsadex.join.homed.mobile.pay.OrderVipActivity;
import com.melsadex.join.homed.mobile.dispatch.Logger;
import com.melsadex.join.homed.mobile.dispatch.RateHelper;
import com.melsadex.join.homed.mobile.vodplayer.adapter.CommentAdapter;
import com.melsadex.join.homed.mobile.vodplayer.adapter.EpisodeListAdapter;
import com.melsadex.join.homed.mobile.vodplayer.adapter.SeriesAdapter;
import com.melsadex.join.homed.mobile.widget.AdImageSwitcher;
import com.melsadex.join.homed.mobile.widget.DateFormats;
import com.melsadex.join.homed.mobile.widget.PageStateLayout;
import com.melsadex.join.homed.mobile.widget.VodMediaController;
import com.melsadex.join.protocol.a7.ServiceHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VodPlayerActivity extends BaseActivity {
    AdListResp adList;
    RecyclerViewHelper recyclerViewHelper;
    TextView commentCountText;
    EpisodeListAdapter episodeAdapter;
    SeriesAdapter seriesAdapter;
    CommentAdapter commentAdapter;
    MediaHelper mediaHelper;
    private String programId;
    private String archiveId;
    private String adRequestParam;
    private String playUrl;
    private long offTime;
    VodMediaController mediaController;
    ListView listView;
    PageStateLayout pageStateLayout;
    View remindContainer;
    View contentView;
    View detailLayout;
    View errorLayout;
    AdImageSwitcher adImageSwitcher;
    ImageView adAngleView;
    List<VodItem> adItems;
    SeriesInfoListObject seriesInfo;
    VideoDetail videoDetail;
    EventDetail eventDetail;
    private int mode = 1;
    private int playType = 2;
    private String playRate = "normal";
    private List<String> rateList = null;
    // 1: hls, 其他: http
    private int playStyle = 0;
    private STATE playState = STATE.free;
    private String adProgramId = null;
    // 为true时先刷新playToken再播放
    private boolean needRefreshToken;
    private String enterProgramId;
    int adCounter;
    private boolean isVip;
    private int adIndex;
    private long lastPosition;
    private CommentListObject commentList;
    RemindFragment.RemindListener remindListener;
    private boolean errorShown;
    boolean dataErrorToasted;
    boolean networkErrorToasted;
    boolean serverErrorToasted;

    private enum STATE {movie, ad_before, ad_middle, ad_after, free}

    private void playVideo(String url, String playToken) {
        if (TextUtils.isEmpty(url)) {
            Logger.error("playVideoProgram url is empty");
            return;
        }

        Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.appendQueryParameter("accesstoken", AppConfig.accessToken);
        builder.appendQueryParameter("programid", programId);
        builder.appendQueryParameter("playtype", "demand");
        builder.appendQueryParameter("protocol", playStyle == 1 ? "hls" : "http");
        builder.appendQueryParameter("playtoken", playToken);
        builder.appendQueryParameter("verifycode", AppConfig.verifyCode + "");
        // "normal" means no rate was chosen; the server default applies and no rate parameter is
        // sent.
        if (!"normal".equals(playRate)) {
            builder.appendQueryParameter("rate", playRate);
        }

        playUrl = builder.build().toString();
        // The log shows the URL as passed in, without the query parameters added above.
        Logger.debug("mPlayUrl:  " + url);
        startPlayer();
    }

    /**
     * All per-programme state (details, offsets, ad position and state) is cleared before
     * reloading, so ads and the resume point from the previous programme are not carried over.
     */
    private void switchProgram(String programId, String archiveId, int playType) {
        this.programId = programId;
        this.archiveId = archiveId;
        this.playType = playType;
        seriesInfo = null;
        videoDetail = null;
        eventDetail = null;
        offTime = 0L;
        lastPosition = 0L;
        adProgramId = null;
        adIndex = 0;
        playState = STATE.free;
        reloadPlayback();
    }

    private void setRates(List<String> rates, String rate) {
        Logger.debug("原码率：" + rates);
        rateList = rates = RateHelper.filterRates(rates);
        Logger.debug("过滤之后码率：" + rates);
        if (TextUtils.isEmpty(rate)) {
            playRate = "normal";
            // With no explicit rate: keep the saved rate if the server still offers it, otherwise
            // pick the best one and save it. If the filtered list is empty, playRate stays
            // "normal" and no rate parameter is sent.
            if (rates != null && rates.size() > 0) {// 如果播放地址返回码率且没有选定播放码率
                String lastRate = PrefsManager.getInstance(this, AppConfig.prefsName)
                        .getString("VOD_LAST_PLAY_RATE");
                Logger.debugTagged("VodPlayerActivity", "lastRate:" + lastRate);
                if (!TextUtils.isEmpty(lastRate) && rates.contains(lastRate)) {
                    playRate = lastRate;
                } else {
                    playRate = RateHelper.pickBestRate(rateList);
                    PrefsManager.getInstance(this, AppConfig.prefsName)
                            .putString("VOD_LAST_PLAY_RATE", playRate).commit();
                }
            }
        } else {
            // An explicit choice always wins and becomes the saved default for later playback.
            playRate = rate;
            PrefsManager.getInstance(this, AppConfig.prefsName)
                    .putString("VOD_LAST_PLAY_RATE", playRate).commit();
        }
        mediaController.getSwitchRateButton().setText(RateHelper.getQualityLabel(playRate));
        // Switching makes no sense with zero or one rate, so the button is disabled and greyed.
        if (rates == null || rates.size() == 0 || rates.size() == 1) {
            mediaController.getSwitchRateButton().setClickable(false);
            mediaController.getSwitchRateButton().setTextColor(getResources().getColor(R.color.gray_textcolor));
        } else {
            mediaController.getSwitchRateButton().setClickable(true);
        }

    }

    /**
     * During an ad the same ad resumes; otherwise the ad list is requested again, which can start
     * a pre-roll or the programme.
     */
    private void playOrResumeAd(boolean playWithCheck) {
        if (playState == STATE.ad_after || playState == STATE.ad_middle || playState == STATE.ad_before) {
            playAd(playState, adProgramId);
        } else {
            requestAdList(playWithCheck);
        }
    }

    /**
     * The list must already be sorted by insert_time (requestAdList sorts it); this only looks at
     * the entry right after adIndex. "0" marks pre-roll and "-1" post-roll, and a mid-roll
     * continues only while the next ad shares the current insert_time. Needs a non-null adList and
     * adIndex within the list, else it throws.
     */
    private boolean hasNextAd(STATE type) {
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
            String insertTime = adList.list.get(adIndex).insert_time;
            if (adIndex < adList.list.size() - 1 && (adList.list.get(adIndex + 1).insert_time.equals(insertTime))) {
                hasMuidePlay = true;
            }
        }
        return hasMuidePlay;
    }

    private void pausePlayback() {
        // For any mode other than 1 the controller is forced to landscape before the remind screen
        // (type 5) is shown.
        if (mode != 1) {
            mediaController.switchToLandscape();
        }
        showRemindFragment(5);
    }

    private List<String> buildThumbnailUrls(int counts) {
        // Without the detail for the current mode there is no duration or iframe URL, so an empty
        // list is returned; a count of zero also gives an empty list.
        if (isLookback() && eventDetail == null || !isLookback() && videoDetail == null) {
            return new ArrayList<>();
        }
        int count = counts;
        List<String> list = new ArrayList<>();
        if (isLookback()) {
            // The span is split into 100 steps and frames start at step 5. For example, start 1000
            // and end 3000 give 20 s per step, so n = 0 gives seek 1100. Times are in seconds,
            // hence the * 1000 for Date.
            double times = ((double) (eventDetail.getEnd_time() - eventDetail.getStart_time())) / 100;
            String baseUrl = eventDetail.getIframe_url();
            for (int n = 0; n < count; n++) {
                int p = n + 5;
                double t = eventDetail.getStart_time() + (double) p * times;
                long seek = (long) t;
                Date date = new Date(seek * 1000);
                String basePath = DateFormats.timeFormat.format(date);
                String url = baseUrl + basePath + "/" + seek + ".jpg";
                list.add(url);
            }
        } else {
            // Same stepping from zero: a duration of 2000 gives 20 per step, so n = 0 asks for
            // baseUrl + "100.jpg" and n = 1 for "120.jpg".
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
        if (list.size() > 0) {
            return list;
        } else {
            return new ArrayList<>();
        }
    }

    private void reportOffTime(long position) {

        try {

            if (!isLookback()) {
                JSONObject vod = new JSONObject();
                // programId must parse as a long; otherwise the exception is caught below and
                // nothing is sent. Type 2 is for demand videos and 4 for lookback events.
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
        addTitleView("相关明星", "", 0, false, null);

        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setPadding((int) AppConfig.dpToPx(15.0F), (int) AppConfig
                .dpToPx(10.0F), 0, (int) AppConfig.dpToPx(10.0F));

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);

        // 0 is LinearLayoutManager.HORIZONTAL, so related stars scroll sideways.
        linearLayoutManager.setOrientation(0);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerViewHelper.attach(recyclerView);

        loadRelatedStars(recyclerView, id);
    }


    private void playLookback(String lookbackUrl, String playToken) {
        if (TextUtils.isEmpty(lookbackUrl))
            return;
        // The start and end times come from eventDetail, so a lookback URL cannot be built without
        // it.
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
        if (!playRate.equals("normal")) {
            builder.appendQueryParameter("rate", playRate);
        }
        builder.appendQueryParameter("starttime", DateFormatter.formatTime(startTimestamps));
        builder.appendQueryParameter("endtime", DateFormatter.formatTime(endTimestamps));
        builder.appendQueryParameter("verifycode", AppConfig.verifyCode + "");

        playUrl = builder.build().toString();

        Logger.debug("mPlayUrl:  " + lookbackUrl);

        // playUrl is already set here, but with a negative account status the remind screen (type
        // 1) is shown and the player is not started.
        if (AppConfig.accountStatus < 0) {
            showRemindFragment(1);
            return;
        }

        startPlayer();
    }

    private void requestAdList(final boolean playWithCheck) {
        Logger.debugTagged("VodPlayerActivity", "mProgramId:" + programId);
        ApiClient.getInstance().getAdList(programId, adRequestParam, AdListResp.class,
                new ServiceHelper.ResponseCallback<AdListResp>() {
            @Override
            public void onResult(boolean isSuccess, AdListResp adResp) {
                // A failed request shows remind type 4 and plays nothing, neither ads nor
                // programme.
                if (!isSuccess) {
                    String logMsg = "获取广告失败";
                    Logger.errorTagged("VodPlayerActivity", logMsg);
                    showRemindFragment(4);
                    return;
                }

                // No ads: with playWithCheck the check passes through advancePlayback and playback
                // then starts anyway.
                if (adResp == null || adResp.list == null || adResp.list.size() <= 0) {
                    Logger.debugTagged("VodPlayerActivity", "没有广告");
                    if (playWithCheck) {
                        advancePlayback();
                    }

                    if (isLookback()) {
                        playLookback(eventDetail.getDemandUrlByPosition(0), eventDetail.getPlay_token());
                    }else {
                        playVideo(videoDetail.getDemandUrlByPosition(0), videoDetail.getPlay_token());
                    }
                } else {
                    Logger.info("VodPlayerActivity", "有广告");
                    isVip = adResp.is_vip == 1;

                    adList = adResp;
                    adList.sortAdByInsertTime();
                    mediaController.setAdList(adList.list);

                    Logger.debugTagged("VodPlayerActivity", "mVideoAdList.list.size:  " + adList.list.size());
                    // The first ad after sorting decides: insert_time "0" means a pre-roll plays
                    // before the programme. Any other value starts the programme directly and
                    // leaves later ads to the controller's list.
                    if (!TextUtils.isEmpty(adList.list.get(adIndex).insert_time) && adList.list.get(adIndex).insert_time.equals("0")) {
                        if (!playWithCheck) {
                            String adid = adList.list.get(adIndex).adid;

                            refreshTitle();
                            playAd(STATE.ad_before, adid);
                        }
                    } else if (!playWithCheck) {
                        if (isLookback()) {
                            playLookback(eventDetail.getDemandUrlByPosition(0), eventDetail.getPlay_token());
                        }else {
                            playVideo(videoDetail.getDemandUrlByPosition(0), videoDetail.getPlay_token());
                        }
                    }

                    // With ads present, non-VIP users are sent to OrderVipActivity with this
                    // programme's id and do not continue playback here.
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
        if (isLookback()) {
            // "0103" records lookback and "0104" demand playback; the position is sent as text.
            UserActionPoster.getInstance(this).post("0103", programId, postionTime+"", "http");
        } else {
            UserActionPoster.getInstance(this).post("0104", programId, postionTime+"", "http");
        }
    }

    private void loadComments(String eventId) {
        // Page 1 with up to 500 comments; replies to comments beyond that page find no parent.
        ApiClient.getInstance().getComments(eventId, 1, 500, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    GsonBuilder gBuilder = new GsonBuilder();
                    Gson gson = gBuilder.create();
                    List<CommentChild> parentCommentChildList = new ArrayList<>();
                    List<CommentChild> childCommentList = new ArrayList<>();
                    List<CommentChild> grandchildrenCommentList = new ArrayList<>();

                    commentList = gson.fromJson(response, CommentListObject.class);
                    if (commentList.getComment_list() != null) {

                        // The count label is capped at "999+"; the input hint uses the uncapped
                        // total plus one.
                        if (commentList.getTotal() > 999) {
                            commentCountText.setText("999+评论");
                        } else {
                            commentCountText.setText(commentList.getTotal() + "评论");
                        }

                        // 按引用层级把评论分为一级、二级、三级
                        for (CommentListObject.CommentListItem comment : commentList.getComment_list()) {
                            CommentChild temp = new CommentChild();
                            temp.setCommentInfo(comment);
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

                        // Grandchildren are linked to children first, so they go along when the
                        // children are linked to parents next. Each comment attaches to the first
                        // match only, because of the break.
                        for (CommentChild grandchildrenComment : grandchildrenCommentList) {
                            for (CommentChild childComment : childCommentList) {
                                if (grandchildrenComment.getCommentInfo().getQuote_comment().startsWith(childComment.getCommentInfo().getComment_id() + "")) {
                                    if (childComment.getChildren() == null) {
                                        childComment.setChildren(new ArrayList<>());
                                    }
                                    childComment.getChildren().add(grandchildrenComment);
                                    grandchildrenComment.setParent(childComment);
                                    break;
                                }
                            }
                        }

                        for (CommentChild childComment : childCommentList) {
                            for (CommentChild parentComment : parentCommentChildList) {
                                if (childComment.getCommentInfo().getQuote_comment().startsWith(parentComment.getCommentInfo().getComment_id() + "")) {
                                    if (parentComment.getChildren() == null) {
                                        parentComment.setChildren(new ArrayList<>());
                                    }
                                    parentComment.getChildren().add(childComment);
                                    childComment.setParent(parentComment);
                                    break;
                                }
                            }
                        }
                        // Only top-level comments go to the adapter; a reply whose quoted id
                        // matches nothing loaded is not shown.
                        commentAdapter.setData(parentCommentChildList);
                        ((TextView) findViewById(R.id.input_comment)).setText("发表第" + (commentList.getTotal() + 1) + "条评论");
                        parentCommentChildList.size();
                    }
                }
            }
        });
    }

    private void showRemindFragment(int type) {
        // Type 3 needs a logged-in user with a CA id. Otherwise it becomes type 1 (not logged in)
        // or type 9 (no CA card bound) instead.
        if (type == 3) {
            if (!isLoggedIn()) {
                showRemindFragment(1);
                return;
            } else {
                Logger.debug("ca info:" + AppConfig.caId);

                if (TextUtils.isEmpty(AppConfig.caId)) {// 如果没有ca卡id
                    Logger.debug("ca no bind ");
                    showRemindFragment(9);
                    return;
                }
            }
        }
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.remind_fragment_holder);
        remindContainer.setVisibility(View.VISIBLE);

        RemindFragment remindFragment;

        // An existing RemindFragment in the holder is reused and only retyped, so repeated calls
        // do not stack fragments.
        if (!(fragment instanceof RemindFragment)) {
            remindFragment = RemindFragment.newInstance(type);
        } else {
            remindFragment = (RemindFragment) fragment;
            remindFragment.setType(type);
        }
        remindFragment.setRemindListener(remindListener);
        // commitAllowingStateLoss lets this run from network callbacks after onSaveInstanceState
        // without an IllegalStateException.
        getSupportFragmentManager().beginTransaction().replace(R.id.remind_fragment_holder, remindFragment).commitAllowingStateLoss();
    }

    private void showToast(String text){
        Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /*播放错误原因，分别是：-1-网络未连接；1-数据异常；其他-后台返回错误*/
    private void showErrorState(int type) {
        hidePlayerViews();
        if (mode != 1) {
            mediaController.switchToLandscape();
        }
        errorShown = true;
        errorLayout.setVisibility(View.VISIBLE);
        findViewById(R.id.player_wrap).setVisibility(View.GONE);
        detailLayout.setVisibility(View.GONE);
        findViewById(R.id.error_layout_name).setVisibility(View.VISIBLE);
        pageStateLayout.showError();
        TextView tv = ((TextView) findViewById(R.id.error_msg));
        if (type == 1) {
            tv.setText("数据异常，请稍后重试");
            pageStateLayout.setErrorInfo(R.drawable.image_service_exception, "数据异常", true).show();
            // Once a flag is set, its toast is not shown again; the error layout itself is
            // refreshed on every call.
            if(!dataErrorToasted) {
                showToast("数据访问异常");
                dataErrorToasted = true;
            }
        } else if (type == -1) {
            tv.setText("网络未连接，请稍后重试");
            pageStateLayout.setErrorInfo(R.drawable.image_network_not_connection, "网络未连接", true).show();
            if(!networkErrorToasted) {
                showToast("网络未连接，检查网络设置");
                networkErrorToasted = true;
            }
        } else {
            tv.setText("后台返回错误，请稍后重试");
            pageStateLayout.setErrorInfo(R.drawable.image_server_return_false, "后台返回错误", true).show();
            if(!serverErrorToasted) {
                serverErrorToasted = true;
                showToast("页面后台返回错误");
            }
        }
        // Both the retry button and the page-state refresh reload playback; the listeners are set
        // again on each call and replace the earlier ones.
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


    /**
     * In the free state nothing is resumed; only an ad state or the movie state restarts playback.
     */
    private void resumePlayOrAd() {
        if (playState == STATE.ad_after || playState == STATE.ad_middle || playState == STATE.ad_before) {
            playAd(playState, adProgramId);
        } else if (playState == STATE.movie) {
            playCurrentVideo();
        }
    }

    private void playCurrentVideo() {
        // When the play token may have gone stale, the detail is fetched again for a new token
        // rather than replaying the stored one.
        if (needRefreshToken) {
            Logger.debugTagged("VodPlayerActivity", "刷新playToken再播放");
            if (isLookback()) {
                requestEventInfoPlayOnly();
            }else {
               requestVideoInfoPlayOnly();
            }
        } else {
            Logger.debugTagged("VodPlayerActivity", "不刷新playToken直接播放");
            if (isLookback()) {
                playLookback(eventDetail.getDemandUrlByPosition(0), eventDetail.getPlay_token());
            }else {
                playVideo(videoDetail.getDemandUrlByPosition(0), videoDetail.getPlay_token());
            }
        }
    }

    private void reportEnter() {
        Logger.debugTagged("VodPlayerActivity", "~~~~~setEnter~~~~~");

        // enterProgramId is set only after the server answers, and reportExit depends on it.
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
        // Exit is reported only after an acknowledged enter; the id is cleared once the exit is
        // answered, so one enter is matched by at most one exit.
        if (TextUtils.isEmpty(enterProgramId)) return;
        ApiClient.getInstance().setExit(programId, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String response) {
                Logger.info("VodPlayerActivity", "setExit:" + response);
                enterProgramId = "";
            }
        });
    }
}
