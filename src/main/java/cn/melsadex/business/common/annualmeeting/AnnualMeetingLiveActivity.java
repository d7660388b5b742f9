/*
 * Runs a live-channel screen: a video player on top and, below it, an expandable comment list
 * whose header holds channel praise counts and a short program list. onResume attaches the player
 * listeners, the orientation sensor and the connectivity receiver, shows a loading fragment and
 * calls loadChannelDetail. That response leads to startLivePlayback and then playWithNetworkCheck,
 * which hands a built URL to videoView; it also calls loadEvents to fill the header. loadComments
 * appends one page of top-level comments as groups and calls loadCommentReplies for each of them.
 * Shared state is channelDetail, commentPage, commentAdapter.comments, screenMode and the remind
 * container, which hosts either a RemindFragment or a PlayLoadingFragment.
 */
package cn.melsadex.business.common.annualmeeting;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.http.ResponseCallback;
import com.melsadex.join.homed.data.ImageLoader;
import cn.melsadex.business.common.R;
import cn.melsadex.widget.CircleImageView;
import com.melsadex.join.homed.mobile.widget.RatioImageView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.mobile.BaseActivity;
import com.melsadex.join.homed.entity.ChannelDetail;
import com.melsadex.join.homed.entity.CommentChild;
import com.melsadex.join.homed.entity.CommentListObject;
import com.melsadex.join.homed.entity.EventListObject;
import com.melsadex.join.homed.entity.PraiseOperationResponse;
import com.melsadex.join.homed.font.IconFontUtils;
import com.melsadex.join.homed.data.ApiClient;
import com.melsadex.join.homed.data.ToastUtil;
import com.melsadex.join.homed.listener.PlayerEventListener;
import com.melsadex.join.homed.util.DateFormatter;
import com.melsadex.join.homed.util.NetworkUtils;
import com.melsadex.join.homed.mobile.widget.PageStateLayout;
import com.melsadex.join.homed.widget.orientation.CommentDialog;
import com.melsadex.join.homed.widget.orientation.OrientationCallback;
import com.melsadex.join.mediaplayer.MediaPlayerHandle;
import com.melsadex.join.mediaplayer.VideoSurface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The activity's fields are shared by callbacks that arrive asynchronously from network responses,
 * Handler messages, sensor events and player events, all on the main thread. Most views are looked
 * up once in initViews and initCommentList, so those two must run before any callback touches
 * them.
 */
public class AnnualMeetingLiveActivity extends BaseActivity {
    public final String TAG = AnnualMeetingLiveActivity.class.getSimpleName();
    /**
     * Read again from preferences under "playstyles" on every onResume. It picks the "protocol"
     * query value in startLivePlayback and the setVideoURI mode: 3 when the value is 0, otherwise
     * 4.
     */
    int playStyle = 0;//0 表示http,1表示hls
    //默认屏幕方向
    private int screenMode = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    /**
     * Gesture state for onTouchEvent. It stays 0 until a move passes touchSlop. It then becomes 1
     * for a mostly horizontal drag, 2 for a vertical drag begun on the left half and 3 for one
     * begun on the right half. ACTION_UP resets it to 0.
     */
    private int swipeMode = 0;
    /**
     * Position of the last ACTION_DOWN. Every later move measures its delta from this point, so
     * the slide values passed to the controller are cumulative from the start of the gesture.
     */
    private float touchDownX;
    private float touchDownY;
    /**
     * Holder view for both the remind and the play-loading fragments. hidePlayLoading and
     * setFullscreen read its visibility as the flag for whether an overlay is currently up.
     */
    private View remindContainer;
    /**
     * 频道详情接口返回字段
     */
    private ChannelDetail channelDetail = null;

    /**
     * 活动订阅列表
     */
    List<EventListObject.EventListItem> eventList = new ArrayList<>();
    private CommentExpandableAdapter commentAdapter;
    private FrameLayout.LayoutParams videoLayoutParams;
    /**
     * Built around orientationCallback and registered on the accelerometer in onResume, then
     * unregistered in onPause, so sensor-driven rotation only happens while the activity is
     * resumed.
     */
    private CommentDialog orientationListener;
    private SensorManager sensorManager;
    private Sensor sensor;
    private EventListAdapter eventAdapter;
    /**
     * First event with status "0" from the latest events response. It is handed to
     * mediaController, and eventId is copied from it.
     */
    private EventListObject.EventListItem currentEvent = null;
    private View commentButton;
    private View refreshButton;
    private ImageView refreshImage;
    private View liveCommentView;
    private ProgressBar pgProgressBar;

    TextView criticiseCountView;
    TextView praiseButton;
    TextView criticiseButton;

    TextView praiseCountView;
    TextView videoNameView;
    PlayerControlOverlay mediaController;
    SharedPreferences preferences;
    /**
     * Holds the raw first live URL and is then overwritten with the full URL carrying the query
     * parameters. Remind type 2 replays this stored value directly.
     */
    String playUrl;
    String playToken;
    String channelId;
    String eventId;
    /**
     * Set in loadChannelDetail to "normal" or to the first entry of the rate list.
     * startLivePlayback calls equals on it, so a channel-detail response must have set it first.
     */
    String rate;
    /**
     * Cleared by onNetworkLost and set again in onResume.
     */
    boolean playEnabled = true;
    /**
     * Counts onLoadingChanged callbacks from the controller. On the second one the loading
     * fragment is hidden and the count goes back to 0.
     */
    public int clickCount = 0;

    HashMap<String, Boolean> groupStates = new HashMap<>();
    int listTouchSlop;
    private boolean shouldResume = true;
    private int touchSlop;

    VideoSurface videoView;

    private int unusedCounterA = 0;
    private int unusedCounterB = 0;
    List<CommentChild> commentChildren = new ArrayList<>();
    /**
     * 评论列表分页的页码
     */
    int commentPage = 1;

