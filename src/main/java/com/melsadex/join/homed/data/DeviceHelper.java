/*
 * Returns a random 32-character hex id, made on the first call and stored in a private preferences
 * file so later calls return the same one.
 */
package com.melsadex.join.homed.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The number by which the account service knows this phone: made once and kept.
 */
public class DeviceHelper {
    private static final String PREFS = "device";
    private static final String KEY_DEVICE_NO = "device_no";

    /**
     * Synchronized so that two first calls can't each store a different id.
     */
    public static synchronized String getDeviceNo(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String deviceNo = sp.getString(KEY_DEVICE_NO, null);
        if (deviceNo == null) {
            deviceNo = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(KEY_DEVICE_NO, deviceNo).commit();
        }
        return deviceNo;
    }
}
