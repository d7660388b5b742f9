/*
 * Drives the on-screen controls of an EvoVrVideoView. The constructor binds widgets from the top,
 * center and bottom layouts, attaches click and seek listeners, and sets the button icons from the
 * attributes iVrAttrCallBack reports. Each click handler pauses the auto-hide timer, reads a mode
 * from the callback, switches it to the other value and swaps the icon. The IUiController
 * callbacks, for which this object registers itself, show loading, gesture hints and play state.
 * progressHandler polls the position once a second from playStart on, and it stops during a seek
 * drag and on completion.
 */
package com.melsadex.join.homed.mobile.vrplayer;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanrivel.vrlib.player.BaseUiController;
import com.lanrivel.vrlib.player.EvoVrVideoView;
import com.lanrivel.vrlib.player.IUiController;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.dispatch.Logger;

import java.util.Locale;

/**
 * VrPlayerController
 * <p>
 * EvoVrVideoView的UI控制器
 * </p>
 */

public class VrPlayerController extends BaseUiController implements IUiController {

    private ImageButton backButton;//返回
    private TextView titleText;//标题
    private ImageButton antiDistortionButton;//切换防畸变
    private ImageButton projectionButton;//切换投影方式（2D/VR）
    private ImageButton displayModeButton;//切换显示模式

    private ProgressBar loadingProgress;

    private SeekBar seekBar;//进度条
    private ImageButton playButton;
    private TextView timeText;
    private ImageButton interactiveButton;
    private ImageButton fullScreenButton;

    /**
     * Copies of the player's attributes, written only by updateButtonIcons; the click handlers
     * query iVrAttrCallBack directly instead of reading these.
     */
    private int projectionMode;
    private int displayMode;
    private int interactiveMode;
    private boolean antiDistortion;

    /**
     * Holds one bound view at a time, so each use must start with bindView to pick the target
     * before show, hide or setText.
     */
    private GestureHintHelper gestureHint;
    /**
     * Formatted total duration. It stays null until resetProgress runs from playStart, and while
     * it is null progressHandler leaves the seek bar and time label untouched.
     */
    private String durationText = null;

    /**
     * The layouts must already contain the widget ids looked up in bindViews. The context must be
     * an Activity, because the back, display and interactive handlers cast it.
     */
    public VrPlayerController(Context context, RelativeLayout ctlLayoutTop, RelativeLayout ctlLayoutCenter, RelativeLayout ctlLayoutBottom, EvoVrVideoView vrView, boolean isLandscape) {
        super(context, ctlLayoutTop, ctlLayoutCenter, ctlLayoutBottom, vrView, isLandscape);
        initAnimations();
    }

    /**
     * Order matters: setupController registers this object first, and bindViews must fill the
     * widget fields before setListeners and updateButtonIcons dereference them.
     */
    private void initAnimations() {
        setupController();
        bindViews();
        setListeners();
        updateButtonIcons();
    }

    /**
     * 初始化
     */
    private void setupController() {
        setIUiController(this);
        // activity comes from the base class and is used only as the helper's host.
        gestureHint = new GestureHintHelper(activity);//实例化手势提示助手
    }

    /**
     * Each widget is looked up in the layout that holds it. A missing id leaves the field null,
     * and setListeners then fails on it.
     */
    private void bindViews() {
        backButton = (ImageButton)ctlLayoutTop.findViewById(R.id.evo_mp_ctl_top_back);
        titleText = (TextView)ctlLayoutTop.findViewById(R.id.evo_mp_ctl_top_movie_name);
        antiDistortionButton = (ImageButton)ctlLayoutTop.findViewById(R.id.evo_mp_ctl_top_anti_distortion);
        projectionButton = (ImageButton)ctlLayoutTop.findViewById(R.id.evo_mp_ctl_top_projection);
        displayModeButton = (ImageButton)ctlLayoutTop.findViewById(R.id.evo_mp_ctl_top_display_mode);

        loadingProgress = (ProgressBar)ctlLayoutCenter.findViewById(R.id.progress);

        seekBar = (SeekBar)ctlLayoutBottom.findViewById(R.id.evo_mp_ctl_seek_bar);
        playButton = (ImageButton)ctlLayoutBottom.findViewById(R.id.evo_mp_ctl_bottom_play_start);
        timeText = (TextView)ctlLayoutBottom.findViewById(R.id.evo_mp_ctl_bottom_time);
        interactiveButton = (ImageButton)ctlLayoutBottom.findViewById(R.id.evo_mp_ctl_bottom_interactive_mode);
        fullScreenButton = (ImageButton)ctlLayoutBottom.findViewById(R.id.evo_mp_ctl_bottom_fullscreen);
    }

