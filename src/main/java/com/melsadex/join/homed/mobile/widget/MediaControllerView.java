/*
 * Drives a video control overlay for a MediaPlayerControl: play/pause, a seek bar scaled to
 * 0–10000, time labels, a lock toggle, and gesture feedback for seeking, volume and brightness. A
 * Handler runs the auto-hide and the once-a-second progress refresh, which show starts and hiding,
 * seeking or a missing player stop. The locked flag keeps the overlay hidden and makes gesture
 * calls return early. setLockButton, setGestureViews and setMediaPlayer must be called before
 * show, hide or any gesture, since those methods use the lock button, gesture views and player
 * directly.
 */
package com.melsadex.join.homed.mobile.widget;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.util.DateFormatter;
import com.melsadex.join.mediaplayer.MediaControllerCallback;
import com.melsadex.join.mediaplayer.MediaPlayerControl;

public class MediaControllerView implements MediaControllerCallback {

	private View rootView;
	private MediaPlayerControl mediaPlayer;
	private boolean locked = false;
	private boolean seeking = false;
	private boolean showing = false;

	private ImageView pauseButton;
	private ImageView backButton;
	private TextView timeText;
	
	private ImageView lockButton;			//锁屏按钮
	private ImageView gestureIcon;			//手势提示图标
	private TextView gestureText;			//手势提示文本
	TextView startTimeView;
	TextView endTimeView;
	private HProgressBar seekBar;
	
	private  AudioManager audioManager = null;
	private  int maxVolume;					//最大音量
	/**
	 * Baselines captured at bind time and after each gesture; volume and brightness slides add
	 * their offset to these, not to the live value.
	 */
	private  int originalVolume = -1;		//原始音量
	private float originalBrightness = -1;	//原始亮度

	private Context context;
	

	/**
	 * The root view's context must be an Activity, since binding, back, and brightness handling
	 * cast it.
	 */
	public MediaControllerView(View rootView) {
		this.rootView = rootView;
		locked = false;
		context = rootView.getContext();
		bindViews(rootView);
		this.rootView.setVisibility(View.GONE);
	}
	
