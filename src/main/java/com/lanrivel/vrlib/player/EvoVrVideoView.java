/*
 * Hosts a full-size GLSurfaceView in a FrameLayout, wraps an IjkMediaPlayer behind a small
 * play-state machine, and hands both to EvoVRLibrary. Call setVRMode before init(), since init()
 * reads the mode fields when it builds the library. Call init() before setDataSource, since it
 * creates the player, and then call prepare(), after which onPrepared starts playback by itself.
 * Player callbacks arrive here and are forwarded to whichever listeners the caller registered, and
 * getIVrAttrCallBack returns null until init() has run.
 */
package com.lanrivel.vrlib.player;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.lanrivel.vrlib.EvoVRLibrary;
import com.lanrivel.vrlib.config.BarrelDistortionConfig;
import com.lanrivel.vrlib.config.PinchConfig;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * [eVo]  EvoVrVideoView
 */

public class EvoVrVideoView extends FrameLayout implements IMediaPlayer.OnBufferingUpdateListener, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnPreparedListener, IMediaPlayer.OnInfoListener, IMediaPlayer.OnErrorListener {

    /**
     * Null before init() and after onDestroy; the lifecycle helpers return early while it is null.
     */
    protected IMediaPlayer mediaPlayer;

    /**
     * Built in init() and dropped in onDestroy; BindController and the lifecycle calls skip it
     * while it is null.
     */
    EvoVRLibrary vrLibrary;
    private Context context;
    private GLSurfaceView glSurfaceView;

    private IMediaPlayer.OnPreparedListener preparedListener;
    private IMediaPlayer.OnCompletionListener completionListener;
    private IMediaPlayer.OnErrorListener errorListener;
    private IMediaPlayer.OnInfoListener infoListener;
    private IMediaPlayer.OnBufferingUpdateListener bufferingListener;


    /**
     * These default to normal display, motion interaction, spherical projection and no
     * anti-distortion. They change only through setVRMode and are read only by init().
     */
    private int displayMode = EvoVRStatus.EVO_DISPLAY_MODE_NORMAL;
    private int interactiveMode = EvoVRStatus.EVO_INTERACTIVE_MODE_MOTION;
    private int projectionMode = EvoVRStatus.EVO_PROJECTION_MODE_SPHERE;
    private boolean antiDistortionEnabled = false;

    private IVrAttrCallBack vrAttrCallBack;

    /**
     * videoStatus starts at -1 and fullScreenStatus at 0. Both are only stored and returned by
     * their setters and getters here.
     */
    int videoStatus;

    int fullScreenStatus;

    /**
     * INIT follows player creation, PREPARING lasts during prepareAsync, and PREPARED comes from
     * onPrepared. STARTED and PAUSED cover playback, STOPPED follows stop, and ERROR follows a
     * failed setDataSource(String).
     */
    private final static int MEDIA_PLAYER_INIT = 0;
    private final static int MEDIA_PLAYER_PREPARING = 1;
    private final static int MEDIA_PLAYER_PREPARED = 2;
    private final static int MEDIA_PLAYER_STARTED = 3;
    private final static int MEDIA_PLAYER_PAUSED = 4;
    private final static int MEDIA_PLAYER_STOPPED = 5;
    private final static int MEDIA_PLAYER_ERROR = 6;

    /**
     * Checked before start, pause, stop and prepareAsync so each runs only in a matching state;
     * seekTo does not consult it.
     */
    private int playState;


    /**
     * All three constructors set the same initial values and add the surface; the player is
     * created only in init().
     */
    public EvoVrVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.videoStatus = -1;
        this.fullScreenStatus = 0;
        this.playState = MEDIA_PLAYER_INIT;

