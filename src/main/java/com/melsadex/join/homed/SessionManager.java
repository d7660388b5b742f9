/*
 * Starts TouristLoginManager's guest login for a caller listening with an
 * AppSettings.SessionListener, turning onComplete into onSuccess and passing onFailure on.
 */
package com.melsadex.join.homed;

import android.content.Context;

/**
 * An entry point of the one guest login (TouristLoginManager).
 */
public class SessionManager {
    private final Context context;

    private SessionManager(Context context) {
        this.context = context;
    }

    public static SessionManager getInstance(Context context) {
        return new SessionManager(context);
    }

    public void loginAsGuest(final AppSettings.SessionListener listener) {
        // When a guest session is already in place, the listener hears onSuccess at once, before
        // loginAsGuest returns.
        TouristLoginManager.getInstance(context).login(new TouristLogin.TouristLoginCallback() {
            @Override
            public void onComplete() {
                listener.onSuccess();
            }

            @Override
            public void onFailure() {
                listener.onFailure();
            }
        });
    }
}
