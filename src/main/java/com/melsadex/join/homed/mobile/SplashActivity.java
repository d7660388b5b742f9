/*
 * Runs the launch screen: it asks for storage and then phone-state permission, starts auto-login,
 * and waits three seconds before choosing where to go. onCreate wires a Handler with two messages:
 * message 1 ends the wait, and message 2 is a one-second ad countdown tick. Auto-login may call
 * loadAds, which fills adList, adImages and adEndTimes. Message 1 reads these to either play the
 * ads or leave for a shared link, the main screen or login. The "jumpAd" preference is set by
 * onBackPressed and read in onCreate, so a back press makes the next launch skip the ads once.
 */
package com.melsadex.join.homed.mobile;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.melsadex.android.net.cache.JSONApiHelper;

import com.google.gson.Gson;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.AppSettings;
import com.melsadex.join.homed.SettingsManager;
import com.melsadex.join.homed.data.ApiClient;
import com.melsadex.join.homed.data.ImageLoader;
import com.melsadex.join.homed.action.UserActionPoster;
import com.melsadex.join.homed.entity.AdListResp;
import com.melsadex.join.homed.entity.EventDetail;
import com.melsadex.join.homed.mobile.account.LoginActivity;
import com.melsadex.join.homed.js.WebViewActivity;
import com.melsadex.join.homed.mobile.media.SubjectInfoActivity;
import com.melsadex.join.homed.mobile.news.ReadNewsActivity;
import com.melsadex.join.homed.mobile.dispatch.AutoLogin;
import com.melsadex.join.homed.mobile.dispatch.ChannelLauncher;
import com.melsadex.join.homed.mobile.dispatch.CommonUtils;
import com.melsadex.join.homed.mobile.dispatch.Logger;
import com.melsadex.join.homed.mobile.dispatch.ProgramLauncher;
import com.melsadex.join.mobile.application.MobileApplication;
import com.melsadex.join.protocol.a7.ServiceHelper;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionListener;

import java.util.List;
import java.util.Locale;

public class SplashActivity extends BaseActivity {
    ImageView defaultImage;
    /**
     * One view per ad, indexed like adList and built in loadAds; each view's tag holds its index
     * so click handlers can find the ad.
     */
    ImageView[] adImages;
    TextView skipText;
    ViewFlipper adFlipper;
    Handler messageHandler;
    private List<AdListResp.AdItem> adList;
    /**
     * Sum of every ad's show_time in seconds; the countdown text subtracts elapsedTime from it.
     */
    private int adTotalTime = 0;
    /**
     * Seconds counted by message 2 ticks, starting at 0 and increased after each tick is handled.
     */
    private int elapsedTime = 0;
    private int currentAdIndex = 0;
    /**
     * Running end second of each ad: show times 3 and 5 give {3, 8}, so ad 0 ends at second 3 and
     * ad 1 at second 8.
     */
    private int[] adEndTimes;

    SharedPreferences jumpAdPrefs;
    /**
     * Read once in onCreate; when true, message 1 skips the ads and clears the stored flag.
     */
    boolean jumpAdFlag;
    /**
     * Set once navigation has left the ads, through an ad click or the jumpAd path, so the last
     * countdown tick does not navigate a second time.
     */
    boolean adJumped = false;
    boolean hasAds = false;
    /**
     * Set when the system settings screen is opened, so onResume asks for storage permission again
     * on return.
     */
    private boolean returnedFromSettings = false;

    /**
     * Set when auto-login has already opened the login screen itself; goToMainOrLogin then only
     * finishes.
     */
    boolean needLogin = false;

     /**
      * Builds the view for ad index, shows app_start until the image loads, and adds its show_time
      * to the running total. It must run in index order because adEndTimes takes the total so far.
      * A non-numeric show_time makes Integer.parseInt throw NumberFormatException.
      */
     private void addAdView(int index) {
        ImageView v = new ImageView(this);
        ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        v.setLayoutParams(param);
        v.setScaleType(ImageView.ScaleType.FIT_XY);
        ImageLoader.load(this, adList.get(index).ad_url, R.drawable.app_start, R.drawable.app_start, v);
        v.setTag(index);
        adImages[index] = v;
         adTotalTime += Integer.parseInt(adList.get(index).show_time);
        adEndTimes[index] = adTotalTime;
    }

