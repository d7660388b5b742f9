package com.melsadex.join.homed.mobile.vodplayer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.widget.ListCallback;
import cn.melsadex.android.widget.SectionListAdapter;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.action.ActionParams;
import com.melsadex.join.homed.action.UserActionPoster;
import com.melsadex.join.homed.data.ApiClient;
import com.melsadex.join.homed.entity.AdListResp;
import com.melsadex.join.homed.entity.BaiKeStarListResponse;
import com.melsadex.join.homed.entity.BaseResponse;
import com.melsadex.join.homed.entity.EventDetail;
import com.melsadex.join.homed.entity.PraiseOperationResponse;
import com.melsadex.join.homed.entity.RecommendData;
import com.melsadex.join.homed.entity.SeriesInfoListObject;
import com.melsadex.join.homed.entity.VideoDetail;
import com.melsadex.join.homed.mobile.BaseActivity;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.VodItem;
import com.melsadex.join.homed.mobile.dispatch.Logger;
import com.melsadex.join.homed.mobile.dispatch.RateHelper;
import com.melsadex.join.homed.mobile.media.SubjectInfoActivity;
import com.melsadex.join.homed.mobile.videoviewfragment.SwitchRateFragment;
import com.melsadex.join.homed.mobile.vodplayer.adapter.SeriesAdapter;
import com.melsadex.join.homed.mobile.vodplayer.adapter.StarAdapter;
import com.melsadex.join.homed.mobile.widget.AdImageSwitcher;
import com.melsadex.join.homed.mobile.widget.AdMediaController;
import com.melsadex.join.homed.mobile.widget.PageStateLayout;
import com.melsadex.join.homed.mobile.widget.VodInfoPanel;
import com.melsadex.join.homed.mobile.widget.VodMediaController;
import com.melsadex.join.homed.utils.NetworkUtils;
import com.melsadex.join.mediaplayer.VideoSurface;
import com.melsadex.join.mobile.application.MobileApplication;
import java.lang.reflect.Method;
import java.util.List;

public class VodPlayerActivity extends BaseActivity {

    /**
     * Bundles launch arguments under fixed keys. parentId goes under EXTRA_SERIES_ID and action
     * under EXTRA_ACTION_PARAM.
     */
    public static Intent createIntent(Context context, int type, String id, String parentId, long offTime, String labelParam, long action) {
        Intent intent = new Intent(context, VodPlayerActivity.class);
        intent.putExtra("EXTRA_PROGRAM_TYPE", type);
        intent.putExtra("EXTRA_PROGRAM_ID", id);
        intent.putExtra("EXTRA_SERIES_ID", parentId);
        intent.putExtra("EXTRA_LABEL_PARAM", labelParam);
        intent.putExtra("EXTRA_OFF_TIME", offTime);
        intent.putExtra("EXTRA_ACTION_PARAM", action);
        return intent;
    }

    PageStateLayout pageStateLayout;
    VideoSurface videoSurface;
    VodMediaController mediaController;
    VodInfoPanel infoPanel;
    ListView listView;
    TextView titleText;
    AdImageSwitcher adImageSwitcher;
    View contentView;
    View contentView2;

    View errorLayout;

    AdMediaController adMediaController;
    SectionListAdapter commentListAdapter;
    private List<RecommendData.RecommendInfo> recommendList;
    SeriesAdapter recommendAdapter;
    private int[] adDurations; //片头，片中，片尾的广告时间大小
    private int adIndex;
    private int urlIndex; //广告详情地址列表中的索引
    private String programId;
    private long offTime;
    private long lastPosition;
    private long actionCode = -1L;
    /**当前的清晰度，默认是normal*/
    private String playRate = "normal";
    private Handler handler;
    private String adRequestParam;
    /**初始没有*/
    private List<String> rateList = null;
    private enum STATE {movie, ad_before, ad_middle, ad_after, free}

    private String playUrl;
    public boolean timerShow;

    /*视频的详细信息*/
    VideoDetail videoDetail;
    /*事件的详细信息*/
    EventDetail eventDetail;

    private boolean adPlaying2 = false;
    private STATE playState = STATE.free;
    private String adProgramId = null;
    /*播放的广告列表*/
    AdListResp adList;
    List<VodItem> adItems;
    private int recommendIndex;
    private boolean errorShown;
    boolean isLandscape;

    /**
     * Also clears errorShown, so a later error can show its layout again.
     */
    private void showPlayerLayout() {
        errorShown = false;
        View player_wrap = findViewById(R.id.player_wrap);
        player_wrap.setVisibility(View.VISIBLE);
        listView.setVisibility(View.VISIBLE);

        contentView2.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        findViewById(R.id.error_layout_name).setVisibility(View.GONE);
        pageStateLayout.showContent();
    }