    /**
     * Posted 500 ms after each comment page. Collapsing and then expanding every group leaves all
     * groups expanded with their current child counts, including replies that arrived in between.
     * It then blocks group clicks, notifies the adapter and hides the page loading view.
     */
    Handler groupRefreshHandler = new Handler() {
        @SuppressLint("HandlerLeak")
        @Override
        public void handleMessage(Message msg) {
            for (int i = 0; i < commentAdapter.getGroupCount(); i++) {
                channelDescList.collapseGroup(i);
                channelDescList.expandGroup(i);
            }

            //设置父group不能点击
            channelDescList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    return true;
                }
            });
            commentAdapter.notifyDataSetChanged();
            pageStateLayout.hideLoading();
        }
    };
    View floatToTopView;
    TextView fullscreenButton;
    ExpandableListView channelDescList;
    TextView loadingText;
    RatioImageView loadingImage;
    TextView commentInputIcon;
    PageStateLayout pageStateLayout;

    /**
     * Full reload of the comment area. The refresh icon spins without end until animationHandler
     * message 0 or an empty channel id clears it. The page, the groups and itemCount are reset
     * before loadComments, because loadComments requests commentPage and appends to the list. The
     * footer listener is restored here because loadComments removes it when a page comes back
     * empty.
     */
    private void refreshComments(){
        Log.d(TAG, "refreshView");
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(300);
        //动画的重复次数
        rotateAnimation.setRepeatCount(Animation.INFINITE);

        refreshImage.startAnimation(rotateAnimation);
        commentPage = 1;
        commentAdapter.comments.clear();
        commentAdapter.itemCount = 0;
        commentAdapter.notifyDataSetChanged();
        loadingText.setText("点击加载更多");
        loadEvents();
        loadingText.setOnClickListener(commentClickListener);
        loadComments(channelId, true);
    }
    /**
     * 提醒页面的按钮监听器
     */
    RemindFragment.ActionListener remindListener = new RemindFragment.ActionListener() {

        @Override
        public void onPrimaryClick(int remindType) {
            remindContainer.setVisibility(View.INVISIBLE);
            mediaController.hide();
            switch (remindType) {
                case 1:
                case 3:
                    return;
                // Calls setVideoURI directly instead of going through playWithNetworkCheck, so the
                // reminder that led to this button is not raised again for the same tap.
                case 2:
                    if (videoView != null) {
                        videoView.stopPlayback();
                    }
                    if (playStyle == 0) {
                        videoView.setVideoURI(Uri.parse(playUrl), 3);
                    } else {
                        videoView.setVideoURI(Uri.parse(playUrl), 4);
                    }
                    break;
                case 4:
                case 5:
                    loadChannelDetail(channelId);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onSecondaryClick(int remindType) {

        }
    };
    /**
     * Receives orientation changes detected from the accelerometer. Each branch acts only when the
     * target differs from screenMode, so repeated sensor readings do not request the same
     * orientation again. Reverse portrait is ignored.
     */
    OrientationCallback orientationCallback = new OrientationCallback() {
        @Override
        public void onReversePortrait() {
        }

        //方向未变化时不重复切换
        @Override
        public void onReverseLandscape() {
            if (screenMode != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE)
                setFullscreen(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        }

        @Override
        public void onPortrait() {
            if (screenMode != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                exitFullscreen();
        }

        @Override
        public void onLandscape() {
            if (screenMode != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                setFullscreen(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    };
    /**
     * Registered for connectivity changes in onResume and removed in onPause.
     */
    BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager
                    .getActiveNetworkInfo();
            // Only the active network's state is read. Without a connection playback stops and
            // remind 4 is shown.
            if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
                onNetworkLost();
            } else if (activeNetworkInfo.isConnected()) {
                if (!playEnabled) {
                }
            }

        }
    };
    /**
     * From portrait it always goes to normal landscape. From either landscape mode it returns to
     * portrait.
     */
    View.OnClickListener fullscreenClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (screenMode == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                setFullscreen(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            else exitFullscreen();
        }
    };
    /**
     * Events raised by PlayerControlOverlay. onReload rebuilds the URL from the cached
     * channelDetail without refetching it, so it depends on an earlier detail response.
     */
    PlayerEventListener playerListener = new PlayerEventListener() {
        @Override
        public void onPlayChanged() {
        }

        @Override
        public void onReload(boolean isOnline) {
            loadEvents();
            startLivePlayback();
        }

        @Override
        public void onExitFullscreen() {
            exitFullscreen();
        }

        @Override
        public void onLoadingChanged() {
            // The first loading change is only counted; the second hides the loading fragment.
            // Example: count 0 to 1 does nothing, then 1 to 2 hides the fragment and resets the
            // count to 0.
            clickCount = clickCount + 1;
            if (AnnualMeetingLiveActivity.this.clickCount == 2) {//第二次回调时隐藏加载页
                hidePlayLoading();
                AnnualMeetingLiveActivity.this.clickCount = 0;
            }
        }
    };

    void showLockHint() {

    }

    public void showToast(String message) {
        ToastUtil.show(this, message);
    }

    /**
     * Enters fullscreen: it shows the top banner, clears the control bar background, sets the
     * window fullscreen flag and the requested orientation, swaps the button icon and records the
     * mode. Both the wrapper and the video surface are set to MATCH_PARENT. When an overlay is
     * visible, the controls are shown with the argument 3600 * 10 = 36000 so they stay over it.
     */
    void setFullscreen(int mode) {
        findViewById(R.id.fullscreen_backgroundtop).setVisibility(View.VISIBLE);
        findViewById(R.id.control_top).setBackgroundColor(getResources().getColor(R.color.transparent));
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(mode);
        fullscreenButton.setText(getResources().getString(R.string.icon_videoview_to_portalscreen));
        screenMode = mode;
        mediaController.setDisplayMode(PlayerControlOverlay.MODE_FULLSCREEN);
        View wrap = findViewById(R.id.video_wrap);
        ViewGroup.LayoutParams videoParams = wrap.getLayoutParams();
        videoParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        wrap.setLayoutParams(videoParams);

        videoParams = videoView.getLayoutParams();
        videoParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        videoView.setLayoutParams(videoParams);
        if (remindContainer.getVisibility() == View.VISIBLE)
            mediaController.show(3600 * 10);
    }

    /**
     * Returns to portrait. The wrapper height goes back to the dimension resource, while the
     * surface keeps MATCH_PARENT and so fills the wrapper. hide followed by show restarts the
     * controller's display in the new mode.
     */
    void exitFullscreen() {
        findViewById(R.id.fullscreen_backgroundtop).setVisibility(View.GONE);
        findViewById(R.id.control_top).setBackground(getResources().getDrawable(R.drawable.portalplayer_backgroundtop));
        getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        screenMode = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        fullscreenButton.setText(getResources().getString(R.string.icon_videoview_to_fullscreen));
        mediaController.setDisplayMode(PlayerControlOverlay.MODE_PORTAL_SCREEN);
        View wrap = findViewById(R.id.video_wrap);
        ViewGroup.LayoutParams videoParams = wrap.getLayoutParams();
        videoParams.height = getResources().getDimensionPixelSize(R.dimen.frag_sub_program_list_video_height);
        wrap.setLayoutParams(videoParams);
        mediaController.hide();
        mediaController.show();

    }

    /**
     * In either landscape mode, Back first leaves fullscreen; only a second press in portrait
     * finishes the activity.
     */
    @Override
    public void onBackPressed() {
        if (screenMode != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            exitFullscreen();
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Starts playback as soon as the stream is prepared and shows the controls.
     */
    MediaPlayerHandle.OnPreparedListener preparedListener = new MediaPlayerHandle.OnPreparedListener() {

        @Override
        public void onPrepared(MediaPlayerHandle mp) {
            videoView.start();
            mediaController.show();
        }
    };
    /**
     * Every branch returns true. For the pair 5225 and 2222 the player is stopped, the listeners
     * are attached again and the channel detail is refetched, which restarts playback. For 5225
     * with 404, and for any other pair, remind 5 is shown with a toast; the generic toast includes
     * both codes.
     */
    MediaPlayerHandle.OnErrorListener errorListener = new MediaPlayerHandle.OnErrorListener() {

        @Override
        public boolean onError(MediaPlayerHandle mp, int framework_err, int impl_err) {
            if (framework_err == 5225
                    && impl_err == 2222) {
                System.out.println("解码器已崩溃,播放器将重新打开，请稍后。。。");
                videoView.stopPlayback();
                videoView.setOnPreparedListener(preparedListener);
                videoView.setOnErrorListener(errorListener);
                loadChannelDetail(channelId);
            } else if (framework_err == 5225
                    && impl_err == 404) {
                showRemind(5);
                Toast.makeText(AnnualMeetingLiveActivity.this, "资源已被删除",
                        Toast.LENGTH_SHORT).show();
            } else {
                showRemind(5);
                String err = "播放异常【" + framework_err + ":" + impl_err + "】";
                Toast.makeText(AnnualMeetingLiveActivity.this, err,
                        Toast.LENGTH_SHORT).show();
            }
            return true;
        }
    };
    MediaPlayerHandle.OnCompletionListener completionListener = new MediaPlayerHandle.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayerHandle mp) {

        }
    };

    /** Opens the live room of the channel (the "channelid" extra that onCreate reads). */
    public static void startActivity(Context context, String channelId) {
        Intent intent = new Intent(context, AnnualMeetingLiveActivity.class);
        intent.putExtra("channelid", channelId);
        context.startActivity(intent);
    }

    /**
     * Only wiring happens here: the orientation is locked to portrait, the layout is inflated, the
     * accelerometer listener is created, preferences are opened and the views are built. Playback
     * and all network loading begin in onResume, so they run again after every pause.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        channelId = getIntent().getStringExtra("channelid");
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.annual_meeting_activity_main);
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        orientationListener = new CommentDialog(orientationCallback);

        preferences = getSharedPreferences(AppConfig.PREFERENCES_NAME,
                MODE_PRIVATE);
        initViews();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        // Used by onTouchEvent as the distance a finger must travel before a gesture mode is
        // chosen.
        touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();//触摸滑动敏感度

        videoNameView = (TextView) findViewById(R.id.video_name);
        videoNameView.setText("2018 Example年会现场直播");

        remindContainer = findViewById(R.id.remind_fragmentholder);
        remindContainer.setVisibility(View.INVISIBLE);

        channelDescList = (ExpandableListView) findViewById(R.id.channel_desc);
        floatToTopView = findViewById(R.id.float_to_top);//回到顶部

        IconFontUtils.setIconFont((TextView) findViewById(R.id.to_top));
        floatToTopView.setOnClickListener(commentClickListener);
        findViewById(R.id.to_top).setOnClickListener(commentClickListener);

        fullscreenButton = (TextView) findViewById(R.id.video_full_portalscreen);//全屏按钮
        IconFontUtils.setIconFont(fullscreenButton);
        fullscreenButton.setOnClickListener(fullscreenClickListener);

        commentInputIcon = (TextView) findViewById(R.id.commentinput_icon);
        IconFontUtils.setIconFont(commentInputIcon);

        liveCommentView = findViewById(R.id.liveComment);//评论入口
        commentButton = findViewById(R.id.commentView);//评论按钮
        commentButton.setOnClickListener(commentClickListener);

        refreshButton = findViewById(R.id.reflashView);//刷新按钮
        refreshButton.setOnClickListener(commentClickListener);

        refreshImage = (ImageView) findViewById(R.id.reflashImage);
        pgProgressBar = (ProgressBar) findViewById(R.id.progress);
        // The cast requires liveCommentView's parent to be a FrameLayout; any other parent fails
        // here with a ClassCastException.
        videoLayoutParams = (FrameLayout.LayoutParams) liveCommentView.getLayoutParams();

        videoView = (VideoSurface)findViewById(R.id.videoview_video);
        // The overlay wraps the controller view and is attached to the surface. Its lock button,
        // buffering view and status views are given to it before any playback can start.
        mediaController = new PlayerControlOverlay(AnnualMeetingLiveActivity.this, findViewById(R.id.video_controller));
        videoView.setMediaController(mediaController);

        Button btn = (Button) findViewById(R.id.videoview_movie_lock);
        mediaController.setLockButton(btn);
        mediaController.setProgressView((View) findViewById(R.id.videoview_movie_buffering));
        mediaController.setStatusViews(
                (TextView) findViewById(R.id.videoview_movie_message_img),
                (TextView) findViewById(R.id.videoview_movie_message_text));
        mediaController.setControlListener(playerListener);
        // This initial mode does not last, because onResume calls exitFullscreen or setFullscreen,
        // and each of them sets the mode again.
        mediaController.setDisplayMode(PlayerControlOverlay.MODE_FULLSCREEN);

        pageStateLayout = (PageStateLayout)findViewById(R.id.page_state_layout);
        // Returning true consumes every touch, so while the page state layout covers the list,
        // nothing beneath it reacts.
        pageStateLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        initCommentList();
        // Both images go through AppConfig.resolveHost, and the bundled drawable is passed as both
        // the placeholder and the fallback.
        String topImageUrl = AppConfig.resolveHost("http://203.0.113.10/android/annual/top.png");
        ImageLoader.load(this, topImageUrl, R.drawable.annual_meeting_fullscreen_top, R.drawable.annual_meeting_fullscreen_top,
                (ImageView) findViewById(R.id.fullscreen_backgroundtop));

        String bottomImageUrl = AppConfig.resolveHost("http://203.0.113.10/android/annual/bottom.png");
        ImageLoader.load(this, bottomImageUrl, R.drawable.annual_meeting_banner_bottom, R.drawable.annual_meeting_banner_bottom,
                loadingImage);
    }

    /**
     * Shows a remind fragment of the given type. The whole back stack is popped first. An existing
     * RemindFragment in the holder is reused with its type updated; otherwise a new one is
     * created. The listener is set on both paths because a fresh instance has none. Controls are
     * shown with 3600000 so they stay up over the overlay.
     */
    private void showRemind(int remindType) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(
                R.id.remind_fragmentholder);
        getSupportFragmentManager().popBackStack(null,
                FragmentManager.POP_BACK_STACK_INCLUSIVE);
        remindContainer.setVisibility(View.VISIBLE);
        mediaController.show(3600000);
        RemindFragment remindFragment = null;
        if (!(fragment instanceof RemindFragment)) {
            remindFragment = RemindFragment.newInstance(remindType);
        } else {
            remindFragment = (RemindFragment) fragment;
            remindFragment.setType(remindType);
        }
        remindFragment.setListener(remindListener);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.remind_fragmentholder, remindFragment).commit();
    }

    /**
     * Stops playback and shows remind 4. playEnabled stays false until the next onResume.
     */
    private void onNetworkLost() {
        playEnabled = false;
        videoView.stopPlayback();
        showRemind(4);
    }

    /**
     * Same replacement steps as showRemind but with the loading fragment. The controls are hidden
     * so they do not cover the loading view.
     */
    private void showPlayLoading() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(
                R.id.remind_fragmentholder);
        getSupportFragmentManager().popBackStack(null,
                FragmentManager.POP_BACK_STACK_INCLUSIVE);
        remindContainer.setVisibility(View.VISIBLE);
        mediaController.hide();
        final PlayLoadingFragment remindFragment;
        if (!(fragment instanceof PlayLoadingFragment)) {
            remindFragment = new PlayLoadingFragment();
        } else {
            remindFragment = (PlayLoadingFragment) fragment;
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.remind_fragmentholder, remindFragment).commit();
    }

    /**
     * Removes the overlay only when it currently holds the loading fragment and is visible. A
     * remind screen put up by an error therefore survives a late loading callback.
     */
    private void hidePlayLoading() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(
                R.id.remind_fragmentholder);
        if (fragment instanceof PlayLoadingFragment && remindContainer.getVisibility() == View.VISIBLE) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            remindContainer.setVisibility(View.INVISIBLE);
            mediaController.hide();
        }
    }

    /**
     * 根据网络状态播放视频
     *
     * @param url
     */
    private void playWithNetworkCheck(String url, int style) {
        int netWorkType = NetworkUtils.getNetworkType(this);
        Log.i(TAG, "getNetWorkType:  " + netWorkType);
        switch (netWorkType) {
            case 0:
                Toast.makeText(AnnualMeetingLiveActivity.this, "当前网络不可用！", Toast.LENGTH_SHORT).show();
                return;//没有网络
            case 1:
            case 2:
            case 3:
                SharedPreferences sharedPreferences = getSharedPreferences(AppConfig.PREFERENCES_NAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                int remindValue = sharedPreferences.getInt("nonwifiremind", 1);
                Boolean isRemindValue = sharedPreferences.getBoolean("isRemind", false);
                // Example: with "nonwifiremind" at 0 and "isRemind" unset, the first call stores
                // true and shows remind 2; the next call passes the check and plays.
                if (remindValue == 1 || (remindValue == 0 && !isRemindValue)) {
                    if (remindValue == 0) {
                        editor.putBoolean("isRemind", true).commit();
                    }
                    showRemind(2);
                    return;
                }
                if (style == 0) {
                    videoView.setVideoURI(Uri.parse(url), 3);
                    return;
                }
                break;
            case 4:
                if (style == 0) {
                    videoView.setVideoURI(Uri.parse(url), 3);
                    return;
                }
                break;
            default:
                return;
        }
        videoView.setVideoURI(Uri.parse(url), 4);
    }

    /**
     * 获取直播频道
     *
     * @param channelID
     */
    private void loadChannelDetail(String channelID) {
        ApiClient.getInstance().getChannelDetail(
                channelID,
                new JSONApiHelper.StringResponseListener() {

                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            Gson gson = new Gson();
                            channelDetail = gson.fromJson(response,
                                    ChannelDetail.class);
                            if (channelDetail.getRet() == 0) {// 状态码
                                playToken = channelDetail
                                        .getPlay_token();// 得到播放凭证
                                if (channelDetail.getIs_hide() == 0) {// 频道是否被屏蔽
                                    rate = "normal";
                                    List<String> rateList = channelDetail
                                            .getRate_list();
                                    // The first listed rate wins. An empty or missing list keeps
                                    // "normal", which startLivePlayback then leaves out of the
                                    // URL.
                                    if (rateList != null && rateList.size() > 0) {
                                        rate = rateList.get(0);
                                    }

                                    if (!TextUtils.isEmpty(playToken)) {
                                        // This check only warns; playback is still attempted.
                                        // startLivePlayback returns by itself if the URL list is
                                        // missing or empty.
                                        if (channelDetail.getLivetv_url() == null
                                                || channelDetail.getLivetv_url()
                                                .size() == 0
                                                || !channelDetail
                                                .getLivetv_url().get(0)
                                                .startsWith("http")) {
                                            Toast.makeText(
                                                    AnnualMeetingLiveActivity.this,
                                                    "播放地址有误",
                                                    Toast.LENGTH_SHORT).show();
                                        }

                                        // When the channel is locked and AppConfig.IS_VIP is not
                                        // 1, showLockHint runs, and startLivePlayback is still
                                        // called afterwards.
                                        if (channelDetail.getIs_lock() != 0) {//是否VIP频道
                                            if (AppConfig.IS_VIP != 1) {
                                                //锁定频道不能播放
                                                AnnualMeetingLiveActivity.this
                                                        .showLockHint();
                                            }
                                        }
                                        startLivePlayback();//进入直播状态
                                    }
                                    // my_praise_record is 1 after a praise and 0 after a
                                    // criticise, so one of the two header icons is colored.
                                    // Neither icon is reset to grey on this path.
                                    if (channelDetail.getMy_praise_record() == 1) {
                                        praiseButton.setTextColor(Color.parseColor("#BB1211"));
                                    } else if (channelDetail.getMy_praise_record() == 0) {
                                        criticiseButton.setTextColor(Color.parseColor("#BB1211"));
                                    }
                                    praiseCountView.setText(channelDetail.getPraise_num() + "");
                                    criticiseCountView.setText(channelDetail.getDegrade_num() + "");
                                    loadEvents();//加载数据
                                } else {
                                    AnnualMeetingLiveActivity.this
                                            .showToast("频道已被隐藏，暂时无法播放！");
                                }

                            } else {
                                // 播放失败
                                AnnualMeetingLiveActivity.this
                                        .showToast("播放失败！");
                            }
                        } else {
                            showRemind(4);
                        }
                    }
                });
    }

    /**
     * 播放直播频道
     */
    private void startLivePlayback() {
        // 没有播放地址时不播放
        if (channelDetail.getLivetv_url() == null || channelDetail.getLivetv_url().size() == 0)
            return;
        playUrl = channelDetail.getLivetv_url().get(0);
        if (TextUtils.isEmpty(playUrl))
            return;
        Uri.Builder builder = Uri.parse(playUrl).buildUpon();
        builder.appendQueryParameter("playtype", "live");
        builder.appendQueryParameter("protocol",
                playStyle == 0 ? "http" : "hls");
        builder.appendQueryParameter("accesstoken", AppConfig.ACCESS_TOKEN);
        builder.appendQueryParameter("programid", channelId);
        builder.appendQueryParameter("playtoken", playToken);
        // Only a non-"normal" rate is sent. Example: a rate list starting with "hd" adds rate=hd,
        // while an empty list adds nothing.
        if (!rate.equals("normal"))
            builder.appendQueryParameter("rate", rate);
        builder.appendQueryParameter("verifycode", AppConfig.VERIFY_CODE + "");
        builder.appendQueryParameter("auth", "no");// 无需授权
        playUrl = builder.build().toString();
        if (videoView != null) {
            videoView.stopPlayback();
        }
        // A negative AppConfig.TRIAL_REMAINING shows remind 1 and skips playback entirely.
        if (AppConfig.TRIAL_REMAINING < 0) {
            showRemind(1);
        } else {
            playWithNetworkCheck(playUrl, playStyle);
        }
    }


    /**
     * 加载评论列表
     *
     * @param keyword
     * @param frombegin 是否重第一页开始加载
     */
    private void loadComments(String keyword, Boolean frombegin) {
        final Boolean scroolToTop = frombegin;
        loadingText.setText("评论加载中...");

        if (TextUtils.isEmpty(keyword)) {
            refreshImage.clearAnimation();
            return;
        }
        pageStateLayout.showLoading();

        ApiClient.getInstance().getCommentList(channelId, commentPage, 20, new JSONApiHelper.StringResponseListener() {

            @Override
            public void onResponse(String response) {
                if (isFinishing()) return;
                if (TextUtils.isEmpty(response)) {
                    animationHandler.sendEmptyMessageDelayed(0, 500);
                    pageStateLayout.hideLoading();
                    ToastUtil.showWithGravity(17, AnnualMeetingLiveActivity.this, "请检查网络");
                    return;
                }

                Gson gson = new GsonBuilder().create();
                CommentListObject target = gson.fromJson(response, CommentListObject.class);
                if (target.getRet() != 0) {
                    animationHandler.sendEmptyMessageDelayed(0, 500);
                    pageStateLayout.hideLoading();
                    ToastUtil.showWithGravity(17, AnnualMeetingLiveActivity.this, "获取数据失败");
                    return;
                }
                ArrayList<CommentListObject.CommentListItem> comments = (ArrayList<CommentListObject.CommentListItem>) target.getComment_list();
                List<CommentListObject.CommentListItem> childComments = new ArrayList<>();

                if (comments != null && comments.size() > 0) {
                    TextView refeshTv = (TextView)findViewById(R.id.input_comment);
                    // Example: with a total of 57 the input hint reads "发表第58条评论".
                    refeshTv.setText("发表第" + (target.getTotal() + 1) +"条评论");
                    // Snapshot of the group count taken before this page is appended, used to turn
                    // the per-page index into an absolute group position.
                    final int groupCount = commentAdapter.getGroupCount();
                    for (int i = 0; i < comments.size(); i++) {
                        // Comments that quote another comment are skipped here, so they never
                        // become groups and are not counted in index.
                        if (!TextUtils.isEmpty(comments.get(i).getQuote_comment())) {
                            //轉發的評論
                            continue;
                        }

                        // Measured before add, this is the zero-based index of the new group
                        // within this page. Example: 20 groups already present and this is the
                        // third new group, so index is 2 and appending expands group 22. After
                        // refreshComments the adapter starts empty, so groupCount is 0 and index
                        // is already absolute.
                        final int index = commentAdapter.comments.size() - groupCount;
                        final CommentChild child = new CommentChild();
                        child.setCommentInfo(comments.get(i));
                        child.childComments = new ArrayList<>();
                        commentAdapter.comments.add(child);

                        loadCommentReplies(channelId, comments.get(i).getComment_id(), comments.get(i).getComment(),
                                new CommentListCallback() {
                            @Override
                            public void onCommentsLoaded(List<CommentListObject.CommentListItem> comments) {
                                Log.d(TAG, "getChildComment result");
                                if (comments == null || comments.size() <= 0) {
                                    return;
                                }
                                child.childComments.addAll(comments);
                                // Runs when the replies arrive, possibly after groupRefreshHandler
                                // has already run, so the group with new children is expanded here
                                // again.
                                channelDescList.expandGroup(scroolToTop ? index : groupCount + index);
                            }
                        });
                    }
                    groupRefreshHandler.sendEmptyMessageDelayed(0, 500);
                    if (scroolToTop) {
                        //重新加载数据，强制滚动到顶部
                        channelDescList.setSelection(1);
                    }
                    animationHandler.sendEmptyMessageDelayed(0, 500);
                    // The page number advances only on a page that had comments; an empty page
                    // keeps it and disables the footer tap instead.
                    commentPage++;
                } else {
                    loadingText.setText("没有数据了");
                    loadingText.setOnClickListener(null);
                    animationHandler.sendEmptyMessageDelayed(0, 500);
                    pageStateLayout.hideLoading();
                }
            }
        });
    }


    /**
     * 初始化评论列表
     */
    private void initCommentList() {
        View programListView = LayoutInflater.from(this).inflate(R.layout.annual_meeting_program_2017, channelDescList, false);

        TextView iconMore = (TextView) programListView.findViewById(R.id.icon_more);//图标
        IconFontUtils.setIconFont(iconMore);

        TextView textMore = (TextView) programListView.findViewById(R.id.text_more);//更多

        praiseButton = (TextView) programListView.findViewById(R.id.icon_praise);//点赞图标
        IconFontUtils.setIconFont(praiseButton);
        criticiseButton = (TextView) programListView.findViewById(R.id.icon_criticise);//点踩图标
        IconFontUtils.setIconFont(criticiseButton);

        praiseCountView = (TextView) programListView.findViewById(R.id.count_praise);//点赞次数
        criticiseCountView = (TextView) programListView.findViewById(R.id.count_criticise);//点踩次数

        iconMore.setOnClickListener(commentClickListener);//更多
        textMore.setOnClickListener(commentClickListener);//更多

        praiseButton.setOnClickListener(commentClickListener);//点赞
        praiseCountView.setOnClickListener(commentClickListener);//点赞次数
        criticiseButton.setOnClickListener(commentClickListener);//点踩
        criticiseCountView.setOnClickListener(commentClickListener);//点踩次数

        ListView eventListView = (ListView) programListView.findViewById(R.id.listview);

        eventAdapter = new EventListAdapter(new ArrayList<EventListObject.EventListItem>());//添加活动订阅列表
        eventListView.setAdapter(eventAdapter);

        View footer = LayoutInflater.from(this).inflate(R.layout.annual_meeting_list_footer, channelDescList, false);
        loadingText = (TextView) footer.findViewById(R.id.loading_text);//加载更多文本
        loadingImage = (RatioImageView) footer.findViewById(R.id.loading_view);//加载更多图片

        channelDescList.addHeaderView(programListView);
        channelDescList.addFooterView(footer);

        commentAdapter = new CommentExpandableAdapter();
        channelDescList.setAdapter(commentAdapter);

        channelDescList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // itemCount is recounted on every idle state, so the check below uses the current
                // rows, including replies added since the last scroll.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    commentAdapter.recountItems();
                }
                // The header takes position 0 and the rows take 1 to itemCount, so the footer sits
                // at itemCount + 1. Example: 20 groups, two of them with a folded reply pair (2
                // rows each), gives itemCount 24 and loads more when position 25 is visible.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && channelDescList.getLastVisiblePosition() == commentAdapter.itemCount + 1) {
                    loadComments(channelId, false);// 滚动到底加载更多
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        listTouchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
    }


    /**
     * 加载活动订阅列表
     */
    private void loadEvents() {
        if (channelId == null) {
            return;
        }
        final Long endTime = DateFormatter.getDayTime(1);
        final Long startTime = DateFormatter.getDayTime(0);
        ApiClient.getInstance().getEventList(channelId, 1, 100, startTime + "", endTime + "", null, null,
                new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String response) {
                if (TextUtils.isEmpty(response)) {
                    return;
                }
                Gson gson = new GsonBuilder().create();
                EventListObject target = gson.fromJson(response, EventListObject.class);
                List<EventListObject.EventListItem> l = target.getEvent_list();
                List<EventListObject.EventListItem> sources = new ArrayList<>();
                if (l != null && l.size() > 0) {
                    for (EventListObject.EventListItem item : l) {
                        if (item.getStatus().equals("-1") || item.getStart_time() > endTime) {
                            sources.add(item);
                        }
                    }
                    // The entries to drop are collected first and removed afterwards, because
                    // removing while iterating the same list with for-each would throw
                    // ConcurrentModificationException.
                    l.removeAll(sources);
                }
                if (l != null && l.size() > 0) {
                    eventAdapter.updateEvents(l);
                    if (commentAdapter != null) {
                        commentAdapter.notifyDataSetChanged();
                    }

                    for (EventListObject.EventListItem event : target.getEvent_list()) {
                        if (event.getStatus().equals("0")) {
                            currentEvent = event;
                            eventId = currentEvent.getEvent_id();
                            //播放控制器
                            mediaController.setCurrentEvent(currentEvent);
                            break;
                        }
                    }
                }
            }
        });
    }

    /**
     * 节目单列表适配器
     */
    private class EventListAdapter extends BaseAdapter {
        private List<EventListObject.EventListItem> events;

        public EventListAdapter(List<EventListObject.EventListItem> events) {
            this.events = events;
        }

        @Override
        public int getCount() {
            // Shows at most five rows. Example: eight events give five rows, three give three, and
            // a null or empty list gives zero.
            if (this.events != null && this.events.size() > 0) {
                return this.events.size() > 5 ? 5 : this.events.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int i) {
            if (this.events != null && this.events.size() > 0) {
                return this.events.get(i);
            }

            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Inflates a fresh row on every call and ignores the recycled view; the number shown is
         * the position plus one.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (this.events != null && this.events.size() > 0) {
                View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.annual_meeting_epglist_item2017, viewGroup, false);
                TextView position = (TextView) v.findViewById(R.id.position);
                TextView info = (TextView) v.findViewById(R.id.program);

                position.setText((i + 1) + "");
                info.setText(this.events.get(i).getEvent_name());
                return v;
            }
            return null;
        }

        /**
         * 更新活动订阅列表
         *
         * @param events
         */
        public void updateEvents(List<EventListObject.EventListItem> events) {
            this.events = events;
            notifyDataSetChanged();
        }
    }


    /**
     * Receives the reply list for one parent comment. Through loadCommentReplies it is always
     * given a list, possibly empty.
     */
    public interface CommentListCallback {
        void onCommentsLoaded(List<CommentListObject.CommentListItem> comments);
    }

    /**
     * Fetches replies of one comment for the channel. A null parse, a null list, an empty list and
     * a failure all deliver an empty list, so the callback runs once for every response or
     * failure. The title argument is not sent with the request.
     */
    public void loadCommentReplies(String channelId, String commentId, final String title, final CommentListCallback callback) {
        ApiClient.getInstance().getChildComments(
                this, channelId, commentId, new ResponseCallback() {
                    @Override
                    public void onSuccess(int statusCode, String result) {
                        super.onSuccess(statusCode, result);

                        Gson gson = new GsonBuilder().create();
                        CommentListObject target = gson.fromJson(result, CommentListObject.class);

                        if (target == null || target.getComment_list() == null
                                || target.getComment_list().size() == 0) {//评论个数为0
                            callback.onCommentsLoaded(new ArrayList<CommentListObject.CommentListItem>());
                            return;
                        }

                        callback.onCommentsLoaded(target.getComment_list());
                    }

                    @Override
                    public void onFailure(Throwable error, String string) {
                        super.onFailure(error, string);
                        callback.onCommentsLoaded(new ArrayList<CommentListObject.CommentListItem>());
                    }
                });
    }

    /**
     * Message 0 stops the refresh icon's spin if one is running. Message 1 runs a full
     * refreshComments. loadComments posts 0 with a 500 ms delay, and commentSentListener posts 1
     * with a 1200 ms delay.
     */
    Handler animationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "animationHandler message what:" + msg.what);
            switch (msg.what) {
                //收起刷新图标
                case 0:
                    if (refreshImage.getAnimation() != null){
                        refreshImage.clearAnimation();
                    }
                    break;
                //刷新page评论
                case 1:
                    refreshComments();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Runs after the comment popup reports a result, sent or not. It cancels the current spin and
     * schedules a full reload 1200 ms later.
     */
    CommentPopupWindow.ResultCallback commentSentListener = new CommentPopupWindow.ResultCallback() {
        @Override
        public void onResult(Boolean sentSucess) {
            if (refreshImage.getAnimation() != null)
                refreshImage.getAnimation().cancel();
            animationHandler.sendEmptyMessageDelayed(1, 1200);
        }
    };
    /**
     * One listener shared by the header, footer and toolbar views, dispatching by view id.
     */
    View.OnClickListener commentClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.commentView) {//评论
                CommentPopupWindow commentPopupWindow = new CommentPopupWindow(AnnualMeetingLiveActivity.this, channelId, null, commentSentListener);
                commentPopupWindow.showAtLocation(channelDescList, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            } else if (id == R.id.reflashView) {//刷新图标
                // A running spin means a reload is in progress, so further taps are ignored until
                // animationHandler message 0 clears the animation.
                if (refreshImage.getAnimation() != null) {
                    return;
                }
                refreshComments();
            } else if (id == R.id.icon_more || id == R.id.text_more) {// 列表头部的更多
                if (TextUtils.isEmpty(channelId)) {
                    return;
                }
                Intent intent = new Intent(
                        AnnualMeetingLiveActivity.this,
                        HolderActivity.class);
                // Opens HolderActivity with type 17 and the channel id inside a "data" bundle; an
                // empty channel id opens nothing.
                intent.putExtra("type", 17);//活动列表
                Bundle bundle = new Bundle();
                bundle.putString("id", channelId);
                intent.putExtra("data", bundle);
                startActivity(intent);
            } else if (id == R.id.to_top || id == R.id.float_to_top) {//回到顶部
                channelDescList.setSelection(1);// 第0项是列表头部
            } else if (id == R.id.count_praise || id == R.id.icon_praise) {//点赞
                // Channel-level vote: operation 1 for praise and 0 for criticise. The third
                // argument 0 is passed through praise as clerkActive.
                praise(channelId, 1, 0);
            } else if (id == R.id.count_criticise || id == R.id.icon_criticise) {//点踩
                praise(channelId, 0, 0);
            }
        }
    };

    /**
     * Groups are top-level comments held in comments. Children are the loaded replies plus one
     * trailing control row. The per-group flag isAnnualLoadingFinished switches between showing
     * one reply and showing all of them.
     */
    private class CommentExpandableAdapter extends BaseExpandableListAdapter {
        private ArrayList<CommentChild> comments = new ArrayList<>();
        private int itemCount = 0;

        /**
         * Total rows excluding header and footer: every group plus every child row as counted by
         * getChildrenCount. It goes stale until the next idle scroll or a fold toggle calls it
         * again.
         */
        public void recountItems() {
            itemCount = 0;
            for (int i = 0; i < getGroupCount(); i++) {
                itemCount += getChildrenCount(i);
            }
            itemCount += getGroupCount();
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return comments.get(groupPosition).childComments.get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        /**
         * Renders one reply row or the trailing control row. Recycled views carry the previous
         * row's visibility, so each branch sets the visibility of every view the other branch
         * hides.
         */
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            CommentHolder holder = null;
            if (convertView == null) {
                holder = new CommentHolder();
                convertView = LayoutInflater.from(AnnualMeetingLiveActivity.this).inflate(R.layout.annual_meeting_list_item_comment2, channelDescList, false);
                holder.triangle = (Triangle) convertView.findViewById(R.id.view_triangle);
                holder.nameView = (TextView) convertView.findViewById(R.id.name);
                holder.timeView = (TextView) convertView.findViewById(R.id.time);
                holder.contentView = (TextView) convertView.findViewById(R.id.content);
                holder.msgIcon = (TextView) convertView.findViewById(R.id.icon_msg);
                holder.divider = convertView.findViewById(R.id.divider);
                IconFontUtils.setIconFont(holder.msgIcon);
                convertView.setTag(holder);
            } else {
                holder = (CommentHolder) convertView.getTag();
            }
            // The control row. Folded with n replies where n is not 1, it reads "查看全部回复(n-1)" and
            // unfolds on tap. With exactly one reply it reads "没有更多回复" and is not clickable. When
            // unfolded it reads "点击收起回复" and folds on tap. Example: 4 replies folded show the
            // first reply and "(3)"; a tap gives 5 rows.
            if (childPosition == getChildrenCount(groupPosition) - 1) {//最后一个回复，点击更多
                holder.nameView.setVisibility(View.GONE);
                holder.timeView.setVisibility(View.GONE);
                holder.msgIcon.setVisibility(View.GONE);
                holder.contentView.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
                holder.triangle.setVisibility(View.GONE);
                holder.divider.setVisibility(View.GONE);
                if (!comments.get(groupPosition).isAnnualLoadingFinished && comments.get(groupPosition).childComments.size() != 1) {
                    holder.contentView.setText(Html.fromHtml("<font color='#CB2820'>查看全部回复(" + (comments.get(groupPosition).childComments.size() - 1) + ")</font>"));
                } else {
                    if (comments.get(groupPosition).childComments.size() == 1) {
                        holder.contentView.setText(Html.fromHtml("<font color='#CB2820'>没有更多回复</font>"));
                    }

                    if (!comments.get(groupPosition).isAnnualLoadingFinished) {
                        holder.contentView.setOnClickListener(null);
                        return convertView;
                    }

                    holder.contentView.setText(Html.fromHtml("<font color='#CB2820'>点击收起回复</font>"));
                }

                // The group position travels in the view tag so that CommentHolder.onClick knows
                // which group to toggle.
                holder.contentView.setTag(groupPosition);
                holder.contentView.setOnClickListener(holder);
                return convertView;
            }

            final CommentListObject.CommentListItem child = (CommentListObject.CommentListItem) getChild(groupPosition, childPosition);
            holder.commentInfo = child;

            if (TextUtils.isEmpty(child.getQuote_comment())) {
                //直接回复评论
                holder.nameView.setText(Html.fromHtml("<font color='#CB2820'>" + child.getNick_name() + "</font>"));
                holder.msgIcon.setVisibility(View.VISIBLE);
            } else {
                //回复其他回复
                holder.nameView.setText(buildReplyText(groupPosition, child.getNick_name(), child.getQuote_comment()));
                holder.msgIcon.setVisibility(View.GONE);
            }
            holder.nameView.setVisibility(View.VISIBLE);
            holder.timeView.setVisibility(View.VISIBLE);
            holder.contentView.setGravity(Gravity.LEFT);
            holder.divider.setVisibility(View.VISIBLE);

            // Only the first reply shows the triangle that points at the parent comment.
            if (childPosition == 0) {
                convertView.findViewById(R.id.view_triangle).setVisibility(View.VISIBLE);
            } else {
                convertView.findViewById(R.id.view_triangle).setVisibility(View.GONE);
            }

            holder.contentView.setText(child.getComment());
            // Clears any control-row listener left on a recycled view, so tapping reply text does
            // nothing.
            holder.contentView.setOnClickListener(null);
            holder.timeView.setText(DateFormatter.formatTime(child.getTime()));

            holder.msgIcon.setOnClickListener(holder);
            return convertView;
        }

        /**
         * Searches only this group's loaded replies for the quoted id. A match gives
         * "sender回复quoted nick"; no match or an empty id gives just the colored sender.
         */
        private CharSequence buildReplyText(int position, String sender, String receiver) {
            if (!TextUtils.isEmpty(receiver)) {
                for (CommentListObject.CommentListItem c : comments.get(position).childComments) {
                    if (c.getComment_id().equals(receiver)) {
                        return Html.fromHtml("<font color='#CB2820'>" +
                                sender + "</font>回复<font color='#CB2820'>" + c.getNick_name() + "</font>");
                    }
                }
            }
            return Html.fromHtml("<font color='#CB2820'>" + sender + "</font>");
        }


        /**
         * Zero when a group has no replies. Folded, it is 2 (the first reply and the control row).
         * Unfolded, it is the reply count plus 1. Example: 4 replies give 2 rows folded and 5 rows
         * unfolded.
         */
        @Override
        public int getChildrenCount(int groupPosition) {
            if (comments.get(groupPosition).childComments == null ||
                    comments.get(groupPosition).childComments.size() <= 0) {
                return 0;
            }
            if (comments.get(groupPosition).isAnnualLoadingFinished) {
                return comments.get(groupPosition).childComments.size() + 1;//最后加一个点一下加载剩余，或点一下收起回复
            } else {
                return 2;
            }
        }

        @Override
        public Object getGroup(int groupPosition) {
            return comments.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return comments.size();
        }

        @Override
        public long getGroupId(int groupPosiotion) {
            return groupPosiotion;
        }

        /**
         * 返回评论列表item
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            CommentHolder commentHolder = null;

            if (convertView == null) {
                commentHolder = new CommentHolder();
                convertView = LayoutInflater.from(AnnualMeetingLiveActivity.this).inflate(R.layout.annual_meeting_list_item_comment, parent, false);
                commentHolder.avatar = (CircleImageView) convertView.findViewById(R.id.img);
                commentHolder.nameView = (TextView) convertView.findViewById(R.id.name);
                commentHolder.timeView = (TextView) convertView.findViewById(R.id.time);
                commentHolder.contentView = (TextView) convertView.findViewById(R.id.content);
                commentHolder.praiseIcon = (TextView) convertView.findViewById(R.id.icon_praise);
                commentHolder.praiseCount = (TextView) convertView.findViewById(R.id.count_praise);
                commentHolder.msgIcon = (TextView) convertView.findViewById(R.id.icon_msg);
                commentHolder.sourceView = (TextView) convertView.findViewById(R.id.source);
                commentHolder.criticiseIcon = (TextView) convertView.findViewById(R.id.icon_criticise);
                commentHolder.criticiseCount = (TextView) convertView.findViewById(R.id.count_criticise);
                commentHolder.divider = convertView.findViewById(R.id.divider);
                convertView.setTag(commentHolder);
            } else {
                commentHolder = (CommentHolder) convertView.getTag();
            }

            CommentListObject.CommentListItem comment = comments.get(groupPosition).getCommentInfo();

            commentHolder.commentInfo = comment;
            //不是最后一组且没有回复时才显示分割线
            commentHolder.divider.setVisibility(groupPosition != getGroupCount() - 1 &&
                    getChildrenCount(groupPosition) <= 0 ? View.VISIBLE : View.GONE);
            String avatarUrl = comment.geticon();
            if (!TextUtils.isEmpty(avatarUrl)) {
                ImageLoader.getInstance(AnnualMeetingLiveActivity.this).display(avatarUrl, commentHolder.avatar);
            } else {
                commentHolder.avatar.setImageDrawable(null);
            }

            // An empty user name shows "user" plus the id. A nick starting with "guest" shows
            // "游客". Any other nick is shown as it is.
            if (TextUtils.isEmpty(comment.getUser_name())) {//用户名不存在，显示用户id
                commentHolder.nameView.setText("user" + comment.getUser_id());
            } else if (comment.getNick_name().startsWith("guest")) {//游客搞个特殊昵称
                commentHolder.nameView.setText("游客");
            } else {//用户名存在,显示昵称
                commentHolder.nameView.setText(comment.getNick_name());
            }
            commentHolder.contentView.setText(comment.getComment());
            commentHolder.praiseCount.setText(comment.getPraise_num() + "");
            commentHolder.timeView.setText(DateFormatter.formatTime(comment.getTime()));

            IconFontUtils.setIconFont(commentHolder.msgIcon);
            IconFontUtils.setIconFont(commentHolder.praiseIcon);
            IconFontUtils.setIconFont(commentHolder.criticiseIcon);

            // 点赞点踩次数
            commentHolder.criticiseCount.setText(comment.getDegrade_num() + "");
            commentHolder.praiseCount.setText(comment.getPraise_num() + "");
            commentHolder.praiseIcon.setTextColor(Color.parseColor("#595959"));
            commentHolder.criticiseIcon.setTextColor(Color.parseColor("#595959"));
            if (comment.getMy_praise_record() == 1) {
                commentHolder.praiseIcon.setTextColor(Color.parseColor("#BB1211"));
                commentHolder.praiseCount.setTextColor(Color.parseColor("#595959"));
            } else if (comment.getMy_praise_record() == 0) {
                commentHolder.criticiseIcon.setTextColor(Color.parseColor("#BB1211"));
                commentHolder.criticiseCount.setTextColor(Color.parseColor("#595959"));
            }

            // Source 1 maps to the TV label, 3 to Android and 4 to iPhone; any other value shows
            // the generic label.
            if (comment.getComment_source() == 1) {
                commentHolder.sourceView.setText("来自:  电视端");
            } else if (comment.getComment_source() == 3) {
                commentHolder.sourceView.setText("来自:  android客户端");
            } else if (comment.getComment_source() == 4) {
                commentHolder.sourceView.setText("来自:  iphone客户端");
            } else {
                commentHolder.sourceView.setText("来自:  其他");
            }

            commentHolder.praiseIcon.setOnClickListener(commentHolder);//点赞
            commentHolder.praiseCount.setOnClickListener(commentHolder);//点赞
            commentHolder.criticiseIcon.setOnClickListener(commentHolder);//点踩
            commentHolder.criticiseCount.setOnClickListener(commentHolder);//点踩
            commentHolder.msgIcon.setOnClickListener(commentHolder);

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public void notifyDataSetChanged() {
            Log.d(TAG, "adapter notifyDataSetChange");
            super.notifyDataSetChanged();
        }
    }

    /**
     * View holder for group and child rows. It also serves as their click listener, so a click
     * resolves against commentInfo, which the adapter rebinds on every getView. my_praise_record
     * is -1 with no vote, 1 after a praise and 0 after a criticise.
     */
    private class CommentHolder implements View.OnClickListener {
        private CircleImageView avatar;
        private TextView nameView;
        private TextView timeView;
        private TextView contentView;
        //赞
        private TextView praiseIcon;
        private TextView praiseCount;
        private TextView msgIcon;
        private TextView sourceView;
        private Triangle triangle;
        private View divider;
        private CommentListObject.CommentListItem commentInfo;

        private TextView criticiseIcon;
        private TextView criticiseCount;

        /**
         * 取消点赞或点踩
         */
        private void praiseComment(final CommentHolder holder) {

            ApiClient.getInstance().cancelPraise(commentInfo.getComment_id(), channelId, 1, new JSONApiHelper.StringResponseListener() {
                @Override
                public void onResponse(String response) {
                    if (TextUtils.isEmpty(response)) {
                        return;
                    }
                    Gson gson = new GsonBuilder().create();
                    PraiseOperationResponse target = gson.fromJson(response, PraiseOperationResponse.class);
                    if ((target != null) && (target.ret == 0)) {
                        // 恢复点赞、点踩样式并更新次数
                        holder.praiseCount.setText(target.praiseNum + "");
                        holder.praiseIcon.setTextColor(Color.parseColor("#595959"));
                        holder.criticiseIcon.setTextColor(Color.parseColor("#595959"));
                        holder.criticiseCount.setText(target.degradeNum + "");
                        holder.commentInfo.setMy_praise_record(-1);
                    }
                }
            });


        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Opens the comment popup with this comment's id, so the text is sent as a reply; the
            // refresh after sending follows from commentSentListener.
            if (id == R.id.icon_msg) {
                CommentPopupWindow commentPopupWindow = new CommentPopupWindow(AnnualMeetingLiveActivity.this, channelId, commentInfo.getComment_id(), commentSentListener);
                commentPopupWindow.showAtLocation(channelDescList, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            } else if (id == R.id.content) {
                //点击查看全部回复
                Integer groupPosition = (Integer) v.getTag();

                if (commentAdapter.comments.get(groupPosition).isAnnualLoadingFinished) {
                    commentAdapter.comments.get(groupPosition).isAnnualLoadingFinished = false;
                } else {
                    commentAdapter.comments.get(groupPosition).isAnnualLoadingFinished = true;
                }
                // The recount comes before the notify so the scroll listener's footer position
                // matches the new row count.
                commentAdapter.recountItems();
                commentAdapter.notifyDataSetChanged();
            } else if (id == R.id.icon_praise || id == R.id.count_praise) {
                // With no vote, a praise request is sent and the UI and record change only on ret
                // 0. An existing praise is cancelled. An existing criticise only shows a toast, so
                // switching needs a cancel first.
                if (commentInfo.getMy_praise_record() == -1) {// 既没有点赞，又没有点踩
                    // 点赞
                    ApiClient.getInstance().praise(commentInfo.getComment_id(), channelId, 1, 1, new JSONApiHelper.StringResponseListener() {
                        @Override
                        public void onResponse(String response) {
                            if (TextUtils.isEmpty(response)) {
                                return;
                            }
                            Gson gson = new GsonBuilder().create();
                            PraiseOperationResponse target = gson.fromJson(response, PraiseOperationResponse.class);
                            if ((target != null) && (target.ret == 0)) {
                                // 更新次数和点赞样式
                                praiseCount.setText(target.getPraiseNum() + "");
                                criticiseCount.setText(target.getDegradeNum() + "");
                                praiseIcon.setTextColor(Color.parseColor("#BB1211"));
                                commentInfo.setMy_praise_record(1);
                            }
                        }
                    });
                } else if (commentInfo.getMy_praise_record() == 1) {
                    // 取消点赞
                    praiseComment(this);
                } else if (commentInfo.getMy_praise_record() == 0) {
                    ToastUtil.showWithGravity(17, AnnualMeetingLiveActivity.this, "已经点踩");
                }
            } else if (id == R.id.icon_criticise || id == R.id.count_criticise) {
                // Mirror of the praise branch with operation 0: with no vote it criticises, a
                // second tap cancels, and it refuses while a praise is recorded.
                if (commentInfo.getMy_praise_record() == -1) {
                    // 点踩
                    ApiClient.getInstance().praise(commentInfo.getComment_id(), channelId, 0, 1, new JSONApiHelper.StringResponseListener() {
                        @Override
                        public void onResponse(String response) {
                            if (TextUtils.isEmpty(response)) {
                                return;
                            }
                            Gson gson = new GsonBuilder().create();
                            PraiseOperationResponse target = gson.fromJson(response, PraiseOperationResponse.class);
                            if ((target != null) && (target.ret == 0)) {
                                // 更新次数和点踩样式
                                praiseCount.setText(target.praiseNum + "");
                                criticiseCount.setText(target.degradeNum + "");
                                criticiseIcon.setTextColor(Color.parseColor("#BB1211"));
                                commentInfo.setMy_praise_record(0);
                            }
                        }
                    });
                } else if (commentInfo.getMy_praise_record() == 0) {
                    // 取消点踩
                    praiseComment(this);
                } else if (commentInfo.getMy_praise_record() == 1) {
                    ToastUtil.showWithGravity(17, AnnualMeetingLiveActivity.this, "已经点赞");
                }
            }
        }
    }


    /**
     * Channel vote, ignored until channelDetail has loaded. Example: record 1 and a praise tap set
     * the label to -2, which cancels; on success the counts update, the praise icon goes grey and
     * the record becomes -1. Record 1 with a criticise tap only shows a toast. With record -1 a
     * new vote is sent.
     */
    private void praise(final String channelId, final int operationType, int clerkActive) {
        if (channelDetail == null) {
            return;
        }
        int myLikeLabel = channelDetail.getMy_praise_record();
        if (myLikeLabel == 1) {
            if (operationType != 1) {
                ToastUtil.showWithGravity(17, AnnualMeetingLiveActivity.this, "已经点赞", 1000);
                return;
            } else {
                // Setting -2 here also keeps the following record-0 check from firing in the same
                // call.
                myLikeLabel = -2;
            }
        }
        if (myLikeLabel == 0) {
            if (operationType != 0) {
                ToastUtil.showWithGravity(17, AnnualMeetingLiveActivity.this, "已经点踩");
                return;
            } else {
                myLikeLabel = -2;
            }
        }

        //myLikeLabel -1没有点赞也没有点踩，   0点踩过， 1点赞过，-2代表取消
        if (myLikeLabel == -1) {
            // 请求成功后再更新次数和点赞点踩样式
            ApiClient.getInstance().praise(channelId, this.channelId, operationType, clerkActive, new JSONApiHelper.StringResponseListener() {
                @Override
                public void onResponse(String response) {
                    if (TextUtils.isEmpty(response)) {
                        return;
                    }
                    Gson gson = new GsonBuilder().create();
                    PraiseOperationResponse target = gson.fromJson(response, PraiseOperationResponse.class);
                    if ((target != null) && (target.ret == 0)) {
                        if (operationType == 1) {
                            praiseCountView.setText(target.praiseNum + "");
                            criticiseCountView.setText(target.degradeNum + "");
                            praiseButton.setTextColor(Color.parseColor("#BB1211"));
                        } else if (operationType == 0) {
                            praiseCountView.setText(target.praiseNum + "");
                            criticiseCountView.setText(target.degradeNum + "");
                            criticiseButton.setTextColor(Color.parseColor("#BB1211"));
                        }
                        // The record is updated only after a successful response, so a failed
                        // request leaves both the UI and later taps on the old state.
                        channelDetail.setMy_praise_record(operationType);// 记录当前的点赞状态
                    }
                }
            });
        } else if (myLikeLabel == -2) {
            // 之前点过赞或者点过踩，现在取消
            ApiClient.getInstance().cancelPraise(channelId, this.channelId, clerkActive, new JSONApiHelper.StringResponseListener() {
                @Override
                public void onResponse(String response) {
                    if (TextUtils.isEmpty(response)) {
                        return;
                    }
                    Gson gson = new GsonBuilder().create();
                    PraiseOperationResponse target = gson.fromJson(response, PraiseOperationResponse.class);
                    if ((target != null) && (target.ret == 0)) {
                        if (operationType == 1) {
                            praiseCountView.setText(target.praiseNum + "");
                            criticiseCountView.setText(target.degradeNum + "");
                            praiseButton.setTextColor(Color.parseColor("#595959"));
                        } else if (operationType == 0) {
                            praiseCountView.setText(target.praiseNum + "");
                            criticiseCountView.setText(target.degradeNum + "");
                            criticiseButton.setTextColor(Color.parseColor("#595959"));
                        }
                        channelDetail.setMy_praise_record(-1);// 记录当前的点赞状态
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Undoes exactly what onResume registers, and stops playback so it does not continue in the
     * background; every resume rebuilds playback from scratch.
     */
    @Override
    protected void onPause() {
        Log.i(TAG, "onPause");

        unregisterReceiver(networkReceiver);
        sensorManager.unregisterListener(orientationListener);
        videoView.stopPlayback();
        super.onPause();

    }

    /**
     * Listeners are attached before any playback starts. The overlay and loading view are reset
     * and the channel detail is requested, which starts playback asynchronously. loadComments here
     * appends the page at commentPage, so resuming after a pause adds the next page rather than
     * reloading the first.
     */
    @Override
    protected void onResume() {
        videoView.setOnPreparedListener(preparedListener);
        videoView.setOnErrorListener(errorListener);
        videoView.setOnCompletionListener(completionListener);

        playStyle = preferences.getInt("playstyles", 0);

        sensorManager.registerListener(orientationListener, sensor, SensorManager.SENSOR_DELAY_UI);
        registerReceiver(networkReceiver, new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION));

        if (screenMode == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            exitFullscreen();
        } else {
            // A reverse-landscape mode saved before the pause is restored as normal landscape.
            setFullscreen(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        showPlayLoading();

        loadChannelDetail(channelId);
        playEnabled = true;

        loadComments(channelId, false);
        super.onResume();
    }

    /**
     * 优化滑动手势判断
     *
     * @param ev
     * @return
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int targetWidth = AppConfig.SCREEN_WIDTH;
        int targetHeight = AppConfig.SCREEN_HEIGHT;
        if (screenMode != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
            targetWidth = AppConfig.SCREEN_HEIGHT;
            targetHeight = AppConfig.SCREEN_WIDTH;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = ev.getX();
                touchDownY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - touchDownX;
                float dy = ev.getY() - touchDownY;
                // Nothing happens until a move passes the slop on either axis. The mode is chosen
                // once per gesture, and a horizontal mode 1 only shows its icon here.
                if ((Math.abs(dx) > touchSlop) || (Math.abs(dy) > touchSlop)) {
                    if (swipeMode == 0) {
                        if (Math.abs(dx) >= Math.abs(dy)) {
                            swipeMode = 1;
                        } else if (touchDownX < targetWidth / 2) {
                            swipeMode = 2;
                        } else {
                            swipeMode = 3;
                        }
                        mediaController.showSlideIcon(swipeMode);
                        return true;
                    } else if (swipeMode == 2) {
                        mediaController.onBrightnessSlide(-dy / targetHeight);
                        return true;
                    } else if (swipeMode == 3) {
                        mediaController.onVolumeSlide((float) (-1.5 * dy / targetHeight));
                        return true;
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                // Only a gesture that chose a mode reports an end, so a tap with no move never
                // calls onSlideEnd.
                if (swipeMode != 0) {
                    mediaController.onSlideEnd(swipeMode);
                }
                swipeMode = 0;
                return true;
        }
        return true;
    }

}
