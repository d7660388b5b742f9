/*
 * Hands a login callback straight to TouristLoginManager's guest login, so callers through this
 * class share its waiting requests and any session already in place.
 */
package com.melsadex.join.homed;

import android.content.Context;

/**
 * An entry point of the one guest login (TouristLoginManager).
 */
public class TouristLoginHelper {
    private final Context context;

    private TouristLoginHelper(Context context) {
        this.context = context;
    }

    public static TouristLoginHelper getInstance(Context context) {
        return new TouristLoginHelper(context);
    }

    public void login(AppSettings.LoginCallback callback) {
        TouristLoginManager.getInstance(context).login(callback);
    }
}
