package com.melsadex.join.homed;

/**
 * The listener types of the guest login's entry points (SettingsManager, TouristLoginHelper,
 * SessionManager): all are told when TouristLoginManager's one guest login has ended.
 */
public class AppSettings {

    /** Told when the settings that come with the guest session are loaded. */
    public interface OnLoadListener extends TouristLogin.TouristLoginCallback {
    }

    public interface LoginCallback extends TouristLogin.TouristLoginCallback {
    }

    public interface SessionListener {
        void onSuccess();

        void onFailure();
    }
}