	private void bindViews(View rootView) {
		
		audioManager = (AudioManager) rootView.getContext().getSystemService(Context.AUDIO_SERVICE);
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);	//手机最大音量
		originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);//当前音量
		// May be negative when the window follows the system brightness; onBrightnessSlide raises
		// such a baseline to 0.01.
		originalBrightness = ((Activity) rootView.getContext()).getWindow().getAttributes().screenBrightness;
		
		pauseButton = (ImageView) rootView.findViewById(R.id.video_pause);
		if (pauseButton != null) {
			pauseButton.setOnClickListener(pauseClickListener);
		}

		backButton = (ImageView) rootView.findViewById(R.id.video_back);
		if (backButton != null) {
			backButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					((Activity) MediaControllerView.this.rootView.getContext()).onBackPressed();
				}
			});
		}

		seekBar = (HProgressBar) rootView.findViewById(R.id.video_seek);

		// A null lookup fails instanceof too, so the seek listener is attached only when a SeekBar
		// is found.
		if (seekBar instanceof SeekBar) {
			seekBar.setEnabled(true);
			seekBar.setOnSeekBarChangeListener(seekListener);
		}
		timeText = (TextView) rootView.findViewById(R.id.video_time);
		startTimeView = (TextView) rootView.findViewById(R.id.start_time);
		endTimeView = (TextView) rootView.findViewById(R.id.end_time);
		startTimeView.setVisibility(View.VISIBLE);
		endTimeView.setVisibility(View.VISIBLE);		
	}

	private void updatePauseIcon() {
		if(rootView == null)  return;
		if (pauseButton == null)
			return;

		// With no player the resume icon is shown.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			pauseButton.setImageResource(R.drawable.btn_player_pause);
		} else {
			pauseButton.setImageResource(R.drawable.btn_player_resume);
		}
	}

	@Override
	public void hide() {
		// The lock button is hidden even when the overlay was not showing, such as while locked.
		lockButton.setVisibility(View.GONE);
		if (showing == true) {
			rootView.setVisibility(View.GONE);
			showing = false;
		}
	}

	@Override
	public void onInfo(int what, int arg0) {
		System.out.println("MediaControllerCallback,onInfo");
	}
	
	private void togglePlayPause() {
		if (mediaPlayer == null)
			return;

		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		} else {
			mediaPlayer.start();
		}
		updatePauseIcon();
	}

	@Override
	public void show() {
		show(3000);
	}

	@Override
	public boolean isShowing() {
		return showing;
	}

	@Override
	public void show(int timeout) {

		// The hide timer is restarted and the lock button shown before the locked check, so a
		// locked screen still shows the lock button for the timeout and lets the user unlock.
		lockButton.setVisibility(View.VISIBLE);		//显示锁屏按钮
		Message msg = handler.obtainMessage(1);
		handler.removeMessages(1);
		handler.sendMessageDelayed(msg, timeout);
		if (locked == true) {
			return;
		}

		// Only the hidden-to-shown change starts the refresh loop, so repeated show calls do not
		// stack message 2 loops.
		if (showing == false) { 
			rootView.setVisibility(View.VISIBLE);
			showing = true;
			msg = handler.obtainMessage(2);
			handler.removeMessages(2);
			handler.sendMessage(msg);
		}
		
		updatePauseIcon();
	}

	@Override
	public void onBufferingUpdate(int arg0) {
		System.out.println("MediaControllerCallback,onBuffering");
	}

	@Override
	public void setEnabled(boolean arg0) {
		System.out.println("MediaControllerCallback,setEnabled");
	}

	@Override
	public void setMediaPlayer(MediaPlayerControl player) {
		System.out.println("MediaControllerCallback,setMediaPlayer");
		mediaPlayer = player;
		updatePauseIcon();
	}
	
	protected void updateProgress(){
		if (mediaPlayer != null){
			// Zero duration would divide by zero, so nothing updates; 30000 ms of 120000 ms gives
			// progress 2500.
			if(getDuration() ==0) return;
			long pos = 10000L * getCurrentPosition() / getDuration();
			seekBar.setProgress((int) pos);
			updateTime(getCurrentPosition());
		}
	}
	
	protected void updateTime(long currentPosition){
		// Positions are milliseconds, formatted as whole seconds.
		String cPos = DateFormatter.formatTime(currentPosition / 1000);
		String duration = DateFormatter.formatTime(getDuration() / 1000);
		String totalPos = "<font color='#FFFFFF'>" + cPos + "/</font>";
		String qcPos = "<font  color='#929292'>"+duration+"</font>";
		startTimeView.setText(cPos);
		endTimeView.setText(duration);
	}
	
	protected void seekTo(long ms){
		mediaPlayer.seekTo((int)ms);
	}
	
	// message 1 hides the controller, message 2 refreshes the progress every second
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				hide();
				removeMessages(1);
				break;
			case 2:
				updateProgress();
				// The loop stops once seeking starts, the overlay hides or no player is set; show
				// or the end of a seek restarts it.
				if (seeking || showing == false || mediaPlayer == null) return;
				Message msg2 = obtainMessage(2);
				sendMessageDelayed(msg2, 1000);
				break;

			default:
				break;
			}
		}
	};

	private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			System.out.println("lalalalallalalal:   "+progress);
			if (!fromUser)
				// We're not interested in programmatically generated changes
				// to
				// the progress bar's position.
				return;
			// Maps progress back to milliseconds for the labels only, without seeking; progress
			// 2500 of 120000 ms shows 30000 ms.
			long newposition = 0;
			long duration = getDuration();
			long newprogress = (long) duration * progress / 10000L;
			newposition = newprogress;
			updateTime(newposition);
		}

		// Keeps the overlay up for an hour and pauses the refresh so it does not move the thumb
		// under the finger.
		public void onStartTrackingTouch(SeekBar bar) {
			show(3600 * 1000);
			handler.removeMessages(2);
			seeking = true;
		}

		// Commits the seek, then returns to the normal 3-second hide and restarts the refresh
		// loop.
		public void onStopTrackingTouch(SeekBar bar) {
			seeking = false;
			long duration = getDuration();
			long newposition = (long) bar.getProgress();
			newposition = duration * newposition / (10000L);
			seekTo(newposition);
			updatePauseIcon();
			show(3 * 1000);
			handler.sendEmptyMessage(2);
		}
	};
	
	private View.OnClickListener pauseClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			togglePlayPause();
		}
	};
	public void setLockButton(ImageView imageview) {
		lockButton =imageview;
		lockButton.setOnClickListener(lockClickListener);
	}
	
	public void setGestureViews(ImageView imageView,TextView textView) {
		gestureIcon=imageView;
		gestureText=textView;
		gestureIcon.setVisibility(View.GONE);
		gestureText.setVisibility(View.GONE);
	}
	
	/**
	 * Unlocking shows the overlay; locking hides it, after which show only keeps the lock button
	 * visible.
	 */
	private View.OnClickListener lockClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			if (locked) {
				System.out.println("mLockListener,locking==true");
				locked = false;
				lockButton.setImageResource(R.drawable.ic_player_unlock);
				show();
			} else {
				System.out.println("mLockListener,locking==false");
				locked = true;
				lockButton.setImageResource(R.drawable.ic_player_lock);
				hide();
			}
		}
	};
	
	
	// action 1 and 4: seeking, 2: brightness, 3: volume
	public void onGestureStart(int action){
		if(locked){
			return;
		}
		gestureIcon.setVisibility(View.VISIBLE);
		gestureText.setVisibility(View.VISIBLE);
		if(action==1 ||action==4){
			if(!mediaPlayer.isPlaying()){
				mediaPlayer.start();
			}
			gestureIcon.setImageResource(R.drawable.btn_player_fast_forward);
			gestureText.setText("0%");
		}
		if(action==2){
			gestureIcon.setImageResource(R.drawable.ic_player_brightness);
			gestureText.setText("");
		}
		if(action==3){
			gestureIcon.setImageResource(R.drawable.ic_player_volume);
			gestureText.setText("");
		}
	}
	
	public void onGestureEnd(int action){
		if(locked){
			return;
		}
		gestureIcon.setVisibility(View.GONE);
		gestureText.setVisibility(View.GONE);
		// Only action 1 commits the seek through onStopTrackingTouch; action 4 ends without
		// seeking.
		if(action==1){
			seekListener.onStopTrackingTouch(seekBar);
		}
		// Brightness and volume re-read their baselines so the next slide starts from the value
		// just set.
		if(action==2){
			originalBrightness=((Activity) rootView.getContext()).getWindow().getAttributes().screenBrightness;
		}
		if(action==3){
			originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);      //获取当前值    
		}
	}


	public void onProgressSlide(float percent){
		System.out.println("showProgress,percent="+percent);
		if(locked){
			return;
		}
		// Stops the refresh loop so it does not overwrite the previewed position.
		handler.removeMessages(2);
		if(getDuration() ==0) return;
		// percent is scaled to a millisecond offset from the current position, clamped to 0 and
		// duration minus 1; 5.0 at 10000 ms of 60000 ms gives 15000 ms and progress 2500.
		long gestureNewPos = (long) (1000 * percent) + getCurrentPosition();
		if(gestureNewPos > getDuration())
			gestureNewPos = getDuration()-1;
		if(gestureNewPos < 0)
			gestureNewPos = 0;
		int newProgress = (int) (10000L * gestureNewPos / getDuration());
		seekBar.setProgress(newProgress);
		// Passing fromUser true makes the listener update the time labels.
		seekListener.onProgressChanged(seekBar, newProgress, true);
		
		if(percent>=0){
			gestureIcon.setImageResource(R.drawable.btn_player_fast_forward);
		}else{
			gestureIcon.setImageResource(R.drawable.btn_player_fast_backward);
		}
		
		gestureText.setText(DateFormatter.formatTime(gestureNewPos/1000)+"/"+DateFormatter.formatTime(getDuration()/1000));
	}
	

	public void onVolumeSlide(float percent){
		System.out.println("11111,onVolumeSlide,percent="+percent);
		if(locked){
			return;
		}
		int temp =originalVolume;
		if(temp<0) temp=0;
		if(temp>maxVolume) temp=maxVolume;
		// The offset is a share of the maximum added to the baseline, then clamped; with maximum
		// 15, baseline 5 and percent 0.2, volume becomes 8.
		int value = (int) (percent*maxVolume) + temp;
		if(value > maxVolume) {
			value = maxVolume;
		} else if(value < 0 ) {
			value = 0;
		}
		// Flag 0 sets the volume without showing the system volume UI.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,value,0);
		gestureText.setText(""+value);
	}
	

	public void onBrightnessSlide(float percent){
		System.out.println("11111,onBrightnessSlide,percent="+percent);
		if(locked){
			return;
		}
		float temp=originalBrightness;
		if(temp<0.01f) temp=0.01f;
		WindowManager.LayoutParams attributes = ((Activity) rootView.getContext()).getWindow().getAttributes();
		// Adds percent to the baseline and clamps to 0.01–1.0; baseline 0.5 with percent 0.3 gives
		// 0.8 and shows 80.
		attributes.screenBrightness = percent+temp;
		if(attributes.screenBrightness > 1.0f) {
			attributes.screenBrightness = 1.0f;
		} else if(attributes.screenBrightness < 0.01f) {
			attributes.screenBrightness = 0.01f;
		}
		((Activity) rootView.getContext()).getWindow().setAttributes(attributes);
		gestureText.setText(""+(int)(attributes.screenBrightness*100));
	}
	
	/**
	 * Both this and getCurrentPosition need setMediaPlayer to have been called with a non-null
	 * player.
	 */
	public long getDuration() {
		return mediaPlayer.getDuration();
	}
	
	public long getCurrentPosition() {
		return mediaPlayer.getCurrentPosition();
	}
}
