/*
 * Turns a program type and id into the launch of a matching screen. A Builder collects the type,
 * id and optional extras, and build() copies them into a ProgramLauncher whose constructor runs
 * dispatch() at once. dispatch either launches directly, shows a toast, reports to the
 * LaunchCallback, or stores an Intent. start(), startWithFlags() and getIntent() act only on that
 * stored Intent and log a warning when none was made. Several types first require
 * AppConfig.loginStatus to be above zero.
 */
package com.melsadex.join.homed.mobile.dispatch;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.data.ToastUtil;
import com.melsadex.join.homed.mobile.carema.MonitorPlayActivity;
import com.melsadex.join.homed.mobile.media.ProgramActivity;
import com.melsadex.join.homed.mobile.media.SubjectInfoActivity;
import com.melsadex.join.homed.mobile.news.ReadNewsActivity;
import com.melsadex.join.homed.mobile.vodplayer.VodPlayerActivity;
import com.melsadex.join.homed.mobile.vrplayer.VRPlayerActivity;
import com.melsadex.join.homed.mobile.widget.MP3player.MusicPlayObject;

import java.lang.reflect.Method;

public class ProgramLauncher {

    private static final String TAG = "i";

    /**
     * Stays null unless dispatch() built one, and every public accessor checks for that.
     */
    private Intent intent;
    /**
     * Set to true in the constructor whatever dispatch() then does.
     */
    private final boolean valid;            // 准备完毕
    private Context context;

    private int type;                       // 节目类型，分发启动不同的视频播放界面
    private String programId;               // 节目id
    private long actionParam;
    private String labelParam;
    private String seriesId;                // 连续剧的剧集id
    private MusicPlayObject.MusicPlayItem musicItem;
    private long offTime;
    private String anchorId;
    private int roomStatus;
    private String vendorCode;

    /**
     * May be null; dispatch checks it before each call.
     */
    private LaunchCallback listener;

    public ProgramLauncher(Builder builder) {
        valid = true;
        context = builder.getContext();
        type = builder.getType();
        programId = builder.getProgramId();
        actionParam = builder.getActionParam();
        labelParam = builder.getLabelParam();
        seriesId = builder.getSeriesId();
        musicItem = builder.getMusicItem();
        offTime = builder.getOffTime();
        anchorId = builder.getAnchorId();
        roomStatus = builder.getRoomStatus();
        vendorCode = builder.getVendorCode();
        listener = builder.listener;
        Logger.log(TAG, "Type:" + type + " ProgramId:" + programId + " SeriesId:" + seriesId + " ActionParam:" + actionParam + " LabelParam:" + labelParam);
        // Dispatch runs during construction, so a toast or callback can happen before build()
        // returns, and the stored Intent is fixed for this object.
        dispatch();
    }

    public static Builder builder(Context context, int type, String programId) {
        return new Builder(context, type, programId);
    }

