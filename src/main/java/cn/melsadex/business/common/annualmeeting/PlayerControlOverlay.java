/*
 * Drives an on-screen control layer over a media player: it shows and hides the top, center and
 * bottom bars, hides them again after a timeout through Handler messages, and keeps a lock that
 * stops showing and gesture adjustments. While playing, a message loop ticks once a second and
 * asks the listener to reload once the current event's end time is reached. Swipe gestures set
 * music-stream volume and window brightness relative to a baseline taken at construction and
 * refreshed by onSlideEnd. The lock button and status views must be set through their setters
 * before show, hide, setDisplayMode or the slide methods run, since those use them without null
 * checks.
 */
package cn.melsadex.business.common.annualmeeting;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;

import cn.melsadex.business.common.R;
import com.melsadex.join.homed.mobile.widget.RatioImageView;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.font.IconFontUtils;
import com.melsadex.join.homed.util.DateFormatter;
import com.melsadex.join.homed.entity.EventListObject;
import com.melsadex.join.homed.listener.PlayerEventListener;
import com.melsadex.join.mediaplayer.MediaControllerCallback;
import com.melsadex.join.mediaplayer.MediaPlayerControl;

public class PlayerControlOverlay implements MediaControllerCallback {

    /**
     * Display modes compared against displayMode: fullscreen uses a transparent top bar with the
     * top image and shows the lock button; portal mode uses the portal background drawables.
     */
    public static int MODE_FULLSCREEN = 1;
    public static int MODE_PORTAL_SCREEN = 2;
    /**
     * Used only as the log tag in onInfo.
     */
    public final String tag = MediaController.class.getSimpleName();
    RatioImageView backgroundTopImage;
    private Context context;
    private MediaPlayerControl mediaPlayer;
    private PlayerEventListener actionListener;
    private View rootView;
    private ControlsVisibilityListener visibilityListener;
    private Button lockButton;
    private TextView backButton;
    private View progressView;
    private TextView progressText, iconText, valueText;
    private int maxVolume;
    /**
     * Flipped by show and hide; the visibility listener is told only when this value actually
     * changes.
     */
    private boolean controlsVisible = false;
    /**
     * When true, the progress tick stops queuing its next run.
     */
    private boolean updatePaused = false;
    private boolean locked = false;
    private int displayMode = MODE_PORTAL_SCREEN;
    private AudioManager audioManager = null;
    /**
     * Baselines for the slide gestures, taken in initViews and again in onSlideEnd; brightness can
     * be negative when the window follows the system default.
     */
    private int originalVolume = -1;
    private float originalBrightness = -1;

    private EventListObject.EventListItem currentEvent = null;

