/*
 * Turns touch-gesture fractions into system volume, window brightness and a pending seek position,
 * and slides the top and bottom control bars in and out with an auto-hide timer. Each slider call
 * records gestureType and, on its first call, a starting value. endGesture clears that state,
 * applies any pending seek to the EvoVrVideoView and tells the IUiController that the gesture
 * ended. The context must be an Activity. The video view's init() must already have run, or
 * iVrAttrCallBack stays null and the mode queries fall back to false or -1.
 */
package com.lanrivel.vrlib.player;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import java.util.Timer;

public class BaseUiController implements IBaseUiController {
    public Activity activity;
    public Context context;
    public EvoVrVideoView vrVideoView;
    public RelativeLayout ctlLayoutTop;
    public RelativeLayout ctlLayoutCenter;
    public RelativeLayout ctlLayoutBottom;
    public IVrAttrCallBack iVrAttrCallBack;
    private AudioManager audioManager;
    /**
     * When false, startHideCtlTimer does nothing, so the bars stay up until ctlHide is called.
     */
    private boolean autoHideEnabled;
    /**
     * Starts true because the bars begin shown. ctlShow and ctlHide return early when it already
     * matches, so repeated calls don't replay the animations.
     */
    private boolean ctlVisible;
    private WindowManager windowManager;
    private int maxVolume;
    /**
     * -1 means no volume gesture is in progress. The first volumeSlider call of a gesture stores
     * the current volume here, and endGesture resets it.
     */
    private int startVolume = -1;
    /**
     * Millisecond position chosen by progressSlider, with -1 meaning there is nothing to seek.
     * Only endGesture applies it.
     */
    private long seekTarget = -1;
    /**
     * Below zero means no brightness gesture is in progress. It is set on the first
     * brightnessSlider call and reset by endGesture.
     */
    private float startBrightness = -1;
    /**
     * Records which slider ran last: 0 volume, 1 brightness, 2 forward seek, 3 backward seek, -1
     * none. endGesture switches on it.
     */
    private int gestureType = -1;


    /**
     * Recreated on every startHideCtlTimer call, because a cancelled java.util.Timer can't
     * schedule again.
     */
    private Timer hideCtlTimer;
    private HideControlsTask hideCtlTask;

    private AnimationSet topShowAnimation;
    private AnimationSet topHideAnimation;
    private AnimationSet bottomShowAnimation;
    private AnimationSet bottomHideAnimation;

    private int animDuration = 300;
    /**
     * A factor of 2 makes each bar animation start slowly and speed up.
     */
    private float interpolatorFactor = 2;


    IUiController uiController;
    private EvoPlayerPlaceholder pendingTask;


    public BaseUiController(Context context, RelativeLayout ctlLayoutTop, RelativeLayout ctlLayoutCenter, RelativeLayout ctlLayoutBottom, EvoVrVideoView vrVideoView) {
        this.context = context;
        this.ctlLayoutTop = ctlLayoutTop;
        this.ctlLayoutCenter = ctlLayoutCenter;
        this.ctlLayoutBottom = ctlLayoutBottom;
        this.vrVideoView = vrVideoView;
        this.autoHideEnabled = true;
        this.pendingTask = null;
        initAnimations();
    }

    public BaseUiController(Context context, RelativeLayout ctlLayoutTop, RelativeLayout ctlLayoutCenter, RelativeLayout ctlLayoutBottom, EvoVrVideoView vrVideoView, boolean autoHideEnabled) {
        this.context = context;
        this.ctlLayoutTop = ctlLayoutTop;
        this.ctlLayoutCenter = ctlLayoutCenter;
        this.ctlLayoutBottom = ctlLayoutBottom;
        this.vrVideoView = vrVideoView;
        this.autoHideEnabled = autoHideEnabled;
        this.pendingTask = null;
        initAnimations();
    }

    /**
     * Besides building the four animations, this obtains the activity, the window and audio
     * services and the music-stream maximum, and captures the VR attribute callback. Both
     * constructors depend on it, and the cast throws ClassCastException unless the context is an
     * Activity.
     */
    private void initAnimations() {
        this.activity = (Activity) this.context;

        this.windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);

        this.audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        this.maxVolume = this.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        this.iVrAttrCallBack = this.vrVideoView.getIVrAttrCallBack();
        this.ctlVisible = true;

        AlphaAnimation alphaShow = new AlphaAnimation(0, 1);
        AlphaAnimation alphaHide = new AlphaAnimation(1, 0);