    /**
     * 格式化进度时间
     */
    private String formatPosition(long position) {
        // Used both for seek-bar labels and for progress text, so positions always show as
        // hh:mm:ss.
        return formatTimestamp(position);
    }

    /**
     * Formats a gesture step, dropping the hour field when it is zero. For example 75000 ms gives
     * 75 s and "01:15", while 3725000 ms gives 1 h 2 min 5 s and "01:02:05". The int cast
     * truncates toward zero.
     */
    private String formatStepTime(long position) {
        int totalSeconds = (int)(position / 1000);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        return hours > 0 ?
                        String.format("%02d:%02d:%02d", hours, minutes, seconds) :
                        String.format("%02d:%02d", minutes, seconds);
    }

    /**
     * Example: 5400000 ms gives 5400 s, which is 1 h 30 min 0 s and prints as "01:30:00". Hours
     * are not wrapped, so 100 hours prints three digits. Each call logs, including the
     * once-a-second refresh and every seek-bar change.
     */
    private String formatTimestamp(long timestamp) {//毫秒
        Logger.log("time:" + timestamp);
        long total = timestamp / 1000;//毫秒转为秒
        long seconds = total % 60;
        long minutes = (total / 60) % 60;
        long hour = total / 3600;
        return String.format(Locale.getDefault(), "%02d:%02d:%02d", hour, minutes, seconds);
    }

    private void setListeners() {
        backButton.setOnClickListener(new BackClickListener());
        antiDistortionButton.setOnClickListener(new AntiDistortionClickListener());
        projectionButton.setOnClickListener(new ProjectionClickListener());
        displayModeButton.setOnClickListener(new DisplayModeClickListener());
        playButton.setOnClickListener(new PlayPauseClickListener());
        interactiveButton.setOnClickListener(new InteractiveModeClickListener());
        fullScreenButton.setOnClickListener(new FullScreenClickListener());
        seekBar.setOnSeekBarChangeListener(new ProgressSeekListener());
    }

