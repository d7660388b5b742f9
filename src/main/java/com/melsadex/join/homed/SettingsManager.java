package com.melsadex.join.homed;

import android.content.Context;

/**
 * An entry point of the one guest login (TouristLoginManager): the settings of a guest session are
 * loaded once that login has ended.
 */
public class SettingsManager {
    private final Context context;

    private SettingsManager(Context context) {
        this.context = context;
    }

    public static SettingsManager getInstance(Context context) {
        return new SettingsManager(context);
    }

    public void setOnSettingsLoadCompleteListener(AppSettings.OnLoadListener listener) {
        TouristLoginManager.getInstance(context).login(listener);
    }
}
