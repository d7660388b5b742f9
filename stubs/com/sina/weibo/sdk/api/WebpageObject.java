// Stand-in for the Weibo SDK's web-page part of a share message
// (com.sina.weibo.sdk.api.WebpageObject), which no registry serves. As in the SDK, the thumbnail
// is kept as JPEG bytes at once, so the caller may recycle the bitmap afterwards.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class WebpageObject {
    public String identify;
    public String title;
    public String description;
    public String actionUrl;
    public byte[] thumbData;

    public void setThumbImage(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        thumbData = out.toByteArray();
    }
}
