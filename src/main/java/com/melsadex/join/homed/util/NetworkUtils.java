/*
 * Reads the active connection from ConnectivityManager and maps it to one of five levels.
 * getNetworkState, isNetworkAvailable and isConnected all end in getNetworkType, so any change to
 * its mapping reaches every caller.
 */
package com.melsadex.join.homed.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * The kind of network the device is on: 0 none, 1 2G, 2 3G, 3 4G or other mobile, 4 Wi-Fi or wired.
 */
public class NetworkUtils {
    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_2G = 1;
    public static final int NETWORK_3G = 2;
    public static final int NETWORK_4G = 3;
    public static final int NETWORK_WIFI = 4;

    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and the lack of an active network both end in
        // NETWORK_NONE.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that exists but is not connected also counts as none.
        if (info == null || !info.isConnected()) return NETWORK_NONE;
        // Any non-mobile type takes this branch and is reported as 4, not only Wi-Fi.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) return NETWORK_WIFI;
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NETWORK_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return NETWORK_3G;
            // Subtypes not listed above fall here, so LTE, an unknown subtype and any newer radio
            // all return 3.
            default:
                return NETWORK_4G;
        }
    }

    public static int getNetworkState(Context context) {
        return getNetworkType(context);
    }

    /**
     * True for every level but 0, so even a 2G link counts as available.
     */
    public static boolean isNetworkAvailable(Context context) {
        return getNetworkType(context) != NETWORK_NONE;
    }

    public static boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }
}
