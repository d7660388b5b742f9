package com.melsadex.join.homed.share;

import android.graphics.Bitmap;

/**
 * What one share sends: the type picks the link form (0 the default share page, 22 a live room,
 * any other a video keyed by contentId), the texts and the picture as a URL (QQ) or a bitmap
 * (WeChat, Weibo).
 */
public class ShareContent {
    public int type;
    public String roomId;
    public String contentId;
    public String title;
    public String description;
    public String imageUrl;
    public Bitmap bitmap;
    public String extra;
}
