package com.melsadex.join.homed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.melsadex.join.homed.data.UrlUtil;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.websocket.ConnectionManager;

/**
 * App-wide configuration and the state of the signed-in session.
 *
 * Every server URL is derived from one setting, {@link #serverAddress} (a base URL such as
 * "http://127.0.0.1:8090/"), kept in the preferences {@link #SERVER_PREFS} under
 * {@link #KEY_SERVER_ADDRESS}. {@link #init(Context)} reads it, {@link #setServerAddress(Context, String)}
 * writes it; both derive all URL fields again.
 *
 * The session (user, token, device, home, login state) is kept in the preferences {@link #prefsName}
 * by PrefsManager and loaded into the fields here by {@link #loadSession(Context)}.
 */
public class AppConfig {

    // ---- preferences ----
    /** Login data and player settings; cleared on logout. */
    public static final String prefsName = "homed_config";
    public static final String PREFS_NAME = prefsName;
    public static final String PREFERENCES_NAME = prefsName;
    public static final String SETTINGS_PREFS = prefsName;
    public static final String guidePrefsName = "guide";
    public static final String historyPrefsName = "search_history";
    /** Holds the server address; not cleared on logout. */
    public static final String SERVER_PREFS = "server_config";
    public static final String KEY_SERVER_ADDRESS = "server_address";
    public static final String DEFAULT_SERVER_ADDRESS = "http://127.0.0.1:8090/";

    // ---- server URLs, all derived from serverAddress ----
    public static String serverAddress = DEFAULT_SERVER_ADDRESS;
    public static String serverUrl;
    public static String apiBaseUrl;
    public static String API_BASE_URL;
    public static String baseUrl;
    public static String accountServerUrl;
    public static String accountBaseUrl;
    public static String accountApiUrl;
    public static String USER_INFO_BASE_URL;
    public static String SUMMARY_BASE_URL;
    public static String scoreBaseUrl;
    public static String orderServerUrl;
    public static String feeServerUrl;
    public static String slaveAddress;
    public static String appsAddress;
    public static String appsOverride = "";
    public static String playAddress = "";
    public static String serverSlave;
    public static String serverAccess;
    public static String shareBaseUrl;
    public static String defaultShareUrl;
    public static String wsUrl;
    public static String webSocketUrl;
    /** The address that the code's fixed URLs name; {@link #resolveHost(String)} rewrites it. */
    public static final String FIXED_HOST = "203.0.113.10";

    static {
        deriveUrls();
    }

    // ---- session ----
    public static long userId = -1;
    public static long USER_ID = -1;
    public static long currentUserId = -1;
    public static String accessToken = "";
    public static String ACCESS_TOKEN = "";
    public static String userToken = "";
    public static String verifyCode = "";
    public static String VERIFY_CODE = "";
    public static long deviceId;
    public static String defaultDeviceId = "";
    public static String deviceNo = "";
    public static long homeId;
    public static long boundHomeId;
    public static String homeName = "";
    public static String sessionKey = "";
    public static int settingsId;
    public static String userIconUrl = "";
    public static String rankName = "";
    /** 1: signed in with an account, 0: guest, -1: not signed in. */
    public static int loginState = -1;
    public static int loginStatus = -1;
    public static int accountState = -1;
    public static int accountStatus = -1;
    public static int autoLoginState;
    /** The "identity" the login stored: 1 account, 10 guest. */
    public static int accountType = -1;
    /** The kind of login stored ("login"): 1 account, 2 third party, 0 guest. */
    public static int userType;
    public static int superUser;
    public static int IS_VIP;
    public static int TRIAL_REMAINING;
    public static boolean checkPhoneBinding = true;
    public static boolean useSmartLogin = true;

    // ---- CA card, bound home and device ----
    public static String caCardNumber = "";
    public static int caBindFlag;
    public static int authFlag;
    public static int homeFlag;
    public static int parentControlFlag;
    public static int parentControlSwitch;
    public static int annualMeetingSwitch = 1;
    public static String bindCaCardApi = "account/user/bind_cacard";

    // ---- theme ----
    public static int themeColorId;
    public static int themeIndex;
    public static int themeColor = R.color.theme_color;
    public static int themeColorRes = themeColor;
    public static int THEME_COLOR = themeColor;
    public static int accentColor = themeColor;
    public static int iconColor = themeColor;
    public static int toolbarColor = themeColor;
    public static int praiseColor = themeColor;
    public static int PRAISED_COLOR = themeColor;
    public static int linkColor = themeColor;