        this.context = context;
        initView(context);
    }

    public EvoVrVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.videoStatus = -1;
        this.fullScreenStatus = 0;
        this.playState = MEDIA_PLAYER_INIT;

        this.context = context;
        initView(context);
    }

    public EvoVrVideoView(Context context) {
        super(context);
        this.videoStatus = -1;
        this.fullScreenStatus = 0;
        this.playState = MEDIA_PLAYER_INIT;

        this.context = context;
        initView(context);
    }


    /**
     * Resets the state to INIT and registers this view for all five player callbacks so they can
     * be forwarded. init() calls it, and so does stopCallBack to replace a released player.
     */
    private void initPlayer() {
        this.playState = MEDIA_PLAYER_INIT;

        mediaPlayer = new IjkMediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);

        // Always true for the instance just created; it guards the Ijk-specific setOption casts.
        if (mediaPlayer instanceof IjkMediaPlayer) {

            // 设置是否开启硬解码
            ((IjkMediaPlayer) mediaPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                    "mediacodec", 1L);

            ((IjkMediaPlayer) mediaPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                    "mediacodec-auto-rotate", 1L);

            // 设置视频输出格式
            ((IjkMediaPlayer) mediaPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                    "overlay-format", IjkMediaPlayer.SDL_FCC_RV32);

            // 跳帧处理，CPU处理较慢时进行跳帧，保证画面和声音同步
            ((IjkMediaPlayer) mediaPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                    "framedrop", 60L);

            ((IjkMediaPlayer) mediaPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                    "max-fps", 0L);

            // 是否开启环路过滤: 0开启，画面质量高，解码开销大，48关闭，画面质量差点，解码开销小
            ((IjkMediaPlayer) mediaPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC,
                    "skip_loop_filter", 48L);
        }
    }

    private void initView(Context context) {
        this.glSurfaceView = new GLSurfaceView(context);

        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        glSurfaceView.setLayoutParams(lp);

        this.addView(glSurfaceView);
    }

    final void pausePlayer() {
        if (mediaPlayer == null) return;

        // Pauses only when the player reports playing and the state is STARTED, so PREPARING or
        // already PAUSED players are left alone.
        if (mediaPlayer.isPlaying() && playState == MEDIA_PLAYER_STARTED) {
            mediaPlayer.pause();
            playState = MEDIA_PLAYER_PAUSED;
        }
    }

    private void stopPlayer() {
        if (mediaPlayer == null) return;
        // A player that was never started is not stopped and keeps its PREPARING or PREPARED
        // state.
        if (playState == MEDIA_PLAYER_STARTED || playState == MEDIA_PLAYER_PAUSED) {
            mediaPlayer.stop();
            playState = MEDIA_PLAYER_STOPPED;
        }
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            // Detaches the surface before release, and nulls the field even when it was already
            // null.
            mediaPlayer.setSurface(null);
            mediaPlayer.release();
        }
        mediaPlayer = null;
    }


    private void startPlayer() {
        if (mediaPlayer == null) {
            return;
        }

        // PREPARED covers the first play and PAUSED covers resuming.
        if (playState == MEDIA_PLAYER_PREPARED || playState == MEDIA_PLAYER_PAUSED) {
            mediaPlayer.start();
            playState = MEDIA_PLAYER_STARTED;
        }
    }

    /**
     * 绑定 UI 控制器
     *
     * @param bindController
     */
    public void BindController(IBaseUiController bindController) {
        // Passes the controller to the VR library; a call before init() or after onDestroy is
        // ignored.
        if (vrLibrary != null) {
            vrLibrary.BindController(bindController);
        }
    }

    /**
     * 获取当前播放时间
     *
     * @return
     */
    public long getCurPosition() {
        if (mediaPlayer != null) {
            return mediaPlayer.getCurrentPosition();
        }
        return -1;
    }

    /**
     * 获取当前数据源
     *
     * @return
     */
    public String getDataSource() {
        if (mediaPlayer != null) {
            return mediaPlayer.getDataSource();
        }
        return null;
    }

    /**
     * 获取视频时长
     *
     * @return
     */
    public long getDuration() {
        if (mediaPlayer != null) {
            // Returns -1 without a player, which makes BaseUiController.progressSlider ignore the
            // gesture.
            return mediaPlayer.getDuration();
        }
        return -1;
    }

    public int getFullScreenStatus() {
        return fullScreenStatus;
    }

    public IVrAttrCallBack getIVrAttrCallBack() {
        return vrAttrCallBack;
    }

    public int getVideoStatus() {
        return videoStatus;
    }

    public void init() {
        initPlayer();
        // The builder reads the current mode fields, and SurfaceReadyListener, NotSupportListener
        // and PitchedDirectorFactory each receive this view.
        vrLibrary = EvoVRLibrary.with((Activity) this.context)
                .displayMode(this.displayMode)
                .interactiveMode(this.interactiveMode)
                .projectionMode(this.projectionMode)
                .asVideo(new SurfaceReadyListener(this))
                .ifNotSupport(new NotSupportListener(this))
                .pinchConfig(new PinchConfig().withMaximum().withMinimum().withDefault())
                .pinchEnabled(true)
                .directorFactory(new PitchedDirectorFactory(this))
                .barrelDistortionConfig(new BarrelDistortionConfig().withDefaultScale().withDefaultEnabled())
                .build(this.glSurfaceView);

        // Created after the library is built; a BaseUiController constructed before this point
        // keeps a null callback.
        this.vrAttrCallBack = new VrAttrBridge(this);

        if (vrLibrary != null) {
            vrLibrary.setAntiDistortionEnabled(this.antiDistortionEnabled);
        }
    }

    /**
     * 判断当前状态 是否为 播放暂停
     *
     * @return
     */
    public boolean isPause() {
        // Reads the tracked state, not the player, so it is false in PREPARED even though nothing
        // plays.
        return playState == MEDIA_PLAYER_PAUSED;
    }

    /*
     * 判断是否正在播放
     */

    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    /**
     * Each player callback is forwarded unchanged to the matching listener if one is registered,
     * and otherwise dropped.
     */
    @Override
    public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int i) {
        if (bufferingListener != null) {
            bufferingListener.onBufferingUpdate(iMediaPlayer, i);
        }
    }

    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {
        if (completionListener != null) {
            completionListener.onCompletion(iMediaPlayer);
        }
    }

    public void onConfigurationChanged() {
        vrLibrary.onOrientationChanged((Activity) context);
    }

    public void onDestroy() {
        // Stops, then releases the player, then tears down the library. A player that never
        // started skips stop and is released directly.
        stopPlayer();
        releasePlayer();

        if (vrLibrary != null) {
            vrLibrary.onDestroy();
            vrLibrary = null;
        }
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        if (errorListener != null) {
            errorListener.onError(mp, what, extra);
        }
        // Reports true regardless of whether a listener exists or what it would return; onInfo
        // below does the same.
        return true;
    }

    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        if (infoListener != null) {
            infoListener.onInfo(mp, what, extra);
        }
        return true;
    }


    public void onPause() {
        // The library pauses before the player. onResume resumes only the library, so playback
        // stays paused until recoverStart.
        if (vrLibrary != null) {
            vrLibrary.onPause(context);
        }
        pausePlayer();
    }


    @Override
    public void onPrepared(IMediaPlayer iMediaPlayer) {
        // Notifies the library of the player first, then records PREPARED, which startPlayer
        // requires, informs the listener and starts playback at once.
        if (vrLibrary != null) {
            vrLibrary.notifyPlayerChanged();
        }
        playState = MEDIA_PLAYER_PREPARED;

        if (preparedListener != null) {
            preparedListener.onPrepared(iMediaPlayer);
        }
        startPlayer();
    }


    public void onResume() {

        if (vrLibrary != null) {
            vrLibrary.onResume(context);
        }
    }

    public void onStop() {
        // Only stops the player, which stays allocated and needs prepare() before it can start
        // again.
        stopPlayer();
    }

    public void prepare() {
        if (mediaPlayer == null) {
            return;
        }
        // Accepted only from INIT and STOPPED, so an ERROR state must first be cleared by a
        // successful setDataSource(String).
        if (playState == MEDIA_PLAYER_INIT || playState == MEDIA_PLAYER_STOPPED) {
            // 异步准备，避免阻塞主线程
            mediaPlayer.prepareAsync();
            playState = MEDIA_PLAYER_PREPARING;
        }
    }

    /**
     * 从已准备或暂停状态恢复播放
     */
    public void recoverStart() {
        startPlayer();
    }

    public boolean seekTo(long position) {
        if (mediaPlayer == null) return false;

        // Not gated by playState, and returns false only when there is no player.
        mediaPlayer.seekTo(position);
        return true;
    }

    public void setDataSource(Context context, Uri uri) {
        try {
            // An IOException is only printed here. playState is left as it was and no error
            // listener hears of it, unlike the String variant.
            mediaPlayer.setDataSource(context, uri);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置视频地址
     */
    public void setDataSource(String source) {
        try {
            mediaPlayer.setDataSource(source);
            // A successful set after a failure returns the state to INIT so prepare() accepts it
            // again.
            if (playState == MEDIA_PLAYER_ERROR) {
                playState = MEDIA_PLAYER_INIT;
            }
        } catch (IOException e) {
            e.printStackTrace();
            // The failure goes through onError with MEDIA_ERROR_IO, so it reaches any registered
            // error listener.
            playState = MEDIA_PLAYER_ERROR;
            onError(mediaPlayer, IMediaPlayer.MEDIA_ERROR_IO, 0);
        }
    }

    /**
     * 设置全屏状态
     *
     * @param fullScreenStatus
     */
    public void setFullScreenStatus(int fullScreenStatus) {
        this.fullScreenStatus = fullScreenStatus;
    }


    /**
     * 设置缓冲回调
     *
     * @param onBufferingUpdateListener
     */
    public void setOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener) {
        this.bufferingListener = onBufferingUpdateListener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener onCompletionListener) {
        this.completionListener = onCompletionListener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener onErrorListener) {
        this.errorListener = onErrorListener;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener onInfoListener) {
        this.infoListener = onInfoListener;
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener onPreparedListener) {
        this.preparedListener = onPreparedListener;
    }


    /**
     * 设置 VR 显示方式
     *
     * @param displayMode
     * @param interactiveMode
     * @param projectionMode
     * @param antiDistortionEnabled
     */
    public void setVRMode(int displayMode, int interactiveMode, int projectionMode, boolean antiDistortionEnabled) {
        // Only stores the values; they take effect at the next init().
        this.displayMode = displayMode;
        this.interactiveMode = interactiveMode;
        this.projectionMode = projectionMode;
        this.antiDistortionEnabled = antiDistortionEnabled;
    }

    public void setVideoStatus(int videoStatus) {
        this.videoStatus = videoStatus;
    }

    /**
     * 停止并释放当前播放器，然后重新创建
     */
    public void stopCallBack() {
        // Each step checks the state itself, so this ends from any state with a fresh player in
        // INIT and no data source. setDataSource and prepare are then needed before playback.
        pausePlayer();
        stopPlayer();
        releasePlayer();
        initPlayer();
    }
}
