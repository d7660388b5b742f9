// Stand-in for com.vector.update_app.custom.d, the app-update check under its shrunk names. It
// asks the server for its newest app version (GET <AppConfig.serverUrl>app/version, answered as
// {"version_code":2,"version_name":"1.1.0","description":"...","url":"...","force":false}) and calls
// back only when that version code is above the installed app's.
package com.vector.update_app.custom;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.melsadex.join.homed.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

import cn.melsadex.android.net.cache.JSONApiHelper;

public class d {

    /** Colour of the library's own update dialog. */
    private static int themeColor;

    public static void a(int color) {
        themeColor = color;
    }

    /**
     * showDialog asks for the library's own dialog; the app passes false and shows a dot instead,
     * so this stand-in has no dialog.
     */
    public static void a(final Activity activity, boolean showDialog, final c callback) {
        final int installed = installedVersionCode(activity);
        JSONApiHelper.callJSONAPI(activity, JSONApiHelper.CallbackType.ForceUpdate, AppConfig.serverUrl + "app/version", null,
                new JSONApiHelper.StringResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        if (response == null) {
                            return;
                        }
                        try {
                            JSONObject version = new JSONObject(response);
                            if (version.optInt("version_code") <= installed) {
                                return;
                            }
                            if (version.optString("url").isEmpty()) {
                                callback.a();
                            } else {
                                callback.a(version.optString("version_name"), version.optString("description"),
                                        version.optBoolean("force"));
                            }
                        } catch (JSONException e) {
                            // Not a version answer: no update is known.
                        }
                    }
                });
    }

    static int installedVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
