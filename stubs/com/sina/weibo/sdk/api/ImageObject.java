// Stand-in for the Weibo SDK's picture part of a share message (com.sina.weibo.sdk.api.ImageObject),
// which no registry serves. As in the SDK, the bitmap is kept as JPEG bytes, so the caller may
// recycle it afterwards; a missing bitmap leaves no picture.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class ImageObject {
    public byte[] imageData;

    public void setImageObject(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        imageData = out.toByteArray();
    }
}