    /**
     * 返回按钮点击监听
     */
    private class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ((Activity)context).onBackPressed();
        }
    }

    /**
     * 防畸变按钮点击监听
     */
    private class AntiDistortionClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Each handler cancels the auto-hide timer first and restarts it last, so a click
            // keeps the controls shown for a fresh interval.
            cancelHideCtlTimer();
            if (iVrAttrCallBack != null) {
                // The icon shows the new state: off gives the rectangle icon and on gives the
                // fisheye icon, the same mapping that updateButtonIcons uses.
                if (iVrAttrCallBack.getAntiDistortion()) {
                    iVrAttrCallBack.setAntiDistortion(false);
                    antiDistortionButton.setBackgroundResource(R.drawable.selector_mp_anti_distortion_rectangle);
                } else {
                    iVrAttrCallBack.setAntiDistortion(true);
                    antiDistortionButton.setBackgroundResource(R.drawable.selector_mp_anti_distortion_fisheye);
                }
            } else {
                Log.e("EvoUiController", "iVrAttrCallBack is null !");
            }
            startHideCtlTimer();
        }
    }

    /**
     * 切换投影方式按钮点击监听
     */
    private class ProjectionClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            cancelHideCtlTimer();
            if (iVrAttrCallBack != null) {
                int projection = iVrAttrCallBack.getProjectionMode();
                // Toggles between 201 and 209; the new mode's icon matches updateButtonIcons (209
                // shows the 2D icon, 201 shows the VR icon). Any other code is only logged and the
                // icon is left unchanged.
                switch (projection) {
                    case 201:
                        iVrAttrCallBack.setProjectionMode(activity, 209);
                        projectionButton.setBackgroundResource(R.drawable.selector_mp_projection_2d);
                        break;
                    case 209:
                        iVrAttrCallBack.setProjectionMode(activity, 201);
                        projectionButton.setBackgroundResource(R.drawable.selector_mp_projection_vr);
                        break;
                    default:
                        Log.e("EvoUiController", "无此Projection属性:" + projection);
                }
            } else {
                Log.e("EvoUiController", "iVrAttrCallBack is null !");
            }
            startHideCtlTimer();
        }
    }

    /**
     * 切换显示模式按钮点击监听
     */
    private class DisplayModeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            cancelHideCtlTimer();
            if (iVrAttrCallBack != null) {
                int display = iVrAttrCallBack.getDisplayMode();
                // Toggles between 101 and 102. Here the icon is set before the mode change, and an
                // unknown code only logs at info level.
                switch (display) {
                    case 101:
                        displayModeButton.setBackgroundResource(R.drawable.selector_mp_display_mode_glass);
                        iVrAttrCallBack.setDisplayMode((Activity)context, 102);
                        break;
                    case 102:
                        displayModeButton.setBackgroundResource(R.drawable.selector_mp_display_mode_normal);
                        iVrAttrCallBack.setDisplayMode((Activity)context, 101);
                        break;
                    default:
                        Log.i("EvoUiController", "无此Display属性:" + display);
                }
            } else {
                Log.e("EvoUiController", "iVrAttrCallBack is null !");
            }
            startHideCtlTimer();
        }
    }

    /**
     * 播放/暂停按钮点击监听
     */
    private class PlayPauseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            cancelHideCtlTimer();
            if (iVrAttrCallBack != null) {
                // Playing shows the play icon and pauses; otherwise the pause icon is shown and
                // playback resumes, so the icon always offers the next action.
                if (iVrAttrCallBack.isPlaying()) {
                    playButton.setBackgroundResource(R.drawable.selector_media_controller_play);
                    iVrAttrCallBack.pause();
                } else {
                    playButton.setBackgroundResource(R.drawable.selector_media_controller_pause);
                    iVrAttrCallBack.resume();
                }
            } else {
                Log.e("EvoUiController", "iVrAttrCallBack is null !");
            }
            startHideCtlTimer();
        }
    }

    /**
     * 切换交互方式按钮点击监听
     */
    private class InteractiveModeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            cancelHideCtlTimer();
            if (iVrAttrCallBack != null) {
                int interactive = iVrAttrCallBack.getInteractiveMode();
                // Toggles between 1 and 2, with 2 showing the touch icon and 1 the motion icon.
                switch (interactive) {
                    case 1:
                        interactiveButton.setBackgroundResource(R.drawable.selector_media_controller_interactive_touch);
                        iVrAttrCallBack.setInteractiveMode((Activity)context, 2);
                        break;
                    case 2:
                        interactiveButton.setBackgroundResource(R.drawable.selector_media_controller_interactive_motion);
                        iVrAttrCallBack.setInteractiveMode((Activity)context, 1);
                        break;
                    default:
                        Log.i("EvoUiController", "无此Interactive属性:" + interactive);
                }
                // Unlike the other handlers, the restart sits inside the non-null branch, so with
                // a null callback the hide timer stays cancelled.
                startHideCtlTimer();
            } else {
                Log.e("EvoUiController", "iVrAttrCallBack is null !");
            }
        }
    }

    /**
     * 全屏按钮点击监听
     */
    private class FullScreenClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            cancelHideCtlTimer();
            if (iVrAttrCallBack != null) {
                // Full-screen switching happens only when the callback reports that toggling is
                // allowed; otherwise the click just logs.
                if (iVrAttrCallBack.isToggleFullScreen()) {
                    toggleFullScreen();
                } else {
                    Log.i("EvoUiController", "has not toggle fullscreen !");
                }
            } else {
                Log.e("EvoUiController", "iVrAttrCallBack is null !");
            }
            startHideCtlTimer();
        }
    }

    /**
     * 进度条改变监听
     */
    private class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean handle) {
            // Progress is in milliseconds, because resetProgress sets the max to the duration in
            // ms. While dragging, the label shows only the target time, with no "/duration" part.
            String seekTime = formatPosition(progress);
            timeText.setText(seekTime);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Polling stops during the drag so the handler does not move the thumb under the
            // user's finger.
            cancelHideCtlTimer();
            progressHandler.removeMessages(0);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            int position = seekBar.getProgress();
            if (vrVideoView != null) {
                // The drop position in ms is sent as the seek target, then polling restarts at
                // once so the label regains its "/duration" part.
                vrVideoView.seekTo(position);
            }
            progressHandler.sendEmptyMessage(0);
            startHideCtlTimer();
        }
    }

    /**
     * 根据当前属性更新交互方式、显示模式、投影方式、防畸变按钮的图标
     */
    private void updateButtonIcons() {
        // With no callback, no icon is set and an empty error message is logged.
        if (iVrAttrCallBack == null) {
            Log.e("EvoUiController", "");
            return;
        }
        projectionMode = iVrAttrCallBack.getProjectionMode();
        displayMode = iVrAttrCallBack.getDisplayMode();
        interactiveMode = iVrAttrCallBack.getInteractiveMode();
        antiDistortion = iVrAttrCallBack.getAntiDistortion();

        // Codes outside the known pairs leave the matching icon as it is; the projection switch
        // has no default at all.
        switch (interactiveMode) {
            case 1:
                interactiveButton.setBackgroundResource(R.drawable.selector_media_controller_interactive_motion);
                break;
            case 2:
                interactiveButton.setBackgroundResource(R.drawable.selector_media_controller_interactive_touch);
                break;
            default:
        }

        switch (displayMode) {
            case 101:
                displayModeButton.setBackgroundResource(R.drawable.selector_mp_display_mode_normal);
                break;
            case 102:
                displayModeButton.setBackgroundResource(R.drawable.selector_mp_display_mode_glass);
                break;
            default:
                Log.i("EvoUiController", "default");
        }

        switch (projectionMode) {
            case 201:
                projectionButton.setBackgroundResource(R.drawable.selector_mp_projection_vr);
                break;
            case 209:
                projectionButton.setBackgroundResource(R.drawable.selector_mp_projection_2d);
                break;
        }

        if (antiDistortion) {
            antiDistortionButton.setBackgroundResource(R.drawable.selector_mp_anti_distortion_fisheye);
        } else {
            antiDistortionButton.setBackgroundResource(R.drawable.selector_mp_anti_distortion_rectangle);
        }
    }

    /**
     * 重置进度条、当前时间文本、总时间文本
     */
    private void resetProgress() {
        // The duration is 0 when there is no view. The long ms value is cast to int, which is the
        // unit the seek bar uses. Example: 5400000 gives max 5400000 and the label
        // "00:00:00/01:30:00".
        int total = 0;
        if (vrVideoView != null) {
            total = (int)vrVideoView.getDuration();
        }
        seekBar.setProgress(0);
        seekBar.setMax(total);
        durationText = formatPosition(total);
        timeText.setText("00:00:00/" + durationText);
    }

    /**
     * 设置视频标题文本
     */
    public void setTitle(String title) {
        // Only valid after construction, because titleText is bound in bindViews.
        titleText.setText(title);
    }

    /**
     * 隐藏正中gesture提示 向后滑动
     */
    @Override
    public void backwardEndGesture() {
        // Each bindView replaces the helper's target, so the hide applies to the box that was just
        // bound.
        gestureHint.bindView(ctlLayoutCenter, R.id.app_video_backward_box).hide();
    }

    /**
     * 显示正中gesture提示 向后滑动
     */
    @Override
    public void backwardUpdate(long backwardStep) {
        Log.i("EvoUiController", "backwardStep = " + backwardStep);
        // The box is shown first, then the text view inside it is bound separately to receive the
        // step time.
        gestureHint.bindView(ctlLayoutCenter, R.id.app_video_backward_box).show();
        gestureHint.bindView(ctlLayoutCenter, R.id.app_video_backward).setText(formatStepTime(-backwardStep));
    }

    /**
     * 隐藏正中gesture提示 调节屏幕亮度
     */
    @Override
    public void brightnessEndGesture() {
        gestureHint.bindView(ctlLayoutCenter, R.id.app_video_brightness_box).hide();
    }

    /**
     * 显示正中gesture提示 调节屏幕亮度
     */
    @Override
    public void brightnessUpdate(int brightnessPercent) {
        Log.i("EvoUiController", "brightnessPercent = " + brightnessPercent);
        gestureHint.bindView(ctlLayoutCenter, R.id.app_video_brightness_box).show();
        // The percent is printed as given; for example 40 gives "40%".
        gestureHint.bindView(ctlLayoutCenter, R.id.app_video_brightness).setText(brightnessPercent + "%");
    }

    /**
     * 隐藏正中gesture提示 向前滑动
     */
    @Override
    public void forwardEndGesture() {
        gestureHint.bindView(ctlLayoutCenter, R.id.app_video_forward_box).hide();
    }

    /**
     * 显示正中gesture提示 向前滑动
     */
    @Override
    public void forwardUpdate(long forwardStep) {
        Log.i("EvoUiController", "forwardStep = " + forwardStep);
        gestureHint.bindView(ctlLayoutCenter, R.id.app_video_forward_box).show();
        gestureHint.bindView(ctlLayoutCenter, R.id.app_video_forward).setText(formatStepTime(forwardStep));
    }

    /**
     * 隐藏正中loading
     */
    @Override
    public void hideLoading() {
        loadingProgress.setVisibility(View.GONE);
    }

    /**
     * 播放完成
     */
    @Override
    public void playComplete() {
        // Stops the once-a-second refresh and shows the play icon, so the next click on the button
        // resumes. The seek bar keeps its last position.
        cancelHideCtlTimer();
        progressHandler.removeMessages(0);
        playButton.setBackgroundResource(R.drawable.selector_media_controller_play);
    }

    /**
     * 播放开始
     */
    @Override
    public void playStart() {
        //先重置进度条
        resetProgress();
        // A message with what 0 starts the refresh loop, which then reschedules itself.
        progressHandler.sendEmptyMessage(0);
        playButton.setBackgroundResource(R.drawable.selector_media_controller_pause);
    }

    /**
     * 设置底部控制栏显示状态
     */
    @Override
    public void setCtlBottomVisibility(int visibility) {
        // Sets visibility on these five widgets only, not on ctlLayoutBottom itself.
        seekBar.setVisibility(visibility);
        playButton.setVisibility(visibility);
        timeText.setVisibility(visibility);
        interactiveButton.setVisibility(visibility);
        fullScreenButton.setVisibility(visibility);
    }

    /**
     * 设置顶部控制栏显示状态
     */
    @Override
    public void setCtlTopVisibility(int visibility) {
        backButton.setVisibility(visibility);
        titleText.setVisibility(visibility);
        antiDistortionButton.setVisibility(visibility);
        projectionButton.setVisibility(visibility);
        displayModeButton.setVisibility(visibility);
    }

    /**
     * 显示正中loading
     */
    @Override
    public void showLoading() {
        loadingProgress.setVisibility(View.VISIBLE);
    }

    /**
     * 更新FullScreen图标
     */
    @Override
    public void updateFullScreenIcon(boolean fullScreen) {
        // True selects the "go" icon and false the "exit" icon.
        if (fullScreen) {
            fullScreenButton.setBackgroundResource(R.drawable.selector_mp_full_screen_go);
        } else {
            fullScreenButton.setBackgroundResource(R.drawable.selector_mp_full_screen_exit);
        }
    }

    /**
     * 隐藏正中gesture提示 调节音量
     */
    @Override
    public void volumeEndGesture() {
        gestureHint.bindView(ctlLayoutCenter, R.id.app_video_volume_box).hide();
    }

    /**
     * 显示正中gesture提示 调节音量
     */
    @Override
    public void volumeUpdate(int volumePercent) {
        Log.i("EvoUiController", "volumePercent = " + volumePercent);
        String text = volumePercent + "%";
        // 0 shows "off" with the muted icon; any other value, for example 65, shows "65%" with the
        // normal icon.
        if (volumePercent == 0) {
            text = "off";
        }
        gestureHint.bindView(ctlLayoutCenter, R.id.app_video_volume_icon).setImageResource(volumePercent == 0 ? R.drawable.voice_none : R.drawable.voice);
        gestureHint.bindView(ctlLayoutCenter, R.id.app_video_volume_box).show();
        // show() here acts on the text view just bound, not on the box.
        gestureHint.bindView(ctlLayoutCenter, R.id.app_video_volume).setText(text).show();
    }

    /**
     * 手势提示助手类
     */
    class GestureHintHelper {
        private final Activity hostActivity;
        private View hintView;

        public GestureHintHelper(Activity activity) {
            hostActivity = activity;
        }

        public GestureHintHelper show() {
            if (hintView != null) {
                hintView.setVisibility(View.VISIBLE);
            }
            return this;
        }

        public GestureHintHelper setImageResource(int res) {
            if (hintView instanceof ImageView) {
                ((ImageView)hintView).setImageResource(res);
            }
            return this;
        }

        public GestureHintHelper bindView(RelativeLayout ctlLayout, int viewId) {
            // findViewById returns null for an id the layout lacks; the later calls then skip
            // silently.
            hintView = ctlLayout.findViewById(viewId);
            return this;
        }

        public GestureHintHelper setText(CharSequence text) {
            if (hintView != null && hintView instanceof TextView) {
                ((TextView)hintView).setText(text);
            }
            return this;
        }

        public GestureHintHelper hide() {
            if (hintView != null) {
                hintView.setVisibility(View.GONE);
            }
            return this;
        }
    }

    /**
     * Equals the what code the handler acts on, so rescheduling with it keeps the loop going.
     */
    public final int defaultState = 0;

    /**
     * 每秒刷新一次播放进度
     */
    public Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    if (vrVideoView != null) {
                        int position = (int)vrVideoView.getCurPosition();
                        // A negative position, or no duration yet, skips this update but the loop
                        // still continues.
                        if (position >= 0 && durationText != null) {
                            seekBar.setProgress(position);//时间戳 毫秒
                            String currentPos = formatPosition(position);
                            timeText.setText(currentPos + "/" + durationText);
                        }
                    }
                    // Reschedules even when the view is null, so the loop ends only through
                    // removeMessages(0) on drag start or completion.
                    progressHandler.sendEmptyMessageDelayed(defaultState, 1000);
                    break;
            }
        }
    };

}