        this.topShowAnimation = new AnimationSet(true);
        // RELATIVE_TO_SELF values are multiplied by the view's own height. The top bar therefore
        // enters from 100 of its heights above while fading in, and the bottom bar mirrors this
        // from below.
        TranslateAnimation topTs200 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -100, Animation.RELATIVE_TO_SELF, 0);
        topShowAnimation.addAnimation(topTs200);
        topShowAnimation.addAnimation(alphaShow);
        topShowAnimation.setDuration(this.animDuration);
        // Fill-after keeps each end state, so a hidden bar stays transparent and off-screen once
        // the animation finishes.
        topShowAnimation.setFillAfter(true);
        topShowAnimation.setInterpolator(new AccelerateInterpolator(this.interpolatorFactor));

        topHideAnimation = new AnimationSet(true);
        TranslateAnimation topTh200 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -100);
        topHideAnimation.addAnimation(topTh200);
        topHideAnimation.addAnimation(alphaHide);
        topHideAnimation.setDuration(this.animDuration);
        topHideAnimation.setFillAfter(true);
        topHideAnimation.setInterpolator(new AccelerateInterpolator(this.interpolatorFactor));

        this.bottomShowAnimation = new AnimationSet(true);
        TranslateAnimation bottomTs200 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 100, Animation.RELATIVE_TO_SELF, 0);
        bottomShowAnimation.addAnimation(bottomTs200);
        bottomShowAnimation.addAnimation(alphaShow);
        bottomShowAnimation.setDuration(this.animDuration);
        bottomShowAnimation.setFillAfter(true);
        bottomShowAnimation.setInterpolator(new AccelerateInterpolator(this.interpolatorFactor));

        this.bottomHideAnimation = new AnimationSet(true);
        TranslateAnimation bottomTh200 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 100);
        bottomHideAnimation.addAnimation(bottomTh200);
        bottomHideAnimation.addAnimation(alphaHide);
        bottomHideAnimation.setDuration(this.animDuration);
        bottomHideAnimation.setFillAfter(true);
        bottomHideAnimation.setInterpolator(new AccelerateInterpolator(this.interpolatorFactor));

        // 事件回调
        this.topShowAnimation.setAnimationListener(new TopShowListener(this));
        // TopShowListener and BottomShowListener mark the bars VISIBLE when showing starts.
        // TopHideListener marks the top bar GONE when hiding ends. Each does so only while
        // uiController is set.
        this.topHideAnimation.setAnimationListener(new TopHideListener(this));

        this.bottomShowAnimation.setAnimationListener(new BottomShowListener(this));
        this.bottomHideAnimation.setAnimationListener(new AnimationHideListener(this));

    }

    /**
     * 设置或清除窗口的全屏标志
     */
    static void setFullScreen(BaseUiController controller, boolean fullScreen) {
        // Does nothing without an activity. Entering full screen sets FLAG_FULLSCREEN through the
        // window attributes and adds FLAG_LAYOUT_NO_LIMITS. Leaving clears both, and the early
        // return keeps the clearing branch from running after a set.
        if (controller.activity != null) {
            WindowManager.LayoutParams attributes = controller.activity.getWindow().getAttributes();
            if (fullScreen) {
                attributes.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                controller.activity.getWindow().setAttributes(attributes);
                controller.activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                return;
            }
            attributes.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            controller.activity.getWindow().setAttributes(attributes);
            controller.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    /**
     * 根据滑动百分比调整窗口亮度（0.01~1）
     *
     * @see android.view.WindowManager.LayoutParams#screenBrightness
     */
    @Override
    public void brightnessSlider(float percent) {
        Log.i("BaseUiController", "onVolumeSlide->percent = " + percent);
        gestureType = 1;

        // On the first call of a gesture, the window's brightness is captured. Zero or below, as
        // when the window follows the system setting, starts from 0.5, and a tiny positive value
        // is raised to 0.01. Each percent then applies to this fixed start, not to the previous
        // call.
        if (startBrightness < 0) {
            startBrightness = activity.getWindow().getAttributes().screenBrightness;
            if (startBrightness <= 0) {
                startBrightness = 0.5f;
            } else if (startBrightness < 0.01f) {
                startBrightness = 0.01f;
            }
        }

        WindowManager.LayoutParams top = activity.getWindow().getAttributes();
        // With a start of 0.5, percent 0.3 gives 0.8. Percent 0.7 gives 1.2, clamped to 1, and
        // percent -0.6 gives -0.1, clamped to 0.01.
        top.screenBrightness = startBrightness + percent;
        if (top.screenBrightness > 1) {
            top.screenBrightness = 1;
        } else if (top.screenBrightness < 0.01f) {
            top.screenBrightness = 0.01f;
        }
        activity.getWindow().setAttributes(top);

        if (uiController != null) {
            // Scaled to 0–100 for the UI, so 0.8 shows as 80 and the 0.01 floor shows as 1.
            int brightness = (int) (top.screenBrightness * 100);
            // 更新 UI 亮度进度
            uiController.brightnessUpdate(brightness);
        }
    }

    /**
     * Stops any pending auto-hide and does nothing when no timer or task has been created yet.
     */
    public void cancelHideCtlTimer() {
        if (hideCtlTimer != null) {
            hideCtlTimer.cancel();
        }
        if (hideCtlTask != null) {
            hideCtlTask.cancel();
        }
    }

    @Override
    public void ctlHide() {
        if (!ctlVisible) {
            return;
        }
        ctlVisible = false;

        cancelHideCtlTimer();

        if (ctlLayoutTop != null) {
            ctlLayoutTop.startAnimation(topHideAnimation);
        }
        if (ctlLayoutBottom != null) {
            ctlLayoutBottom.startAnimation(bottomHideAnimation);
        }
    }


    @Override
    public void ctlShow() {
        if (ctlVisible) {
            return;
        }
        ctlVisible = true;
        if (ctlLayoutTop != null) {
            ctlLayoutTop.startAnimation(topShowAnimation);
        }
        if (ctlLayoutBottom != null) {
            ctlLayoutBottom.startAnimation(bottomShowAnimation);
        }

        // Every show restarts the 5-second auto-hide countdown, unless auto-hide is off.
        startHideCtlTimer();
    }

    @Override
    public void endGesture() {
        Log.i("BaseUiController", "endGesture ");

        // Commits and clears whatever the last slider call set up. -1 means no slider ran since
        // the previous end, so only an error is logged.
        switch (gestureType) {
            case -1: {
                Log.e("BaseUiController", "无效的手势");
                break;
            }
            case 0: {
                gestureType = -1;
                // Resetting startVolume makes the next volume gesture read the system volume
                // afresh.
                startVolume = -1;
                if (uiController != null) {
                    uiController.volumeEndGesture();
                }
                break;
            }
            case 1: {
                gestureType = -1;
                startBrightness = -1;
                if (uiController != null) {
                    uiController.brightnessEndGesture();
                }
                break;
            }
            case 2: {
                gestureType = -1;
                // 隐藏 UI 前进进度
                if (seekTarget >= 0) {
                    if (vrVideoView != null) {
                        this.vrVideoView.seekTo(seekTarget);
                    }
                    seekTarget = -1;
                }

                if (uiController != null) {
                    uiController.forwardEndGesture();
                }
                break;
            }
            case 3: {
                gestureType = -1;
                // 隐藏 UI 后退进度
                if (seekTarget >= 0) {
                    if (vrVideoView != null) {
                        this.vrVideoView.seekTo(seekTarget);
                    }
                    seekTarget = -1;
                }
                if (uiController != null) {
                    uiController.backwardEndGesture();
                }
            }
        }
    }

    @Override
    public int getScreenHeight() {
        // Returns -1 without a window manager, and otherwise the default display's height. The
        // pixel variants read resource display metrics instead.
        if (this.windowManager == null) {
            return -1;
        }
        return this.windowManager.getDefaultDisplay().getHeight();
    }

    @Override
    public int getScreenHeightPixel() {
        if (this.activity == null) {
            return -1;
        }
        return this.activity.getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    public int getScreenWidth() {
        if (windowManager == null) {
            return -1;
        }
        return this.windowManager.getDefaultDisplay().getWidth();
    }

    @Override
    public int getScreenWidthPixel() {
        if (this.activity == null) {
            return -1;
        }
        return this.activity.getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public boolean isCtlVisible() {
        return ctlVisible;
    }

    @Override
    public boolean isSupportGestureSlider() {
        if (iVrAttrCallBack == null) {
            Log.e("BaseUiController", "iVrAttrCallBack is null !");
            return false;
        }

        int projectionMode = iVrAttrCallBack.getProjectionMode();
        // Gestures apply to flat full-screen video in any interactive mode, and to spherical video
        // only when motion drives the view. Every other projection mode gives false.
        switch (projectionMode) {
            case EvoVRStatus.EVO_PROJECTION_MODE_PLANE_FULL: {
                return true;
            }
            case EvoVRStatus.EVO_PROJECTION_MODE_SPHERE: {
                return iVrAttrCallBack.getInteractiveMode() == EvoVRStatus.EVO_INTERACTIVE_MODE_MOTION;
            }
        }
        return false;
    }

    public void onConfigurationChanged(final Configuration newConfig, final View rootView, final int width, final int height, final int top) {
        final boolean isPortrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
        // A Handler created here posts to the calling thread's Looper. LayoutResizer therefore
        // runs after this callback returns, with the root view, top, height and width captured
        // now, while the icon updates at once.
        Handler handler = new Handler();
        handler.post(new LayoutResizer(this, isPortrait, rootView, top, height, width));

        if (uiController != null) {
            uiController.updateFullScreenIcon(isPortrait);
        }
    }

    @Override
    public void progressSlider(float percent) {
        Log.i("BaseUiController", "onProgressSlider->percent = " + percent);

        // These stay -1 without a video view, and the duration check then ends the call with
        // nothing changed.
        long currentPosition = -1;
        long duration = -1;
        if (this.vrVideoView != null) {
            currentPosition = this.vrVideoView.getCurPosition();
            duration = this.vrVideoView.getDuration();
        }

        if (duration <= 0) {
            return;
        }

        // 单次手势最多跳转 100 秒
        long delta = (long) (Math.min(100 * 1000L, percent >= 0 ? duration - currentPosition : currentPosition) * percent);
        seekTarget = delta + currentPosition;
        // At or below zero the target becomes 0, and delta is reset to exactly the distance back
        // to the start, so the UI shows what will really be skipped.
        if (seekTarget > duration) {
            seekTarget = duration;
        } else if (seekTarget <= 0) {
            seekTarget = 0;
            delta = -currentPosition;
        }

        // The cast applies to delta before the division, so whole seconds decide. 50000 ms gives
        // 50 and goes forward, while anything under one second, including a small positive delta,
        // takes the backward path.
        if ((int) delta / 1000 > 0) {
            gestureType = 2;
            if (uiController != null) {
                uiController.forwardUpdate(delta);
            }
        } else {
            gestureType = 3;
            if (uiController != null) {
                uiController.backwardUpdate(delta);
            }
        }
    }

    /**
     * Until this is set every UI callback is skipped, but volume, brightness and seeks still take
     * effect.
     */
    public void setIUiController(IUiController iUiController) {
        this.uiController = iUiController;
    }

    /**
     * Cancels any earlier countdown so only one is pending, then runs HideControlsTask once after
     * 5000 ms on the timer's own background thread.
     */
    public void startHideCtlTimer() {
        if (!this.autoHideEnabled) {
            return;
        }
        cancelHideCtlTimer();

        hideCtlTimer = new Timer();
        hideCtlTask = new HideControlsTask(this);
        hideCtlTimer.schedule(hideCtlTask, 5000);
    }

    public void toggleFullScreen() {
        // 根据屏幕旋转角度和宽高判断当前屏幕方向
        int currentOrientation;
        Display display = activity.getWindowManager().getDefaultDisplay();
        int rotation = display.getRotation();
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // Rotation 0 or 180 with height > width, or 90 or 270 with width > height, means the
        // device's natural orientation is portrait, so rotation 90 maps to landscape. Otherwise
        // the natural orientation is landscape, and the mapping shifts by a quarter turn.
        if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) &&
                (height > width)) ||
                ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) &&
                        (width > height))) {
            switch (rotation) {
                case Surface.ROTATION_90:
                    currentOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_180:
                    currentOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                case Surface.ROTATION_270:
                    currentOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                default:
                    currentOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
            }
        } else {
            switch (rotation) {
                case Surface.ROTATION_90:
                    currentOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_180:
                    currentOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                case Surface.ROTATION_270:
                    currentOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                default:
                    currentOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
            }
        }
        // Only plain LANDSCAPE switches to portrait, and any other result, including reverse
        // landscape, requests landscape. For example, a phone held sideways at rotation 90 with
        // width > height goes portrait, and the icon is updated for portrait.
        if (currentOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            // 当前为横屏，切换为竖屏
            this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            if (uiController != null) {
                uiController.updateFullScreenIcon(true);
            }
            return;
        }
        this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        if (uiController != null) {
            uiController.updateFullScreenIcon(false);
        }
    }

    @Override
    public int videoStatus() {
        if (iVrAttrCallBack == null) {
            return -1;
        }
        return iVrAttrCallBack.getVideoStatus();
    }

    @Override
    public void volumeSlider(float percent) {
        Log.i("BaseUiController", "onVolumeSlide->percent = " + percent);
        gestureType = 0;

        // The first call of a gesture reads the current music volume, and later calls scale
        // percent from this fixed start.
        if (startVolume == -1) {
            startVolume = this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (startVolume < 0) {
                startVolume = 0;
            }
        }
        // Percent is a fraction of the full range. With maxVolume 15, a start of 5 and percent
        // 0.4, this gives 6 + 5 = 11. Percent -0.5 gives -7 + 5 = -2, clamped to 0.
        int index = (int) (percent * maxVolume) + startVolume;

        if (index > maxVolume) {
            index = maxVolume;
        } else if (index < 0) {
            index = 0;
        }

        // 设置系统音量
        this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);

        // Reported as a whole percentage of the maximum, so 11 of 15 gives 73.
        int per = (int) (((double) index / (double) maxVolume) * 100);
        if (uiController != null) {
            uiController.volumeUpdate(per);
        }

    }
}
