package com.melsadex.join.homed;

/**
 * The guest login's answer: see TouristLoginManager.
 */
public class TouristLogin {

    /** Told once the guest login has ended, on the main thread. */
    public interface TouristLoginCallback {
        void onComplete();

        void onFailure();
    }
}