    // ---- screen ----
    public static int SCREEN_WIDTH;
    public static int SCREEN_HEIGHT;
    public static int popupWidth;

    // ---- poster sizes ----
    public static final String posterSize = "246x138";
    public static final String POSTER_SIZE = posterSize;
    public static final String POSTER_SIZE_BANNER = "640x360";
    public static final String bigPosterSize = "640x360";
    public static final String verticalPosterSize = "160x230";
    public static final String channelPosterSize = "246x138";
    public static final String channelId = channelPosterSize;

    // ---- label positions of the program-type tree ----
    public static final int defaultLabelPosition = 0;
    public static final int LABEL_PROGRAM_GRID = 1;
    public static final int GRID_LABEL_POSITION = LABEL_PROGRAM_GRID;
    public static final int LABEL_PROGRAM_GRID_EXTRA = 11;
    public static final int GRID_LABEL_POSITION_EXTRA = LABEL_PROGRAM_GRID_EXTRA;
    public static final int LABEL_STAGGERED = 2;
    public static final int LABEL_STAGGERED_EXTRA = 12;
    public static final int LABEL_ADAPTIVE = 3;
    public static final int LABEL_COMPACT = 4;
    public static final int LABEL_LIST = 5;
    public static final int LIST_LABEL_POSITION = LABEL_LIST;
    public static final int LABEL_LIST_EXTRA = 15;
    public static final int LABEL_UNCLICKABLE = 6;
    public static final int LABEL_POSITION_LIVE = 20;
    public static final int hotLabelPosition = 21;
    public static final int todayLabelPosition = 22;
    public static final int adLabelPosition = 23;
    public static final int hotRecommendLabelPosition = 24;
    public static final int brandLabelPosition = 25;
    public static final int programListLabelPosition = 26;
    public static final int lookbackLabelPosition = 27;
    public static final int skipLabelPosition = 28;
    public static final int labelChannel = 30;
    public static final int labelIgnored = 31;
    public static final int labelHidden = 32;
    public static final int labelHiddenOther = 33;
    public static final int firstHiddenLabel = 34;
    public static final int secondHiddenLabel = 35;
    public static final int thirdHiddenLabel = 36;
    public static final int fourthHiddenLabel = 37;
    public static final int targetPosition = labelChannel;
    public static final int epgParam = 40;

    // ---- type ids and labels ----
    public static final int typeLive = 1;
    public static final int typeVod = 2;
    public static final int typeLookback = 3;
    public static final int typeTvSeries = 1001;
    public static final int typeVariety = 1003;
    public static final int typeMusic = 1004;
    public static final int typeEducation = 1005;
    public static final int typeBaike = 1006;
    public static final int typeDocumentary = 1007;
    public static final int typeIpanel = 879;
    public static final int typeNews = 940;
    public static final int typeSport = 10001;
    public static final int typeSportOther = 10002;
    public static final int boPageLabel = 1100;
    public static final int programLabel = 1101;
    public static final int hotColumnKey = 1102;
    public static final int hotLabelKey = hotColumnKey;
    public static final int primaryTypeLabel = 1103;
    public static final int secondaryTypeLabel = 1104;
    public static final int homeTypeId = 1105;
    public static final int channelTypeId = homeTypeId;

    /** Seconds before its start that a reserved event is too close to set an alarm for. */
    public static final long orderLeadTime = 60;

    // ---- app ids of the sign-in and share services ----
    public static final String qqAppId = "1105000001";
    public static final String tencentAppId = qqAppId;
    public static final String weiboAppKey = "2000000001";
    public static final String wxAppId = "wx0000000000000001";
    public static final String wxAppSecret = "00000000000000000000000000000001";