    private boolean openAdTarget(int linkType, String url) {
         // Link types 3, 4 and 5 finish this activity here. Types 1 and 2 return and leave
         // finishing to the caller, and other values open nothing. Returns whether a screen opened.
         if (linkType == 5) {
            // The launch result is not checked, so this branch always reaches finish below.
            ChannelLauncher.launch(this, url, "", 10L, false);
        } else if (linkType == 4) {
            // Link type 4 builds a program intent of kind 4 and also passes the same url as series
            // id. A null intent returns false, which leaves the ads running.
            Intent intent = ProgramLauncher.builder(this, 4, url)
                    .setSeriesId(url).setActionParam(10L).build().getIntent();
            if (intent == null) {
                return false;
            }
            intent.putExtra("home", false);
            startActivity(intent);
        } else if (linkType == 3) {
            // Link type 3 maps to program kind 2, with the url as series id.
            Intent intent = ProgramLauncher.builder(this, 2, url)
                    .setSeriesId(url).setActionParam(10L).build().getIntent();
            if (intent == null) {
                return false;
            }
            intent.putExtra("home", false);
            startActivity(intent);
        } else if (linkType == 2) {
            Intent intent = new Intent(this, ImageScaleActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("home", false);
            startActivity(intent);
            return true;
        } else if (linkType == 1) {
            // An empty url opens nothing, and the ad click is ignored.
            if (TextUtils.isEmpty(url)) {
                return false;
            }
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("ad_url", url);
            intent.putExtra("home", false);
            startActivity(intent);
            return true;
        } else {
            return false;
        }
        // Reached only by link types 5, 4 and 3 after their screen was started.
        finish();
        return true;
    }

    /**
     * Shows a dialog that cannot be dismissed by touch or back. The left button either opens the
     * app settings (openSetting) or asks for storage permission again. The right button finishes
     * the activity.
     */
    private void showPermissionDenied(boolean openSetting) {
        final Dialog d = new Dialog(SplashActivity.this);
        View v = LayoutInflater.from(this).inflate(R.layout.confirm_dialog, null);
        d.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        d.setCanceledOnTouchOutside(false);
        d.setCancelable(false);
        d.show();
        // The content view is set after show(), once the dialog window exists.
        d.getWindow().setContentView(v);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        WindowManager.LayoutParams lp = d.getWindow().getAttributes();
        // The dialog is 80% of the screen width: 1080 pixels wide gives 864.
        lp.width = (int) (dm.widthPixels * 0.8);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        TextView msg = (TextView) v.findViewById(R.id.msg);
        msg.setText(String.format(Locale.getDefault(), "不开启存储权限将会关闭%s，\n确定不开启吗？", getResources().getString(R.string.app_name)));
        TextView ok = (TextView) v.findViewById(R.id.right);
        TextView cancel = (TextView) v.findViewById(R.id.left);
        // openSetting is true when the user chose never to be asked again, so only the settings
        // screen can grant the permission.
        cancel.setText(openSetting ? "去设置" : "取消");
        ok.setText("确定");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
                if (openSetting) {
                    openAppSettings();
                } else {
                    requestStoragePermission();
                }
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Stops the wait and the countdown so a pending message cannot navigate after this
        // activity is gone. Storing jumpAd makes the next start skip ads.
        messageHandler.removeMessages(1);
        messageHandler.removeMessages(2);
        SharedPreferences.Editor editor = jumpAdPrefs.edit();
        editor.putBoolean("jumpAd", true);
        // commit writes synchronously, so the flag is stored before the activity finishes.
        editor.commit();
        finish();
    }

    /**
     * Returns true when it has taken over navigation, either by starting a screen and finishing or
     * by starting an async lookup that navigates later. Returns false when the caller should go on
     * with its normal route.
     */
    private boolean handleShareIntent(Intent shareIntent) {
        if (!Intent.ACTION_VIEW.equals(shareIntent.getAction())) {
            return false;
        }
        // Only a VIEW intent that carries a data Uri is treated as a shared link.
        Uri url = shareIntent.getData();
        if (url == null) {
            return false;
        }

        Logger.debug(new Object[]{"SplashActivity", "url:" + url.toString()});

        // The link gives the content id and a numeric type in its query parameters, e.g.
        // "?id=42&type=8" opens news item 42.
        String id = url.getQueryParameter("id");
        String typeStr = url.getQueryParameter("type");

        Logger.debug(new Object[]{"SplashActivity", "typeStr: " + typeStr + "   id:" + id});

        if (!TextUtils.isEmpty(id)) {
            int type;
            try {
                // A missing type makes parseInt throw, which is caught here, so the link is
                // ignored and false is returned.
                type = Integer.parseInt(typeStr);
            } catch (Exception ex) {
                Logger.error(new Object[]{"SplashActivity", "share type can not parse"});
                return false;
            }
            if (type == 1) {
                // Type 1 launches a channel with action parameter 24; the outcome is not checked
                // before finish below.
                ChannelLauncher.launch(this, id, "", 24L, false);
            } else if (type == 2) {
                // Type 2 builds a program intent; a null intent returns false so the caller falls
                // back to its usual route.
                Intent intent2 = ProgramLauncher.builder(this, type, id)
                        .setActionParam(24L).build().getIntent();
                if (intent2 == null) {
                    return false;
                }
                intent2.putExtra("home", false);
                startActivity(intent2);
            } else if (type == 4) {
                // Type 4 needs the event detail to learn its series id. The method returns true at
                // once and the response decides the screen, so the caller does nothing meanwhile.
                ApiClient.getInstance().getEventDetail(id, new JSONApiHelper.StringResponseListener() {
                    @Override
                    public void onResponse(String result) {
                        // An empty response or a ret other than 0 falls through to
                        // goToMainOrLogin.
                        if (!TextUtils.isEmpty(result)) {
                            Gson gson = new Gson();
                            EventDetail ev = gson.fromJson(result, EventDetail.class);
                            if (ev.ret == 0) {
                                Intent intent = ProgramLauncher.builder(SplashActivity.this, 4, id)
                                        .setSeriesId(ev.getSeries_id())
                                        .setActionParam(24L).build().getIntent();
                                if (intent == null) {
                                    goToMainOrLogin();
                                    return;
                                }
                                // The activity finishes only after the program screen is started,
                                // because this callback runs after handleShareIntent has returned.
                                intent.putExtra("home", false);
                                startActivity(intent);
                                finish();
                                return;
                            }
                        }

                        goToMainOrLogin();
                    }
                });
                return true;
            } else if (type == 8) {
                Intent intent = new Intent(this, ReadNewsActivity.class);
                intent.putExtra("news_id", id);
                intent.putExtra("EXTRA_FROM_HOME", false);
                startActivity(intent);
            } else if (type == 21) {
                Intent intent = new Intent(this, SubjectInfoActivity.class);
                intent.putExtra("id", id);
                intent.putExtra("EXTRA_FROM_HOME", false);
                startActivity(intent);
            } else if (type == 22) {
                // Type 22 hands the type, id and eventid to MainActivity, which starts in a new,
                // cleared task.
                String event = url.getQueryParameter("eventid");
                Logger.debug(new Object[]{"SplashActivity", "eventId:" + event});
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("jumpToPlay", true);
                intent.putExtra("type", typeStr);
                intent.putExtra("videoid", id);
                intent.putExtra("eventid", event);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            } else {
                // Any other type opens nothing and returns false.
                return false;
            }

            // All synchronous branches that started a screen finish here; types 2 and 4 return
            // earlier when their intent is null.
            finish();
            return true;
        }
        Logger.error(new Object[]{"SplashActivity", "share id is empty"});
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the intent is only bringing an existing task to the front, the splash finishes at
        // once instead of running again.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.splashview);
        defaultImage = (ImageView) findViewById(R.id.default_img);
        adFlipper = (ViewFlipper) findViewById(R.id.flipper);
        skipText = (TextView) findViewById(R.id.time);
        // The skip button cancels the wait and the countdown so no pending message can navigate a
        // second time, then prefers a shared link over the normal route.
        skipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (messageHandler != null) {
                    messageHandler.removeMessages(2);
                    messageHandler.removeMessages(1);
                }
                if (handleShareIntent(getIntent())) {
                    return;
                }

                goToMainOrLogin();
            }
        });
        // In debug mode the server addresses come from saved preferences and fall back to the
        // AppConfig values.
        if (CommonUtils.isDebugMode()) {
            AppConfig.init(MobileApplication.instance);
            SharedPreferences sp = getSharedPreferences(AppConfig.prefsName, 0);
            AppConfig.serverSlave = sp.getString("server_slave", AppConfig.serverSlave);
            AppConfig.serverAccess = sp.getString("server_access", AppConfig.serverAccess);
            AppConfig.wsUrl = sp.getString("ws_url", AppConfig.wsUrl);
        }
        jumpAdPrefs = getSharedPreferences("jumpAd", Context.MODE_PRIVATE);
        jumpAdFlag = jumpAdPrefs.getBoolean("jumpAd", false);
        Logger.info("SplashActivity", "-----jumpAD:" + jumpAdFlag);
        // what == 1: splash wait is over; what == 2: one-second ad countdown tick
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // End of the three-second wait. By now loadAds may or may not have filled adList;
                // if it has not, the ads are skipped.
                if (msg.what == 1) {
                    // The flag is cleared here, so a back press skips the ads on the next start
                    // only.
                    if (jumpAdFlag) {
                        adJumped = true;
                        SharedPreferences.Editor editor = jumpAdPrefs.edit();
                        editor.putBoolean("jumpAd", false);
                        editor.commit();

                        Logger.debug(new Object[]{"SplashActivity", "----line 121"});
                        goToMainOrLogin();
                        return;
                    }

                    if (adList == null || adList.size() <= 0) {
                        if (handleShareIntent(getIntent())) {
                            Logger.info("SplashActivity", "----return SplashActivity");
                            return;
                        }
                        Logger.debug(new Object[]{"SplashActivity", "----line 155"});
                        goToMainOrLogin();
                    } else {
                        // Removes any duplicate wait message, fills the flipper, and sends the
                        // first tick right away.
                        removeMessages(1);
                        populateAdFlipper();
                        if (hasAds) skipText.setVisibility(View.VISIBLE);
                        adFlipper.setVisibility(View.VISIBLE);
                        defaultImage.setVisibility(View.GONE);
                        sendEmptyMessage(2);
                    }
                    return;
                }

                // Countdown tick. The text shows the seconds left: a total of 8 with elapsedTime 3
                // shows 5.
                if (!hasAds) skipText.setVisibility(View.GONE);
                skipText.setText((adTotalTime - elapsedTime) + " 跳过广告>>");
                refreshAdViews();

                // Trace with show times 3 and 5, ends {3, 8}: ticks at elapsed 0 to 2 only
                // reschedule. At 3 the flipper moves to ad 1. At 8, ad 1 is the last one, so the
                // screen navigates and no further tick is sent.
                if (elapsedTime == adEndTimes[currentAdIndex]) {
                    if (currentAdIndex >= adList.size() - 1) {
                        // An ad click has already navigated, so this tick does nothing more.
                        if (adJumped) {
                            return;
                        }
                        if (handleShareIntent(getIntent())) {
                            return;
                        }

                        Logger.debug(new Object[]{"SplashActivity", "----line 208"});
                        goToMainOrLogin();
                    } else {
                        currentAdIndex++;
                        adFlipper.showNext();
                        // Each newly shown ad gets its click listener here; populateAdFlipper only
                        // sets the first one.
                        if (adFlipper.getCurrentView().getTag() != null) {
                            adFlipper.getCurrentView().setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    int index = (Integer) v.getTag();
                                    int linkType = adList.get(index).link_type;
                                    if (linkType <= 0) {
                                        return;
                                    }
                                    String url = adList.get(index).url;
                                    // nothing opened (a video needs a login): the ads go on
                                    if (!openAdTarget(linkType, url)) {
                                        return;
                                    }
                                    adJumped = true;
                                    finish();
                                }
                            });
                        }
                        messageHandler.sendEmptyMessageDelayed(2, 1000);
                    }
                } else {
                    messageHandler.sendEmptyMessageDelayed(2, 1000);
                }
                // Increased after the comparison, so the first tick compares against elapsed 0.
                elapsedTime++;
            }
        };

        // Starts the chain storage → phone state → auto-login plus the three-second wait; none of
        // it runs until storage is granted.
        requestStoragePermission();
    }

    /**
     * Request code 100. On grant it moves on to the phone-state request. On denial it shows the
     * dialog, offering settings only when the user chose never to be asked again.
     */
    private void requestStoragePermission() {
        AndPermission.with(SplashActivity.this)
                .requestCode(100)
                .permission(Permission.STORAGE)
                .callback(new PermissionListener() {
                    @Override
                    public void onSucceed(int requestCode, List<String> grantPermissions) {
                        Logger.debug("applyStoragePermission onSucceed");
                        if (requestCode == 100) {
                            requestPhoneStatePermission();
                        }
                    }

                    @Override
                    public void onFailed(int requestCode, List<String> deniedPermissions) {
                        Logger.debug("applyStoragePermission onFailed");
                        if (requestCode == 100) {
                            if (AndPermission.hasAlwaysDeniedPermission(SplashActivity.this, deniedPermissions)) {
                                Logger.error("用户勾选了不再询问了");
                                showPermissionDenied(true);
                            } else {
                                showPermissionDenied(false);
                            }
                        }
                    }
                })
                .start();
    }

    /**
     * Request code 200. Grant and denial both start auto-login and the three-second wait, so this
     * permission is not required to continue.
     */
    private void requestPhoneStatePermission() {
        AndPermission.with(SplashActivity.this)
                .requestCode(200)
                .permission("android.permission.READ_PHONE_STATE")
                .callback(new PermissionListener() {
                    @Override
                    public void onSucceed(int requestCode, List<String> grantPermissions) {
                        Logger.debug("applyPhoneStatePermission onSucceed");
                        if (requestCode == 200) {
                            performAutoLogin();
                            messageHandler.sendEmptyMessageDelayed(1, 3000);
                        }
                    }

                    @Override
                    public void onFailed(int requestCode, List<String> deniedPermissions) {
                        Logger.debug("applyPhoneStatePermission onFailed");
                        if (requestCode == 200) {
                            performAutoLogin();
                            messageHandler.sendEmptyMessageDelayed(1, 3000);
                        }
                    }
                })
                .start();
    }

    /**
     * Opens this app's details page in system settings, and marks the return so onResume can ask
     * again.
     */
    private void openAppSettings() {
        Intent intent = new Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
        returnedFromSettings = true;
    }

    /**
     * Async ad request. A null or empty list leaves adList null, so message 1 skips the ads.
     * Otherwise it sizes both arrays to the list and builds every view in order. Ads only show if
     * this finishes before the three-second wait ends.
     */
    private void loadAds() {
        ApiClient.getInstance().getAdList("6011", null, AdListResp.class, new ServiceHelper.ResultCallback<AdListResp>() {
            @Override
            public void onResult(boolean success, AdListResp resp) {
                if (resp == null || resp.list == null || resp.list.size() <= 0) {
                    hasAds = false;
                } else {
                    hasAds = true;
                    adList = resp.list;
                    adImages = new ImageView[adList.size()];
                    adEndTimes = new int[adList.size()];
                    for (int i = 0; i < adList.size(); i++) {
                        addAdView(i);
                    }
                }
            }
        });
    }

    /**
     * A loginState of 0 or more goes to the main screen in a new, cleared task. Otherwise it opens
     * login, unless auto-login has already done so (needLogin). It always finishes the splash.
     */
    public void goToMainOrLogin() {
        if (AppConfig.loginState >= 0) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } else if (!needLogin) {
            Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
            intent.putExtra("autoLoginFailed", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
        finish();
    }

    public void performAutoLogin() {
        Logger.info("SplashActivity", "new version SplashActivity 2017.03.28");
        // Outcomes by status: 3 loads ads. 4 waits for settings to load and then loads ads, with
        // no ads on failure. 2 and 1 cancel the wait and open login themselves. Any other status
        // leaves the wait to decide.
        new AutoLogin(new AutoLogin.LoginCallback() {

            @Override
            public void onLoginFinished(int status, String username,
                                        String pwd) {
                Logger.debug(new Object[]{"SplashActivity", "---code  username:" + status + "  " + username});

                // Pending user actions are posted for every status, and again after the status 4
                // settings callback.
                UserActionPoster.getInstance(SplashActivity.this).postActions();

                if (status == 3) {
                    loadAds();
                } else if (status == 4) {
                    SettingsManager.getInstance(SplashActivity.this)
                            .setOnSettingsLoadCompleteListener(new AppSettings.OnLoadListener() {
                                @Override
                                public void onComplete() {
                                    Logger.debug(new Object[]{"SplashActivity", "Tourist_V2 complete"});
                                    loadAds();
                                    UserActionPoster.getInstance(SplashActivity.this).postActions();
                                }

                                @Override
                                public void onFailure() {
                                    Logger.debug(new Object[]{"SplashActivity", "Tourist_V2 onFailure"});
                                    UserActionPoster.getInstance(SplashActivity.this).postActions();
                                }
                            });

                } else if (status == 2) {
                    Logger.debug(new Object[]{"SplashActivity", "need validate"});
                    // Removing message 1 keeps the wait from navigating after login has been
                    // opened; needLogin also stops goToMainOrLogin from opening login again.
                    messageHandler.removeMessages(1);
                    needLogin = true;
                    Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                    // Status 2 passes the stored credentials so the login screen can validate them
                    // itself.
                    intent.putExtra("auto_validate", true);
                    intent.putExtra("username", username);
                    intent.putExtra("pwd", pwd);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    overridePendingTransition(android.R.anim.fade_in,
                            android.R.anim.fade_out);
                    finish();
                } else if (status == 1) { // need jump
                    Logger.debug(new Object[]{"SplashActivity", "need jump"});
                    messageHandler.removeMessages(1);
                    needLogin = true;
                    Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                    intent.putExtra("autoLoginFailed", true);
                    startActivity(intent);
                    overridePendingTransition(android.R.anim.fade_in,
                            android.R.anim.fade_out);
                    finish();
                }
            }
        }).autoLogin();
    }

    /**
     * Adds every prepared ad view to the flipper in index order and starts a new image load for
     * any view whose image has not arrived yet.
     */
    protected void populateAdFlipper() {
        for (int i = 0; i < adImages.length; i++) {
            if (adImages[i].getDrawable() == null) {
                ImageLoader.load(this, adList.get(i).ad_url, R.drawable.app_start, R.drawable.app_start, adImages[i]);
                adFlipper.addView(adImages[i]);
            } else {
                adFlipper.addView(adImages[i]);
            }
        }
        // Only the first visible ad gets its listener here; the tick handler sets one on each
        // later ad when it becomes current.
        adFlipper.getCurrentView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tag set in addAdView maps the view back to its ad; a link type of 0 or below
                // makes the ad ignore clicks.
                int index = (Integer) v.getTag();
                int linkType = adList.get(index).link_type;
                if (linkType <= 0) {
                    return;
                }
                String url = adList.get(index).url;
                // When nothing opened, the ads keep playing; otherwise the splash finishes and
                // adJumped stops the last tick from navigating.
                if (!openAdTarget(linkType, url)) {
                    return;
                }

                adJumped = true;
                finish();
            }
        });
    }

    /**
     * Runs on every tick. For each flipper child that still has no image, it starts another load
     * and re-adds the view at the same position.
     */
    protected void refreshAdViews() {
        for (int i = 0; i < adFlipper.getChildCount(); i++) {
            ImageView v = (ImageView) adFlipper.getChildAt(i);
            if (v.getDrawable() == null) {
                ImageLoader.load(this, adList.get(i).ad_url, R.drawable.app_start, R.drawable.app_start, adImages[i]);
                adFlipper.removeViewAt(i);
                adFlipper.addView(v, i);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.debug("openSetting:" + returnedFromSettings);
        // Returning from the settings screen asks for storage again, and the flag is reset so
        // later resumes do not repeat the request.
        if (returnedFromSettings) {
            requestStoragePermission();
            returnedFromSettings = false;
        }
    }
}
