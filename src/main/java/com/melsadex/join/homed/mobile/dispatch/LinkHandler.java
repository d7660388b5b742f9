package com.melsadex.join.homed.mobile.dispatch;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.melsadex.join.homed.mobile.ImageScaleActivity;
import com.melsadex.join.homed.js.WebViewActivity;

/**
 * Opens the target of an ad or promotion link by its link type: 1 a web page, 2 a picture,
 * 3 a video (the url is its id), 4 an event (lookback), 5 a live channel. Other types open nothing.
 */
public class LinkHandler {

    public static void open(Context context, int linkType, String url) {
        if (TextUtils.isEmpty(url)) return;
        Intent intent = null;
        if (linkType == 1) {
            intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("ad_url", url);
        } else if (linkType == 2) {
            intent = new Intent(context, ImageScaleActivity.class);
            intent.putExtra("url", url);
        } else if (linkType == 3 || linkType == 4) {
            intent = ProgramLauncher.builder(context, linkType == 3 ? 2 : 4, url)
                    .setSeriesId(linkType == 3 ? null : url).setActionParam(10L).build().getIntent();
        } else if (linkType == 5) {
            ChannelLauncher.launch(context, url, "", 10L);
        }
        if (intent != null) context.startActivity(intent);
    }

    /** An ad with several links opens the first one that has a url. */
    public static void open(Context context, int[] linkTypes, String[] urls) {
        if (linkTypes == null || urls == null) return;
        for (int i = 0; i < urls.length && i < linkTypes.length; i++) {
            if (!TextUtils.isEmpty(urls[i])) {
                open(context, linkTypes[i], urls[i]);
                return;
            }
        }
    }
}
