package com.melsadex.join.homed;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melsadex.join.homed.data.DeviceHelper;
import com.melsadex.join.homed.data.PrefsManager;
import com.melsadex.join.mobile.application.MobileApplication;

import java.util.ArrayList;
import java.util.List;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.http.RequestParams;

/**
 * The one guest login. It asks the server for a guest account for this phone
 * (AppConfig.accountServerUrl + "account/guest_login", deviceno and devicetype=3); an answer with
 * ret 0 is stored as the session (PrefsManager.saveLoginInfo, login 0, identity 10) and makes
 * AppConfig.loginState 0. Callers that ask while a request runs wait for it; when a guest session
 * is already in place they are told at once.
 */
public class TouristLoginManager {
    public static final int IDENTITY_GUEST = 10;
    private static TouristLoginManager instance;

    private final Context context;
    private final List<TouristLogin.TouristLoginCallback> waiting = new ArrayList<>();

    private TouristLoginManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized TouristLoginManager getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) instance = new TouristLoginManager(context);
        return instance;
    }

    /** Call on the main thread. */
    public void login(TouristLogin.TouristLoginCallback callback) {
        if (AppConfig.loginState == 0 && AppConfig.userId > 0) {
            callback.onComplete();
            return;
        }
        waiting.add(callback);
        if (waiting.size() > 1) return;
        RequestParams params = new RequestParams();
        params.put("deviceno", DeviceHelper.getDeviceNo(context));
        params.put("devicetype", "3");
        MobileApplication.instance.loginTask = this;
        JSONApiHelper.callJSONAPI(context, JSONApiHelper.CallbackType.NoCache,
                AppConfig.accountServerUrl + "account/guest_login", params, new JSONApiHelper.StringResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        finish(store(response));
                    }
                });
    }

    private boolean store(String response) {
        if (response == null) return false;
        try {
            JsonObject json = new JsonParser().parse(response).getAsJsonObject();
            if (json.get("ret").getAsInt() != 0) return false;
            PrefsManager prefs = PrefsManager.getInstance(context);
            prefs.putInt("login", 0);
            prefs.putInt("identity", IDENTITY_GUEST);
            prefs.saveLoginInfo(json);
            return AppConfig.loginState == 0;
        } catch (RuntimeException e) {
            return false;
        }
    }

    private void finish(boolean success) {
        MobileApplication.instance.loginTask = null;
        List<TouristLogin.TouristLoginCallback> callbacks = new ArrayList<>(waiting);
        waiting.clear();
        for (TouristLogin.TouristLoginCallback callback : callbacks) {
            if (success) callback.onComplete();
            else callback.onFailure();
        }
    }
}