    private View createSectionHeader(String name, String more, int resId, boolean showMore, View.OnClickListener onClickListener) {
        View sectionHeader = LayoutInflater.from(this).inflate(R.layout.layout_list_section_header, listView, false);
        ((TextView) sectionHeader.findViewById(R.id.name)).setText(name);
        ImageView iconView = (ImageView) sectionHeader.findViewById(R.id.more);
        TextView textView = (TextView) sectionHeader.findViewById(R.id.text_more);
        textView.setText(TextUtils.isEmpty(more) ? "" : more);
        if (resId > 0) {
            iconView.setImageResource(resId);
        } else {
            iconView.setVisibility(View.INVISIBLE);
        }

        if (onClickListener != null) {
            iconView.setOnClickListener(onClickListener);
            textView.setOnClickListener(onClickListener);
        }

        // This runs last, so showMore decides final visibility. An icon hidden for resId <= 0 is
        // shown again when showMore is true.
        if (showMore) {
            iconView.setVisibility(View.VISIBLE);
            textView.setVisibility(View.VISIBLE);
        } else {
            iconView.setVisibility(View.GONE);
            textView.setVisibility(View.GONE);
        }
        // commentListAdapter must already exist, since every header is appended to it.
        commentListAdapter.addView(sectionHeader);
        return sectionHeader;
    }

