/*
 * Keeps two states: currentState, what the MediaPlayer has reached, and targetState, what callers
 * last asked for. setVideoURI reads the clock fields from the URL and calls openVideo, which
 * releases any old player, builds a new one with this view's listeners and prepares it
 * asynchronously. The prepared listener then fills in the clock and video size, enables the
 * controller and runs the caller's prepared listener. After that it applies the kept seek and
 * starts play if start() was called meanwhile. Surface callbacks attach and detach the display,
 * and onMeasure sizes the view from the video size and display mode.
 */
package com.melsadex.join.mediaplayer;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * A SurfaceView that plays a video through android.media.MediaPlayer. Calls made before the media
 * is prepared are kept and handed on once it is: a start() starts it and a seekTo() seeks it.
 * <p>
 * Live and time-shift streams have a clock: the start time is the moment (ms since the epoch) that
 * position 0 shows, taken from the play URL's "starttime" (yyyyMMddHHmmss), or the moment the
 * stream was prepared when the URL has none. A seekTo() with a time at or after the start time is
 * taken as such a moment, and any smaller value as a position.
 */
public class VideoSurface extends SurfaceView implements MediaPlayerHandle, SurfaceHolder.Callback {

    /**
     * Only PREPARED, PLAYING, PAUSED and PLAYBACK_COMPLETED count as able to play; see
     * isInPlaybackState.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;

    /** Display mode 0 keeps the video's aspect ratio inside the view; others fill the view. */
    public static final int DISPLAY_MODE_FIT = 0;

    private MediaPlayer mediaPlayer;
    private SurfaceHolder surfaceHolder;
    private Uri uri;
    private int playerType;
    private int currentState = STATE_IDLE;
    /**
     * The prepared listener checks this to start play that was asked for while the media was still
     * preparing.
     */
    private int targetState = STATE_IDLE;
    /**
     * A position in ms waiting for preparation; 0 also means nothing is pending, so the prepared
     * listener seeks only when it is non-zero.
     */
    private long seekWhenPrepared;
    /**
     * The last percent from the buffering listener; openVideo resets it to 0 for each new player.
     */
    private int bufferPercentage;
    private int videoWidth, videoHeight;
    private int displayMode = DISPLAY_MODE_FIT;
    private long startTime, endTime;
    /**
     * Set when a live or time-shift URL has no starttime, so the clock is taken when preparation
     * finishes.
     */
    private boolean clockFromPrepare;

    private MediaControllerCallback mediaController;
    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;