    private void dispatch() {
        switch (type) {
            // Type 1 starts via ChannelLauncher directly and leaves intent null, so a later
            // start() only logs a warning.
            case 1:
                if (!isAuthorized()) {
                    if (listener != null)
                        listener.onUnavailable(type, true);
                    return;
                }
                ChannelLauncher.launch(context, programId, labelParam, actionParam);
                break;

            // Types 2, 98, 4 and 99 share one path: after the login check, the vendor code picks
            // the VR player or the VOD player, and both get the same arguments.
            case 2:
            case 98:
            case 4:
            case 99:
                if (!isAuthorized()) {
                    if (listener != null)
                        listener.onUnavailable(type, true);
                    return;
                }
                if (isVrContent()) {
                    intent = VRPlayerActivity.createIntent(context, type, programId, seriesId, offTime, labelParam, actionParam);
                } else {
                    intent = VodPlayerActivity.createIntent(context, type, programId, seriesId, offTime, labelParam, actionParam);
                }
                break;

            // Types 5 and 7 only show the toast; no callback fires and intent stays null.
            case 5:
            case 7:
                showUnsupportedToast();
                break;

            case 8:
                // These static fields of ProgramActivity are shared state, set here before the
                // intent is built.
                ProgramActivity.currentType = "";
                ProgramActivity.currentLabel = programId;
                intent = new Intent(context, ReadNewsActivity.class);
                intent.putExtra("news_id", programId);
                break;

            case 9:
                if (!isAuthorized()) {
                    if (listener != null)
                        listener.onUnavailable(9, true);
                    return;
                }
                intent = new Intent(context, MonitorPlayActivity.class);
                intent.putExtra("channelid", programId);
                break;
            case 13:
                // The class is looked up by name at run time. If it is absent, newIntent throws,
                // or newIntent returns a non-Intent, the exception is only printed and intent
                // stays null.
                try {
                    Class cls = Class.forName("cn.melsadex.business.common.encyclopedia.StarDetailActivity");
                    Method method = cls.getMethod("newIntent", Context.class, String.class);
                    Object obj = method.invoke(null, context, programId);
                    if (obj != null) {
                        if (obj instanceof Intent) {
                            intent = (Intent) obj;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 21:       //点击专题标签
                intent = new Intent(context, SubjectInfoActivity.class);
                intent.putExtra("id", programId);
                break;
            case 22:
                if (!isAuthorized()) {
                    if (listener != null)
                        listener.onUnavailable(22, true);
                    return;
                }
                // Without an anchor id the method returns with no toast, no callback and no
                // intent.
                if(TextUtils.isEmpty(anchorId)) {
                    return;
                }
                try {
                    // The local intent shadows the field and is copied to it only after every
                    // extra is set, so a failure here leaves the field null.
                    Class<?> aClass = Class.forName("com.melsadex.join.mobile.live.BoDispatchActivity");
                    Intent intent = new Intent(context, aClass);
                    intent.putExtra("EXTRA_ACTION_TYPE", 3);
                    intent.putExtra("EXTRA_ANCHOR_ID", anchorId);
                    intent.putExtra("EXTRA_ROOM_ID", programId);
                    intent.putExtra("EXTRA_ROOM_STATUS", roomStatus);
                    this.intent = intent;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                // Unknown types get the same toast as types 5 and 7, plus a log line.
                showUnsupportedToast();
                Logger.log(TAG, "this program's type is " + type + ",application can not handle");
                break;
        }
    }

    private boolean isVrContent() {
        // equals is called on the literal, so a null vendorCode (the builder default) gives false.
        return "40008".equals(vendorCode);
    }

    private boolean isAuthorized() {
        return AppConfig.loginStatus > 0;
    }

    //提示暂时不支持打开
    private void showUnsupportedToast() {
        // Shown centred with a short duration.
        ToastUtil.show(Gravity.CENTER, context, "\u6682\u65f6\u4e0d\u652f\u6301\u6253\u5f00\u8be5\u7c7b\u578b\u7684\u8282\u76ee", Toast.LENGTH_SHORT);
    }

    public void start() {
        if (intent == null) {
            Logger.warn(TAG, "intent is null");
            return;
        }
        context.startActivity(intent);
    }

    public void startWithFlags(int flags) {
        if (intent == null) {
            Logger.warn(TAG, "intent is null");
            return;
        }
        // setFlags replaces any flags already on the intent instead of adding to them.
        intent.setFlags(flags);
        context.startActivity(intent);
    }

    /**
     * Returns the stored instance itself, so a caller's changes also affect later start() calls.
     */
    public Intent getIntent() {
        if (intent == null) {
            Logger.warn(TAG, "intent is null");
            return null;
        }
        return intent;
    }

    /**
     * Every call made here passes the requested type and toast=true, and only a failed login check
     * triggers it.
     */
    public interface LaunchCallback {
        void onUnavailable(int type, boolean toast);
    }

    public static class Builder {
        private long actionParam;
        private String labelParam;
        private String seriesId;
        private LaunchCallback listener;
        private Context context;
        private int type;
        private String programId;
        private long offTime;
        private MusicPlayObject.MusicPlayItem musicItem;
        private String anchorId;
        private int roomStatus;
        private String vendorCode;

        /**
         * actionParam starts at 0, and labelParam, seriesId and listener start at null unless set.
         */
        public Builder(Context context, int type, String programId) {
            this.context = context;
            this.type = type;
            this.programId = programId;
            this.offTime = 0;
            this.musicItem = null;
            this.anchorId = null;
            this.roomStatus = 0;
            this.vendorCode = null;
        }

        public Context getContext() {
            return context;
        }

        public Builder setOffTime(long offTime) {
            this.offTime = offTime;
            return this;
        }

        public Builder setActionParam(long actionParam) {
            this.actionParam = actionParam;
            return this;
        }

        public Builder setListener(LaunchCallback listener) {
            this.listener = listener;
            return this;
        }

        public Builder setMusicItem(MusicPlayObject.MusicPlayItem musicItem) {
            this.musicItem = musicItem;
            return this;
        }

        public Builder setLabelParam(String labelParam) {
            this.labelParam = labelParam;
            return this;
        }

        public int getType() {
            return type;
        }

        public Builder setRoomStatus(int roomStatus) {
            this.roomStatus = roomStatus;
            return this;
        }

        public Builder setSeriesId(String seriesId) {
            this.seriesId = seriesId;
            return this;
        }

        public Builder setAnchorId(String anchorId) {
            this.anchorId = anchorId;
            return this;
        }

        public String getProgramId() {
            return programId;
        }

        public long getActionParam() {
            return actionParam;
        }

        public Builder setVendorCode(String vendorCode) {
            this.vendorCode = vendorCode;
            return this;
        }

        public String getLabelParam() {
            return labelParam;
        }

        public String getSeriesId() {
            return seriesId;
        }

        public MusicPlayObject.MusicPlayItem getMusicItem() {
            return musicItem;
        }

        public long getOffTime() {
            return offTime;
        }

        public String getAnchorId() {
            return anchorId;
        }

        public int getRoomStatus() {
            return roomStatus;
        }

        public String getVendorCode() {
            return vendorCode;
        }

        /**
         * Each call builds a new launcher and runs dispatch again, so toasts and callbacks repeat.
         */
        public ProgramLauncher build() {
            return new ProgramLauncher(this);
        }

    }
}
