package com.melsadex.join.homed.mobile.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.mediaplayer.MediaPlayerHandle;
import com.melsadex.join.mediaplayer.VideoSurface;

/**
 * The ad player over the video: it plays one ad video at a time, with a back button, the title,
 * a VIP mark, the time button (its text and click are the activity's: the countdown and the skip),
 * a detail button, mute and full screen. The activity learns what happens through AdEventCallback.
 */
public class AdMediaController extends FrameLayout {

    /** What happens in the ad player; the activity drives the ad list and countdown from these. */
    public interface AdEventCallback {
        /** The ad could not be played: go on with the next one. */
        void onNextAd();

        /** The mute button was pressed; silent is the new state. */
        void onMuteChanged(boolean silent);

        /** The ad is prepared and playing. */
        void onStart();

        /** The ad video played to its end. */
        void onComplete();

        /** The back button was pressed. */
        void onBack();

        /** The ad was paused because the player left the screen. */
        void onPause();

        /** The full-screen button was pressed. */
        void onFullScreen();

        /** The ad was stopped before its end. */
        void onStop();
    }

    private VideoSurface player;
    private TextView titleText, timeButton, detailButton, vipImage, muteButton, fullScreenButton;
    private AdEventCallback callback;
    private boolean silent;

    public AdMediaController(Context context) {
        this(context, null);
    }

    public AdMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.ad_media_controller, this, true);
        player = (VideoSurface) findViewById(R.id.ad_controller_player);
        titleText = (TextView) findViewById(R.id.ad_controller_title);
        timeButton = (TextView) findViewById(R.id.ad_controller_time);
        detailButton = (TextView) findViewById(R.id.ad_controller_detail);
        vipImage = (TextView) findViewById(R.id.ad_controller_vip);
        muteButton = (TextView) findViewById(R.id.ad_controller_mute);
        fullScreenButton = (TextView) findViewById(R.id.ad_controller_fullscreen);

        player.setOnPreparedListener(new MediaPlayerHandle.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayerHandle mp) {
                if (callback != null) callback.onStart();
            }
        });
        player.setOnCompletionListener(new MediaPlayerHandle.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayerHandle mp) {
                if (callback != null) callback.onComplete();
            }
        });
        player.setOnErrorListener(new MediaPlayerHandle.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayerHandle mp, int what, int extra) {
                if (callback != null) callback.onNextAd();
                return true;
            }
        });
        findViewById(R.id.ad_controller_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) callback.onBack();
            }
        });
        muteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                silent = !silent;
                muteButton.setText(silent ? "取消静音" : "静音");
                if (callback != null) callback.onMuteChanged(silent);
            }
        });
        fullScreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) callback.onFullScreen();
            }
        });
    }

    public void setOnAdEventCallback(AdEventCallback callback) {
        this.callback = callback;
    }

    public VideoSurface getPlayer() {
        return player;
    }

    public TextView getTimeButton() {
        return timeButton;
    }

    public View getDetailButton() {
        return detailButton;
    }

    public void setTitleText(String title) {
        titleText.setText(title);
    }

    public void setVipImageVisibility(int visibility) {
        vipImage.setVisibility(visibility);
    }

    /** Shows the ad player and plays the ad at this address. */
    public void setUpAdVideo(String url) {
        setVisibility(View.VISIBLE);
        player.setVisibility(View.VISIBLE);
        player.setVideoURI(Uri.parse(url));
        player.start();
    }

    /** Stops the ad before its end and hides the ad player. */
    public void stopAd() {
        reset();
        if (callback != null) callback.onStop();
    }

    /** The last ad of the block is done: the ad player goes away. */
    public void finishAd() {
        stopAd();
    }

    /** Stops and hides the ad player without telling the activity. */
    public void reset() {
        player.stopPlayback();
        timeButton.setText("");
        setVisibility(View.GONE);
    }

    public void setFullScreen() {
        fullScreenButton.setText("退出全屏");
    }

    public void exitFullScreen() {
        fullScreenButton.setText("全屏");
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility != View.VISIBLE && player.isPlaying()) {
            player.pause();
            if (callback != null) callback.onPause();
        }
    }
}