    private void postUserAction(int action, String playUrl, int etime) {
        Logger.debug("VodPlayerActivity", "postUserAction:" + action + "    video_id: " + programId);
        // An empty or "0" parameter falls back to the current label id. The fallback is stored, so
        // later calls reuse it.
        if (TextUtils.isEmpty(adRequestParam) || adRequestParam.equals("0")) {
            if (MobileApplication.app.currentLabel != null)
                adRequestParam = MobileApplication.app.currentLabel.getId() + "";
        }

        // The paid type also sends event start, end and channel, as empty strings when eventDetail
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
        // When not logged in, nothing is uploaded and reportExit is not called from here.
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
                // reportExit runs after every reply, whether the sync succeeded or failed.
                reportExit();
            }
        });

    }


    private void loadStarList(final RecyclerView rv_starList, String videoId) {
        // Requests page 1 with up to 100 stars. A null reply or nonzero ret leaves the list
        // without an adapter.
        ApiClient.getInstance().getStarList(videoId, 1, 100, null, null, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String jsonData) {
                if (jsonData == null) {
                    return;
                }
                BaiKeStarListResponse starListResponse = new GsonBuilder().create().fromJson(jsonData, BaiKeStarListResponse.class);
                if (starListResponse.ret == 0 && starListResponse.list != null) {
                    StarAdapter starAdapter =
                            new StarAdapter(VodPlayerActivity.this, starListResponse.list);
                    starAdapter.setOnStarClickListener(new StarAdapter.OnStarClickListener() {
                        @Override
                        public void onStarClick(String id) {
                            // 通过反射打开明星详情页
                            try {
                                // The detail page is reached through its class name and a static
                                // launch(Context, String). If either is absent, the exception is
                                // logged and nothing opens.
                                Class clz = Class.forName("cn.melsadex.business.common.encyclopedia.StarDetailActivity");
                                Method startStardetail = clz.getMethod("launch",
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
        // No dialog is shown while no rate list is known.
        if (rateList == null || rateList.size() == 0)
            return;
        mediaController.hide();
        SwitchRateFragment switchRateFragment = SwitchRateFragment.newInstance(rateList, playRate);
        switchRateFragment.setOnRateSelectedListener(new SwitchRateFragment.OnRateSelectedListener() {
            @Override
            public void onRateSelected(String rate) {
                if (playRate.equals(rate)) // 选择的与当前一样
                    return;
                // The current position is stored in seconds before playback restarts at the new
                // rate, e.g. 95400 ms becomes 95.
                offTime = videoSurface.getCurrentPosition() / 1000L;
                // playRate must be set before playCurrentVideo runs.
                playRate = rate;
                mediaController.getSwitchRateButton().setText(RateHelper.getQualityLabel(playRate));
                playCurrentVideo();
                // The rate is sent in the playUrl slot, and only when it is not "normal".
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
        reportExit();
        postUserAction(19, null, 7);
        // Type 21 opens the subject page and closes this player. Other types replay here.
        if (item.getType() == 21) {
            Intent intent = new Intent(this, SubjectInfoActivity.class);
            intent.putExtra("id", item.getId());
            startActivity(intent);
            finish();

        } else {
            // The ad parameter comes from the first label's top label, or "" if there is none.
            adRequestParam = (item.getLabel_list() != null && item.getLabel_list().size() > 0 &&
                    item.getLabel_list().get(0).getToplabel() != null) ?
                    item.getLabel_list().get(0).getToplabel().getId() + "" : "";

            videoSurface.stop();
            setProgramInfo(item.getId(), item.getSeries_id(), item.getType());
            actionCode = 9;
            // Action 1 is posted only if setProgramInfo left a non-empty programId.
            if (!TextUtils.isEmpty(programId))
                postUserAction(1, "9", 0);
        }

    }

    /**
     * 播放节目单里面的视频
     */
    private void playEventItem(SeriesInfoListObject.SeriesInfoListItem eventItem) {
        if (eventItem == null) {
            Logger.error("VodPlayerActivity", "playNewEventItem item is null");
            return;
        }
        // A null item, or the program already playing, is ignored.
        if (!TextUtils.isEmpty(eventItem.getVideo_id()) && eventItem.getVideo_id().equals(programId)) {
            Logger.info("VodPlayerActivity", "playNewEventItem item is same mProgramId");
            return;
        }

        // Pending ad and handler callbacks are cleared first so they cannot act on the next
        // program.
        adMediaController.stopAd();
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        titleText.setText(eventItem.getVideo_name());
        mediaController.setVideoName(eventItem.getVideo_name());
        // The exit report and action 19 go out before programId is replaced, so they describe the
        // program being left.
        reportExit();
        postUserAction(19, null, 7);
        programId = eventItem.getVideo_id();
        playUrl = null;
        // Position and ad state are reset so the new item starts from 0 and goes through ad
        // loading again.
        offTime = 0;
        lastPosition = 0;
        adProgramId = null;
        adIndex = 0;
        playState = STATE.free;
        // Action 1 is posted after programId changes, so it refers to the new item.
        postUserAction(1, "27", 0);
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
        // Ads use the first listed rate, and "rate" is appended only when that is not "normal".
        if (videoDetail.getRate_list() != null && videoDetail.getRate_list().size()>0) {
            paramRate=videoDetail.getRate_list().get(0);
        }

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

        // The main video is stopped and its surface hidden before the ad player takes over.
        stopMainPlayback();

        if (videoSurface.getVisibility() == View.VISIBLE) {
            videoSurface.setVisibility(View.INVISIBLE);
        }

        adMediaController.setUpAdVideo(adPlayUrl);
        bindAdClickListeners();

        // The paid type reports mediaType 3 with the event id and channel. Otherwise mediaType is
        // 4 with the program id. startTime is set only when eventDetail exists.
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
        // State, ad id and urlIndex are set before the request, so the reply handler and
        // advancePlayback see the ad being loaded.
        playState = state;
        adProgramId = id;
        urlIndex = 0;
        ApiClient.getInstance().getVideoDetail(id, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String response) {
                // An empty reply or nonzero ret skips this ad through advancePlayback instead of
                // stalling.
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
                // The total is this ad's own duration plus every later entry in adList that shares
                // its slot. Slot "0" is pre-roll and "-1" is post-roll, and a middle ad matches
                // the current item's insert_time. For example, a current pre-roll of 15 with two
                // later "0" entries of 10 and 5 gives adDurations[0] = 30.
                if (state == STATE.ad_before) {
                    adDurations[0] = videoDetail.getDuration();
                    for (int i = adIndex + 1; i < adList.list.size(); i++) {
                        AdListResp.AdItem adItem = adList.list.get(i);
                        if (adItem.insert_time.equals("0")) {
                            adDurations[0] += Long.parseLong(adItem.duration);
                        }
                    }
                } else if (state == STATE.ad_middle) {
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
        // A repeat of the same vote on the playing program becomes -2, which cancels it. The
        // opposite vote while one is already recorded only shows a toast. For any other id, the
        // praiseRecord passed in is used unchanged.
        if (id.equals(programId)) {
        /*播放记录，1赞、0踩、-1未操作*/
            praiseRecord = isPaidType() ? eventDetail.getMy_praise_record() : videoDetail.getMy_praise_record();
            if (praiseRecord == 1) {
                if (userActionCode == 1) {
                    praiseRecord = -2;
                } else {
                    Toast.makeText(this, "已点赞", Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            if (praiseRecord == 0) {
                if (userActionCode == 0) {
                    praiseRecord = -2;
                } else {
                    Toast.makeText(this, "已点踩", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }

        if (NetworkUtils.isConnected(this)) {
            // Only -1 (nothing recorded) sends a praise and only -2 sends a cancel. Any other
            // value does nothing, even with a connection.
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
                                // The local record is updated only if the same program is still
                                // playing when the reply arrives.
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
                                        // A successful cancel resets the local record to -1.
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
        ApiClient.getInstance().getRecommendList(id, recommendList ? 6 : 18, "1", new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    RecommendData recommendData = new GsonBuilder().create().fromJson(response, RecommendData.class);
                    if (recommendData.getRecommendList() == null)
                        return;
                    // When the flag is true, 6 items go to the callback. When false, 18 items are
                    // kept in the field, and the adapter restarts from index 0 if it exists. The
                    // parameter hides the field of the same name, so the field is reached through
                    // VodPlayerActivity.this.
                    if (recommendList) {
                        recommendListListener.onResult(recommendData.getListByIndex(0));
                    } else {
                        VodPlayerActivity.this.recommendList = recommendData.getListByIndex(0);
                        if (recommendAdapter != null) {
                            recommendIndex = 0;
                            recommendAdapter.setData(pickRecommendations());
                        }
                    }
                    postUserAction(29, recommendList ? "6" : "3", 0);
                }
            }
        });
    }
}
