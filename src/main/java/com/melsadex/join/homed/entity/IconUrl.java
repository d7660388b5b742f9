/*
 * Holds one icon path that Gson reads under either the icon_140 or the 140x140 key, and hands it
 * out as a full URL. The getter first rebases the path onto a configured host, picked by a
 * substring found in the path. It then passes the result through fitUpdateTime, which adds the
 * current time to the URL.
 */
package com.melsadex.join.homed.entity;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.melsadex.join.homed.util.DateFormatter;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.data.UrlUtil;

import java.io.Serializable;

public class IconUrl implements Serializable {

    @Expose
    @SerializedName(value = "icon_140", alternate = {"140x140"})
    private String icon_140;

    /**
     * Null or empty input gives an empty string. Otherwise a currentTime parameter is added,
     * joined with & when the URL already has a query string and with ? when it has none.
     */
    private String fitUpdateTime(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String currentTime = DateFormatter.formatTimestamp(System.currentTimeMillis() / 1000);
        if (url.contains("?")) {
            url += "&currentTime=" + currentTime;
        } else {
            url += "?currentTime=" + currentTime;
        }
        return url;
    }

    public String getIcon_140() {
        String url = icon_140;

        // Paths containing apps are checked first, so a path containing both apps and slave is
        // rebased onto appsAddress. When no setting matches, the raw value is kept.
        if ((!TextUtils.isEmpty(AppConfig.appsOverride) || !TextUtils.isEmpty(AppConfig.appsAddress)) && !TextUtils.isEmpty(icon_140) && icon_140.contains("apps")) {
            url = UrlUtil.resolveUrl(AppConfig.appsAddress, icon_140);
        } else if (!TextUtils.isEmpty(AppConfig.slaveAddress) && !TextUtils.isEmpty(icon_140) && icon_140.contains("slave")) {
            url = UrlUtil.resolveUrl(AppConfig.slaveAddress, icon_140);
        }

        return fitUpdateTime(url);
    }
}