    /**
     * Fullscreen asks the listener to leave fullscreen; otherwise the back press goes to the
     * hosting Activity, so rootView's context must be an Activity.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (displayMode == MODE_FULLSCREEN) {
                actionListener.onExitFullscreen();
            } else {
                ((Activity) (rootView.getContext())).onBackPressed();
            }
        }
    };
    /**
     * Unlocking shows the controls for the default 3000 ms; locking hides them at once, and while
     * locked show only restarts the fade-out timer.
     */
    private View.OnClickListener lockClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (locked) {
                System.out.println("mLockListener,locking==true");
                locked = false;
                lockButton.setText(context.getResources().getString(R.string.icon_videoview_unlock));
                show();
            } else {
                System.out.println("mLockListener,locking==false");
                locked = true;
                lockButton.setText(context.getResources().getString(R.string.icon_videoview_lock));
                hide();
            }

        }
    };

    /**
     * Runs on the thread that created the overlay; FADE_OUT hides the controls and SHOW_PROGRESS
     * is the once-a-second tick.
     */
    private Handler handler = new Handler() {
        @SuppressWarnings("deprecation")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FADE_OUT:
                    hide();
                    break;
                case SHOW_PROGRESS: {
                    if (!updatePaused && mediaPlayer != null && mediaPlayer.isPlaying()) {
                        // The next tick is queued before the end-time check, so the removeMessages
                        // below also cancels it once the event is over.
                        msg = obtainMessage(SHOW_PROGRESS);
                        sendMessageDelayed(msg, 1000);
                    }

                    if (null != currentEvent) {
                        long currTime = DateFormatter.getCurrentTime();
                        // With an end time of 1000 and a current time of 1000, the listener
                        // reloads with false and ticking stops; a null currentEvent skips this
                        // check.
                        if (currTime >= currentEvent.getEnd_time()) {
                            if (null != actionListener) actionListener.onReload(false);
                            handler.removeMessages(SHOW_PROGRESS);
                        }
                    }
                    break;
                }
            }
            super.handleMessage(msg);
        }

    };

    /**
     * The tick calls isPlaying on this player; while it is null, ticks do not reschedule.
     */
    @Override
    public void setMediaPlayer(MediaPlayerControl player) {
        this.mediaPlayer = player;
    }

    @Override
    public void setEnabled(boolean enabled) {

    }

    /**
     * Views and audio state are read right away, so rootView must already be inflated inside an
     * Activity.
     */
    public PlayerControlOverlay(Context context, View rootView) {
        this.context = context;
        this.rootView = rootView;
        this.locked = false;
        initViews(rootView);
    }


    /**
     * Reads the music stream's max and current volume and the window brightness as slide
     * baselines, and wires the back button only if the layout has one.
     */
    private void initViews(View view1) {
        backgroundTopImage = rootView.findViewById(R.id.fullscreen_backgroundtop);
        audioManager = (AudioManager) view1.getContext().getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        originalBrightness = ((Activity) (rootView.getContext())).getWindow().getAttributes().screenBrightness;

        backButton = view1.findViewById(R.id.video_back);
        if (backButton != null) {
            IconFontUtils.setIconFont(backButton);
            backButton.setOnClickListener(backClickListener);
        }

        portalScreenButton = view1.findViewById(R.id.video_full_portalscreen);


    }

    /**
     * Message code for the progress tick; FADE_OUT is the hide code.
     */
    private static final int SHOW_PROGRESS = 3;
    private TextView portalScreenButton;

    /**
     * With timeout 0, no new fade-out is queued and any fade-out already queued is kept, so the
     * controls stay up unless an earlier timer fires.
     */
    @Override
    public void show(int timeout) {
        if (displayMode == MODE_FULLSCREEN) {
            lockButton.setVisibility(View.VISIBLE);
        }
        // A locked overlay does not redraw its bars; it only re-arms the hide, so in fullscreen
        // the lock button stays visible until the timeout.
        if (locked == true) {
            System.out.println("show(),mLocking==true");
            Message msg = handler.obtainMessage(FADE_OUT);
            handler.removeMessages(FADE_OUT);
            handler.sendMessageDelayed(msg, timeout);
            return;
        }

        // The backgrounds are reapplied on each hidden-to-shown change because hide clears the top
        // bar's background in portal mode.
        if (!controlsVisible) {
            rootView.setVisibility(View.VISIBLE);

            if (displayMode == MODE_PORTAL_SCREEN) {
                rootView.findViewById(R.id.control_top).setBackground(context.getResources().getDrawable(R.drawable.portalplayer_backgroundtop));
                rootView.findViewById(R.id.control_bottom).setBackground(context.getResources().getDrawable(R.drawable.portalplayer_backgroundbottom));
            } else {
                rootView.findViewById(R.id.control_top).setBackgroundColor(context.getResources().getColor(R.color.transparent));
                backgroundTopImage.setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.control_bottom).setBackgroundColor(Color.TRANSPARENT);
            }


            rootView.findViewById(R.id.control_center).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.control_bottom).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.video_name).setVisibility(View.VISIBLE);
            controlsVisible = true;
            if (null != visibilityListener)
                visibilityListener.onControlsVisibilityChanged(controlsVisible);
        }
        // Starts a tick at once, so the end-time check runs on every show.
        handler.sendEmptyMessage(SHOW_PROGRESS);
        Message msg = handler.obtainMessage(FADE_OUT);
        if (timeout != 0) {
            handler.removeMessages(FADE_OUT);
            handler.sendMessageDelayed(msg, timeout);
        }


    }


    /**
     * Hides the controller.
     */
    @Override
    public void hide() {

        System.out.println("hide~~~~");
        lockButton.setVisibility(View.GONE);
        View hideView;
        int hideVisibility = View.GONE;
        // Portal mode keeps the root, top bar and back button on screen, clears the top
        // background, and makes center, bottom and title INVISIBLE so the layout keeps its space;
        // fullscreen sets the whole root GONE.
        if (displayMode == MODE_PORTAL_SCREEN) {
            rootView.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.control_top).setVisibility(View.VISIBLE);
            backgroundTopImage.setVisibility(View.GONE);
            rootView.findViewById(R.id.control_top).setBackgroundColor(Color.TRANSPARENT);
            rootView.findViewById(R.id.control_center).setVisibility(View.INVISIBLE);
            rootView.findViewById(R.id.control_bottom).setVisibility(View.INVISIBLE);
            rootView.findViewById(R.id.video_back).setVisibility(View.VISIBLE);
            // In portal mode only the title is hidden; the bars stay in place
            hideView = rootView.findViewById(R.id.video_name);
            hideVisibility = View.INVISIBLE;
        } else {
            hideView = rootView;
        }
        hideView.setVisibility(hideVisibility);

        // The lock button and views above are updated even when already hidden; only the listener
        // call depends on a change.
        if (controlsVisible) {

            controlsVisible = false;
            if (null != visibilityListener)
                visibilityListener.onControlsVisibilityChanged(controlsVisible);
        }
    }

    /**
     * Show the controller for a few seconds.
     */
    @Override
    public void show() {
        System.out.println("show~~~~~");
        // Default auto-hide delay of 3000 ms.
        show(3000);
    }


    @Override
    public boolean isShowing() {
        return controlsVisible;
    }

    public void setControlListener(PlayerEventListener listener) {
        actionListener = listener;
    }


    private static final int FADE_OUT = 1;


    /**
     * 滑屏，改变声音大小
     */
    public void onVolumeSlide(float percent) {
        System.out.println("11111,onVolumeSlide,percent=" + percent);
        if (this.locked)
            return;
        // The baseline is clamped into 0..maxVolume, then percent is scaled by maxVolume and
        // truncated: with max 15 and baseline 6, 0.3 gives 6 + 4 = 10 and -0.5 gives 6 - 7 = -1,
        // clamped to 0.
        int v = originalVolume < 0 ? 0 : originalVolume;
        v = v > maxVolume ? maxVolume : v;

        // percent is measured from the slide's start, since the baseline changes only in
        // onSlideEnd.
        v += (int) (percent * maxVolume);
        if (v > maxVolume)
            v = maxVolume;
        else if (v < 0)
            v = 0;
        // Flag 0 sets the volume without the system volume panel.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, v, 0);

        valueText.setText("" + v);

    }


    /**
     * 滑屏，改变亮度
     */
    public void onBrightnessSlide(float percent) {
        System.out.println("11111,onBrightnessSlide,percent=" + percent);
        if (this.locked)
            return;
        // A baseline under 0.01, including a system-default value of -1, starts from 0.01; with
        // baseline 0.5, percent 0.3 gives 0.8 and shows 80, and 0.7 gives 1.2, clamped to 1.0 and
        // shown as 100.
        float b = originalBrightness < 0.01f ? 0.01f : originalBrightness;
        WindowManager.LayoutParams lp = ((Activity) (rootView.getContext())).getWindow().getAttributes();
        lp.screenBrightness = b + percent;
        if (lp.screenBrightness > 1.0f)
            lp.screenBrightness = 1.0f;
        else if (lp.screenBrightness < 0.01f)
            lp.screenBrightness = 0.01f;
        ((Activity) (rootView.getContext())).getWindow().setAttributes(lp);

        valueText.setText("" + (int) (lp.screenBrightness * 100));

    }

    /**
     * 显示对应图标
     */
    public void showSlideIcon(int type) {
        // Type 2 shows the brightness glyph and 3 the volume glyph; any other type keeps the
        // previous glyph but still shows both views.
        if (this.locked)
            return;
        if (mediaPlayer == null)
            return;
        if (type == 2) {
            iconText.setText(context.getResources().getString(R.string.icon_videoview_light));
            valueText.setText("");
        } else if (type == 3) {
            iconText.setText(context.getResources().getString(R.string.icon_videoview_voice));
            valueText.setText("");
        }
        iconText.setVisibility(View.VISIBLE);
        valueText.setVisibility(View.VISIBLE);
    }

    /**
     * @param type 2-亮度，3-音量
     */
    public void onSlideEnd(int type) {
        // While locked the status views stay as they are and the baselines are not refreshed.
        if (this.locked)
            return;
        iconText.setVisibility(View.GONE);
        valueText.setVisibility(View.GONE);
        if (type == 2) {
            originalBrightness = ((Activity) (rootView.getContext())).getWindow().getAttributes().screenBrightness;
        }
        if (type == 3) {
            originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
    }

    /**
     * Only restyles the bars and the lock button; it does not change controlsVisible, so callers
     * show or hide afterwards.
     */
    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
        if (this.displayMode == MODE_PORTAL_SCREEN) {
            lockButton.setVisibility(View.GONE);
            // iconText's parent must be a LinearLayout with margin layout params, or these casts
            // fail; its top margin is 50 dp in portal mode and 90 dp in fullscreen.
            LinearLayout parent = (LinearLayout) iconText.getParent();
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) parent.getLayoutParams();
            params.topMargin = (int) AppConfig.dpToPx(50);
            parent.setLayoutParams(params);
            backgroundTopImage.setVisibility(View.GONE);
            rootView.findViewById(R.id.control_top).setBackground(context.getResources().getDrawable(R.drawable.portalplayer_backgroundtop));
            rootView.findViewById(R.id.control_bottom).setBackground(context.getResources().getDrawable(R.drawable.portalplayer_backgroundbottom));
        } else {
            lockButton.setVisibility(View.VISIBLE);
            LinearLayout parent = (LinearLayout) iconText.getParent();
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) parent.getLayoutParams();
            params.topMargin = (int) AppConfig.dpToPx(90);
            parent.setLayoutParams(params);
            rootView.findViewById(R.id.control_top).setBackgroundColor(context.getResources().getColor(R.color.transparent));
            backgroundTopImage.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.control_bottom).setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Buffering start and end each toggle the progress view and notify the listener, which can
     * then read the loading state again.
     */
    @Override
    public void onInfo(int what, int extra) {
        Log.d(tag, "onInfo what=" + what + ", extra=" + extra);
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                if (null != progressView) {
                    if (progressView.getVisibility() != View.VISIBLE)
                        progressView.setVisibility(View.VISIBLE);
                    if (null != progressText) {
                        // extra is shown as a percentage as it arrives.
                        progressText.setText("已加载" + extra + "%");
                    }
                }
                if (null != actionListener) {
                    actionListener.onLoadingChanged();
                }

                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                if (null != progressView) {
                    progressView.setVisibility(View.GONE);
                }
                if (null != actionListener) {
                    actionListener.onLoadingChanged();
                }

                break;
            default:
                break;
        }
    }

    /**
     * progress must not be null; the view starts hidden until buffering starts.
     */
    public void setProgressView(View progress) {
        this.progressView = progress;
        progressText = (TextView) progressView.findViewById(R.id.progress_text);
        progressView.setVisibility(View.GONE);
    }

    /**
     * The icon typeface is applied to the button's paint so its lock and unlock glyph strings
     * render as icons.
     */
    public void setLockButton(Button btn) {
        IconFontUtils.setIconTypeface(btn.getContext(), btn.getPaint());
        this.lockButton = btn;
        this.lockButton.setOnClickListener(lockClickListener);
    }

    /**
     * Both views start hidden and appear only through showSlideIcon.
     */
    public void setStatusViews(TextView icon, TextView value) {
        IconFontUtils.setIconFont(icon);
        this.iconText = icon;
        this.valueText = value;
        this.iconText.setVisibility(View.GONE);
        this.valueText.setVisibility(View.GONE);
    }

    /**
     * Supplies the end time the progress tick checks; null turns that check off.
     */
    public void setCurrentEvent(EventListObject.EventListItem item) {
        this.currentEvent = item;
    }

    @Override
    public void onBufferingUpdate(int progress) {
    }

    /**
     * Called with true when the bars become visible and false when they are hidden.
     */
    public static interface ControlsVisibilityListener {
        void onControlsVisibilityChanged(boolean ShownOrHidden);
    }


}
