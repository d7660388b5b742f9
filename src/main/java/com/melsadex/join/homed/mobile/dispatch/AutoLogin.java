package com.melsadex.join.homed.mobile.dispatch;

import android.content.Context;
import android.text.TextUtils;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.http.RequestParams;

import com.google.gson.Gson;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.data.DeviceHelper;
import com.melsadex.join.homed.data.PrefsManager;
import com.melsadex.join.homed.database.AccountRecord;
import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.entity.Logininfo;
import com.melsadex.join.homed.util.CryptoUtils;
import com.melsadex.join.mobile.application.MobileApplication;

/**
 * The login at start-up. Without an account session (none, or a guest) it reports status 4 and
 * the caller runs the guest login. An account session whose account was saved with its password
 * (login screen, "remember password") logs in again with it: status 3 when that works, 2 when the
 * server asks to validate this phone first (ret 9220), 1 (go to the login screen, the session is
 * dropped) when it fails. An account session without a saved password is kept as it is: status 3.
 */
public class AutoLogin {
    public static final int STATUS_NEED_LOGIN = 1;
    public static final int STATUS_NEED_VALIDATE = 2;
    public static final int STATUS_LOGGED_IN = 3;
    public static final int STATUS_GUEST = 4;

    public interface LoginCallback {
        void onLoginFinished(int status, String username, String pwd);
    }

    private final LoginCallback callback;
    private final Context context;

    public AutoLogin(LoginCallback callback) {
        this.callback = callback;
        this.context = MobileApplication.instance;
    }

    public void autoLogin() {
        final PrefsManager prefs = PrefsManager.getInstance(context);
        if (prefs.getInt("login") != 1 || AppConfig.userId <= 0) {
            callback.onLoginFinished(STATUS_GUEST, null, null);
            return;
        }
        AccountRecord record = dbHelper.getInstance(context).findAccount(AppConfig.userId);
        boolean remembered = context.getSharedPreferences("APP_LOGIN", Context.MODE_PRIVATE).getBoolean("autologin", false);
        if (record == null || !remembered || TextUtils.isEmpty(record.getPassword())) {
            callback.onLoginFinished(STATUS_LOGGED_IN, record == null ? null : record.getAccount(), null);
            return;
        }
        final String user = record.getAccount();
        final String pwd = record.getPassword();
        RequestParams params = new RequestParams();
        params.put("deviceno", DeviceHelper.getDeviceNo(context));
        params.put("devicetype", "3");
        params.put("accounttype", "2");
        params.put("account", user);
        params.put("accesstoken", "null");
        params.put("isforce", "1");
        params.put("pwd", CryptoUtils.encryptPassword(pwd));
        JSONApiHelper.callJSONAPI(context, JSONApiHelper.CallbackType.NoCache, AppConfig.accountApiUrl + "account/login", params,
                new JSONApiHelper.StringResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        Logininfo info = null;
                        try {
                            info = response == null ? null : new Gson().fromJson(response, Logininfo.class);
                        } catch (RuntimeException e) {
                            Logger.error("AutoLogin", "bad login answer: " + response);
                        }
                        if (info != null && info.getRet() == 0) {
                            prefs.putInt("login", 1);
                            prefs.putInt("identity", 1);
                            prefs.saveLoginInfo(info);
                            callback.onLoginFinished(STATUS_LOGGED_IN, user, pwd);
                        } else if (info != null && info.getRet() == 9220) {
                            callback.onLoginFinished(STATUS_NEED_VALIDATE, user, pwd);
                        } else {
                            prefs.clearLogin();
                            AppConfig.setLoggedIn(context, false);
                            callback.onLoginFinished(STATUS_NEED_LOGIN, user, pwd);
                        }
                    }
                });
    }
}