    /** Reads the server address and the stored session; MobileApplication calls it at start. */
    public static void init(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SERVER_PREFS, Context.MODE_PRIVATE);
        serverAddress = sp.getString(KEY_SERVER_ADDRESS, serverAddress);
        deriveUrls();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        SCREEN_WIDTH = Math.min(dm.widthPixels, dm.heightPixels);
        SCREEN_HEIGHT = Math.max(dm.widthPixels, dm.heightPixels);
        popupWidth = SCREEN_WIDTH - (int) dpToPx(60);
        loadSession(context);
    }

    /** Stores a new server address (the domain-setting page and tests call this) and derives the URLs. */
    public static void setServerAddress(Context context, String address) {
        serverAddress = address.endsWith("/") ? address : address + "/";
        context.getSharedPreferences(SERVER_PREFS, Context.MODE_PRIVATE).edit()
                .putString(KEY_SERVER_ADDRESS, serverAddress).commit();
        deriveUrls();
        ConnectionManager.serverUrl = webSocketUrl;
    }

    private static void deriveUrls() {
        serverUrl = apiBaseUrl = API_BASE_URL = baseUrl = serverAddress;
        accountServerUrl = accountBaseUrl = accountApiUrl = USER_INFO_BASE_URL = SUMMARY_BASE_URL = serverAddress;
        scoreBaseUrl = orderServerUrl = feeServerUrl = serverAddress;
        slaveAddress = serverSlave = serverAddress;
        appsAddress = serverAccess = serverAddress;
        shareBaseUrl = serverAddress + "share/index.html";
        defaultShareUrl = serverAddress + "share/";
        wsUrl = webSocketUrl = serverAddress.replaceFirst("^http", "ws");
    }

    /** Points a URL naming the fixed address {@link #FIXED_HOST} at the server address. */
    public static String resolveHost(String url) {
        return url.contains("//" + FIXED_HOST + "/") ? UrlUtil.resolveUrl(serverAddress, url) : url;
    }

    /** Loads the session that PrefsManager stored in {@link #prefsName}. */
    public static void loadSession(Context context) {
        SharedPreferences sp = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        userId = USER_ID = currentUserId = sp.getLong("userid", -1);
        accessToken = ACCESS_TOKEN = userToken = sp.getString("accesstoken", "");
        verifyCode = VERIFY_CODE = sp.getString("verifycode", "");
        deviceId = sp.getLong("deviceid", 0);
        defaultDeviceId = "" + deviceId;
        homeId = sp.getLong("homeid", 0);
        sessionKey = sp.getString("sessionkey", "");
        userIconUrl = sp.getString("icon_url", "");
        caCardNumber = sp.getString("cacard", "");
        rankName = sp.getString("rank_name", "");
        superUser = sp.getInt("super_user", 0);
        caBindFlag = sp.getInt("ca_bind_flag", 0);
        boundHomeId = sp.getLong("bound_home_id", 0);
        authFlag = sp.getInt("auth_flag", 0);
        homeFlag = sp.getInt("home_flag", 0);
        parentControlFlag = sp.getInt("parent_control_flag", 0);
        deviceNo = sp.getString("device_no", "");
        accountType = sp.getInt("identity", -1);
        int login = userType = sp.getInt("login", 0);
        setLoginState(login > 0 ? 1 : userId > 0 && accessToken.length() > 0 ? 0 : -1);
    }

    private static void setLoginState(int state) {
        loginState = loginStatus = accountState = accountStatus = state;
    }

    /** After an account login (true) or a logout (false). */
    public static void setLoggedIn(Context context, boolean loggedIn) {
        if (loggedIn) {
            loadSession(context);
            setLoginState(1);
        } else {
            clearSession(context, false);
            setLoginState(-1);
        }
    }

    public static void updateLoginState(Context context, boolean loggedIn) {
        setLoggedIn(context, loggedIn);
    }

    /**
     * Forgets the session but not the login state, which a logout still reads (setLoggedIn(false)
     * resets it); keepGuest leaves a guest account's id and token in place.
     */
    public static void clearSession(Context context, boolean keepGuest) {
        if (keepGuest && loginState == 0) return;
        userId = USER_ID = currentUserId = -1;
        accessToken = ACCESS_TOKEN = userToken = "";
        verifyCode = VERIFY_CODE = sessionKey = userIconUrl = caCardNumber = homeName = "";
        deviceId = homeId = boundHomeId = 0;
        defaultDeviceId = "";
        accountType = userType = -1;
    }

    /** Sets the theme colour resource under all of its names. */
    public static void setThemeColor(int colorRes) {
        themeColor = themeColorRes = THEME_COLOR = accentColor = iconColor = toolbarColor = colorRes;
        praiseColor = PRAISED_COLOR = linkColor = colorRes;
    }

    public static float dpToPx(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    public static float dp2px(float dp) {
        return dpToPx(dp);
    }
}