    public VideoSurface(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public VideoSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public VideoSurface(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        getHolder().addCallback(this);
    }

    public void setVideoURI(Uri uri) {
        setVideoURI(uri, 3);
    }

    /**
     * playerType says how the stream is carried (3 plain http, 4 HLS); MediaPlayer tells them
     * apart itself.
     */
    public void setVideoURI(Uri uri, int playerType) {
        this.uri = uri;
        this.playerType = playerType;
        seekWhenPrepared = 0;
        // A starttime that is missing, not 14 characters long or unparsable gives 0, meaning the
        // URL supplies no clock.
        startTime = urlTime(uri.getQueryParameter("starttime"));
        // endTime is worked out only in the prepared listener, so it reads 0 until then.
        endTime = 0;
        String playType = uri.getQueryParameter("playtype");
        // Example: "playtype=live" without "starttime" sets the flag; a URL that has a starttime
        // never does.
        clockFromPrepare = startTime == 0 && ("live".equals(playType) || "timeshift".equals(playType));
        openVideo();
        requestLayout();
        invalidate();
    }

    private static long urlTime(String text) {
        if (text == null || text.length() != 14) {
            return 0;
        }
        try {
            // SimpleDateFormat parses in the default time zone, as no other zone is set.
            return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(text).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    private void openVideo() {
        if (uri == null) {
            return;
        }
        // Frees any earlier player and sets both states to IDLE, so a start() requested before
        // this URI is forgotten.
        release();
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(preparedListener);
            mediaPlayer.setOnVideoSizeChangedListener(sizeChangedListener);
            mediaPlayer.setOnCompletionListener(completionListener);
            mediaPlayer.setOnErrorListener(errorListener);
            mediaPlayer.setOnInfoListener(infoListener);
            mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
            bufferPercentage = 0;
            // If this or a later step throws, the catch puts both states in ERROR and reports it
            // through errorListener, so the caller's OnErrorListener sees it as it would a player
            // error.
            mediaPlayer.setDataSource(getContext(), uri);
            // Without a surface yet, surfaceCreated attaches the display later.
            if (surfaceHolder != null) {
                mediaPlayer.setDisplay(surfaceHolder);
            }
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setScreenOnWhilePlaying(true);
            // Returns at once; preparedListener runs when the media is ready, or errorListener if
            // it fails.
            mediaPlayer.prepareAsync();
            currentState = STATE_PREPARING;
            // The controller is enabled here only if isInPlaybackState, which PREPARING is not;
            // the prepared listener enables it.
            attachMediaController();
        } catch (Exception e) {
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
            errorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    public void setMediaController(MediaControllerCallback controller) {
        if (mediaController != null) {
            // The old controller is hidden before it is replaced.
            mediaController.hide();
        }
        mediaController = controller;
        attachMediaController();
    }

    private void attachMediaController() {
        // The controller is only wired to a live player; openVideo calls this again once a player
        // exists.
        if (mediaPlayer != null && mediaController != null) {
            mediaController.setMediaPlayer(this);
            mediaController.setEnabled(isInPlaybackState());
        }
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setDisplayMode(int mode) {
        displayMode = mode;
        requestLayout();
    }

    private final MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            currentState = STATE_PREPARED;
            // For a live stream with no URL start time, position 0 is taken to show the moment
            // preparation ended.
            if (clockFromPrepare) {
                startTime = System.currentTimeMillis();
            }
            endTime = urlTime(uri.getQueryParameter("endtime"));
            // Example: with startTime 1,000,000 and a duration of 60,000 and no endtime in the
            // URL, endTime becomes 1,060,000.
            if (endTime == 0 && startTime != 0 && mp.getDuration() > 0) {
                endTime = startTime + mp.getDuration();
            }
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();
            if (mediaController != null) {
                mediaController.setEnabled(true);
            }
            if (onPreparedListener != null) {
                // A seekTo or start made by this listener acts at once; a seekTo here also clears
                // the kept seek, which is read only afterwards.
                onPreparedListener.onPrepared(VideoSurface.this);
            }
            long seekTo = seekWhenPrepared;
            if (seekTo != 0) {
                seekTo(seekTo);
            }
            if (targetState == STATE_PLAYING) {
                start();
                if (mediaController != null) {
                    mediaController.show();
                }
            }
            // The video size was just read, so the view is measured again.
            requestLayout();
        }
    };

    private final MediaPlayer.OnVideoSizeChangedListener sizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            videoWidth = width;
            videoHeight = height;
            requestLayout();
        }
    };

    private final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // Completed still counts as a playback state, so start() may still be called on the
            // player afterwards.
            currentState = STATE_PLAYBACK_COMPLETED;
            targetState = STATE_PLAYBACK_COMPLETED;
            if (mediaController != null) {
                mediaController.hide();
            }
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(VideoSurface.this);
            }
        }
    };

    private final MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
            if (mediaController != null) {
                mediaController.hide();
            }
            // Returning false lets MediaPlayer go on to call its completion listener, as its API
            // defines.
            return onErrorListener != null && onErrorListener.onError(VideoSurface.this, what, extra);
        }
    };

    private final MediaPlayer.OnInfoListener infoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            if (mediaController != null) {
                mediaController.onInfo(what, extra);
            }
            // Every info event is reported to MediaPlayer as handled.
            return true;
        }
    };

    private final MediaPlayer.OnBufferingUpdateListener bufferingListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            bufferPercentage = percent;
            if (mediaController != null) {
                mediaController.onBufferingUpdate(percent);
            }
        }
    };

    public boolean isInPlaybackState() {
        // IDLE also holds after stop(), reset() and release(), so the playback calls below then
        // only record targetState.
        return mediaPlayer != null && currentState != STATE_ERROR && currentState != STATE_IDLE
                && currentState != STATE_PREPARING;
    }

    @Override
    public void start() {
        if (isInPlaybackState()) {
            mediaPlayer.start();
            // Before preparation only targetState changes, and the prepared listener starts play
            // later.
            currentState = STATE_PLAYING;
        }
        targetState = STATE_PLAYING;
    }

    @Override
    public void pause() {
        // A pause before preparation records the target, so preparation will not start play.
        if (isInPlaybackState() && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            currentState = STATE_PAUSED;
        }
        targetState = STATE_PAUSED;
    }

    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    @Override
    public long getDuration() {
        // Returns 0 before preparation, so a controller has no length to show until then.
        return isInPlaybackState() ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public int getCurrentPosition() {
        return isInPlaybackState() ? mediaPlayer.getCurrentPosition() : 0;
    }

    /**
     * A position, or a moment of the stream's clock (see the class comment). Before the media is
     * prepared the seek is kept for then.
     */
    @Override
    public void seekTo(long ms) {
        // Example: with startTime 1,000,000, seekTo(1,060,000) goes to position 60,000, while
        // seekTo(30,000) stays position 30,000.
        if (startTime > 0 && ms >= startTime) {
            ms -= startTime;
        }
        if (isInPlaybackState()) {
            mediaPlayer.seekTo((int) ms);
            seekWhenPrepared = 0;
        } else {
            seekWhenPrepared = ms;
        }
    }

    /**
     * Seeks to a moment of the stream's clock.
     */
    public void seekToTime(long time) {
        // With startTime 1,000,000, time 1,060,000 reaches seekTo as 60,000, which seekTo uses as
        // a position.
        seekTo(time - startTime);
    }

    @Override
    public int getBufferPercentage() {
        // Gives the last reported value while a player exists, even before preparation, and 0 once
        // it is released.
        return mediaPlayer != null ? bufferPercentage : 0;
    }

    /** The moment position 0 shows, in ms since the epoch; 0 when the stream has no clock. */
    public long getStartTime() {
        return startTime;
    }

    /** The moment the stream ends, in ms since the epoch; 0 while unknown. */
    public long getEndTime() {
        return endTime;
    }

    /** The moment now shown, in ms since the epoch; 0 when the stream has no clock. */
    public long getPresentTime() {
        // Example: startTime 1,000,000 and position 5,000 give 1,005,000.
        return startTime == 0 ? 0 : startTime + getCurrentPosition();
    }

    /** Stops playing; the player stays until release(). */
    public void stop() {
        if (isInPlaybackState()) {
            // Both states go to IDLE in every case, so start() does nothing further until
            // setVideoURI opens a new player.
            mediaPlayer.stop();
        }
        currentState = STATE_IDLE;
        targetState = STATE_IDLE;
    }

    public void reset() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        }
        currentState = STATE_IDLE;
        targetState = STATE_IDLE;
    }

    public void release() {
        if (mediaPlayer != null) {
            // Reset, release, then drop the reference, so the other methods see no player.
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        currentState = STATE_IDLE;
        targetState = STATE_IDLE;
    }

    public void stopPlayback() {
        // Leaves no player and both states IDLE.
        stop();
        release();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        // A player created before the surface existed gets its display here.
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        if (mediaPlayer != null) {
            // The player is detached from the surface that is going away.
            mediaPlayer.setDisplay(null);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize uses the video size only for an UNSPECIFIED spec and otherwise the spec's
        // size.
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        if (displayMode == DISPLAY_MODE_FIT && videoWidth > 0 && videoHeight > 0) {
            // Compares aspect ratios by cross-multiplying: a 1920x1080 video in 1080x1080 gives
            // 1920*1080 > 1080*1080, so the height becomes 1080*1080/1920 = 607 and the width
            // stays 1080.
            if (videoWidth * height > width * videoHeight) {
                height = width * videoHeight / videoWidth;
            } else {
                // Otherwise the video is relatively taller and the width shrinks, e.g. a 1080x1920
                // video in 1080x1080 gets width 607.
                width = height * videoWidth / videoHeight;
            }
        }
        setMeasuredDimension(width, height);
    }
}
