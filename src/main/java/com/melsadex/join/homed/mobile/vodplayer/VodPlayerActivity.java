package com.melsadex.join.homed.mobile.vodplayer;

import android.content.BroadcastReceiver;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.melsadex.android.widget.TipDialog;
import com.melsadex.join.homed.util.HomedHelper;
import com.melsadex.join.homed.entity.AdListResp;
import com.melsadex.join.homed.entity.CommentListObject;
import com.melsadex.join.homed.entity.EventDetail;
import com.melsadex.join.homed.entity.MarkInfo;
import com.melsadex.join.homed.entity.RecommendData;
import com.melsadex.join.homed.entity.SeriesInfoListObject;
import com.melsadex.join.homed.entity.VideoDetail;
import com.melsadex.join.homed.mobile.BaseActivity;
import com.melsadex.join.homed.mobile.RemindFragment;
import com.melsadex.join.homed.mobile.VodItem;
import com.melsadex.join.homed.mobile.media.MediaHelper;
import com.melsadex.join.homed.mobile.news.CommentCallback;
import com.melsadex.join.homed.mobile.vodplayer.adapter.AdPagerAdapter;
import com.melsadex.join.homed.mobile.vodplayer.adapter.EpisodeListAdapter;
import com.melsadex.join.homed.mobile.vodplayer.adapter.EpisodePagerAdapter;
import com.melsadex.join.homed.mobile.vodplayer.adapter.RecommendAdapter;
import com.melsadex.join.homed.mobile.vodplayer.adapter.SeriesAdapter;
import com.melsadex.join.homed.mobile.widget.AdImageSwitcher;
import com.melsadex.join.homed.mobile.widget.AdMediaController;
import com.melsadex.join.homed.mobile.widget.PageStateLayout;
import com.melsadex.join.homed.mobile.widget.VodInfoPanel;
import com.melsadex.join.homed.mobile.widget.VodMediaController;
import com.melsadex.join.homed.widget.UnderLinePageIndicator;
import com.melsadex.join.homed.widget.dialog.CommentDialog;
import com.melsadex.join.homed.widget.dialog.OrientationCallback;
import com.melsadex.join.mediaplayer.VideoSurface;
import java.util.List;

public class VodPlayerActivity extends BaseActivity {

    /**
     * Values for playState, which starts as free.
     */
    private enum STATE {
        movie,
        ad_before,
        ad_middle,
        ad_after,
        free
    }

    AdListResp adList;
    TipDialog tipDialog;
    ImageView coverImage;
    ImageView bufferImage;
    ImageView adCloseView;
    ImageView adAngleView;
    ImageView favoriteIcon;
    TextView titleText;
    TextView favoriteCountText;
    TextView commentCountText;
    TextView broadcastCountText;
    TextView abstractText;
    EpisodePagerAdapter episodeAdapter;
    ViewPager episodePager;
    UnderLinePageIndicator episodeIndicator;
    SeriesAdapter seriesAdapter;
    RecommendAdapter recommendAdapter;
    EpisodeListAdapter episodeListAdapter;
    AdPagerAdapter adPagerAdapter;
    MediaHelper mediaHelper;
    VideoSurface videoSurface;
    private List<RecommendData.RecommendInfo> recommendList;
    private CommentDialog commentDialog;
    private SensorManager sensorManager;
    private Sensor accelerometer;
    private String programId;
    private String seriesId;
    private String enterProgramId;
    private MarkInfo markInfo;
    private String adRequestParam;
    private long offTime;
    private long endTime;
    private boolean isVip;
    VodMediaController mediaController;
    View titleBar;
    ListView listView;
    PageStateLayout pageStateLayout;
    View controlView;
    View portraitMediaContainer;
    View allBottom;
    View episodesContainer;
    TextView homePeople;
    AdMediaController adMediaController;
    View adContainer;
    View commentView;
    View limitPlayController;
    AdImageSwitcher adImageSwitcher;
    ImageView playImage;
    ImageView fullScreenImage;
    HomedHelper homedHelper;
    List<VodItem> adItems;
    List<VodItem> normalItems;
    VodInfoPanel infoPanel;
    SeriesInfoListObject seriesInfo;
    VideoDetail videoDetail;
    EventDetail eventDetail;
    private int mode = 1;
    private int playType = 2;
    private long actionCode = -1L;
    private String playRate = "normal";
    /**
     * Stays null until a list is assigned, so code that reads it must check for null before
     * iterating.
     */
    private List<String> rateList = null;
    private int playStyle = 0;
    /**
     * Kept as a boxed Boolean, so it can be set to null, and testing it in a condition while null
     * throws a NullPointerException on unboxing.
     */
    private Boolean isFavourite = false;
    private boolean isCasting = false;
    private boolean adPlaying = false;
    private STATE playState = STATE.free;
    /**
     * Null until a value is assigned, so it must be checked before use.
     */
    private String adProgramId = null;
    /**
     * Final with no initializer, so every constructor must assign it exactly once, and it cannot
     * change after construction.
     */
    private final int initialMode;
    private boolean exitRequested;
    private boolean controlsVisible;
    private List<PopupWindow> popupWindows;
    private String playUrl;
    Handler handler;
    int selectedIndex;
    private boolean remindMuteTraffic;
    private int adIndex;
    /**
     * Null until an array is assigned, and adIndex starts at 0 either way, so indexing must wait
     * until the array exists.
     */
    private int[] adDurations;
    private long lastPosition;
    private int adRemainTime;
    private Handler timeHandler;
    View.OnClickListener clickListener;
    View.OnClickListener adClickListener;
    private int commentCount;
    private CommentListObject commentList;
    CommentCallback commentListener;
    private BroadcastReceiver networkReceiver;
    RemindFragment.RemindListener remindListener;
    /**
     * Public and mutable, so code outside this activity can change it directly.
     */
    public boolean adVisible;
    private boolean isPaused;
    boolean decodeTypeExpert;
    boolean isFullScreen;
    boolean isLocked;
    View.OnClickListener menuClickListener;
    OrientationCallback orientationCallback;
}
