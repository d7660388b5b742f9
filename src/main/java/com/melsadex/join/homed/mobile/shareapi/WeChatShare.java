/*
 * Sends a web-page share to WeChat, either to a chat or to the timeline, through the inherited
 * wxApi. shareToWeChat unpacks ShareContent into shareWebpage. That method picks the link from the
 * type in the same way as the QQ share, attaches a thumbnail shrunk by compressThumbnail when a
 * bitmap is given, and sends the request.
 */
package com.melsadex.join.homed.mobile.shareapi;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.text.TextUtils;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.mobile.dispatch.Logger;
import com.melsadex.join.homed.share.ShareContent;
import com.melsadex.join.homed.share.WeChatShareBase;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.io.ByteArrayOutputStream;

public class WeChatShare extends WeChatShareBase {

    private static final String logTag = "c";

    /**
     * Scales the bitmap until its JPEG encoding at quality 85 fits in 32768 bytes. The first pass
     * scales each side by the square root of target size over current size. For example, a
     * 131072-byte encoding gives sqrt(0.25) = 0.5, halving width and height, while an 8192-byte
     * encoding gives a scale of 2, so a small image is first enlarged. The loop then shrinks
     * further until the encoding is no larger than the limit.
     */
    private Bitmap compressThumbnail(Bitmap bitmap) {

        final int THUMB_SIZE = 32 * 1024;
        // 获取byte数组大小
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, baos);
        int fileSize = baos.toByteArray().length;
        float scale = (float) Math.sqrt((double) THUMB_SIZE / fileSize);

        Matrix matrix = new Matrix();
        matrix.setScale(scale,scale);

        Bitmap newbitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
        baos.reset();
        newbitmap.compress(Bitmap.CompressFormat.JPEG, 85, baos);
        while (baos.toByteArray().length > THUMB_SIZE) {
            System.out.println(baos.toByteArray().length);
            // Each pass applies 0.9 to the latest bitmap, so the shrink compounds: two passes
            // leave 81% of each side.
            matrix.setScale(0.9f, 0.9f);
            newbitmap = Bitmap.createBitmap(newbitmap, 0, 0, newbitmap.getWidth(),
                    newbitmap.getHeight(), matrix, true);
            baos.reset();
            newbitmap.compress(Bitmap.CompressFormat.JPEG, 85, baos);
        }
        return newbitmap;
    }

    private void shareWebpage(String description, boolean toTimeline, Bitmap image, String videoId, String title,String extra, int type, String roomId) {
        WXWebpageObject webpage = new WXWebpageObject();
        WXMediaMessage msg = new WXMediaMessage();
        msg.title = title;
        msg.description = description;
        if(type==0){
            // For type 0 the description replaces the title, and the default share URL is used.
            msg.title = description;
            webpage.webpageUrl = AppConfig.defaultShareUrl;
            if (image != null) {
                msg.setThumbImage(compressThumbnail(image));
            }
        }else if(type==22){
            if (image != null) {
                msg.setThumbImage(compressThumbnail(image));
            }
            webpage.webpageUrl = AppConfig.shareBaseUrl + "?roomid=" + roomId + "&type=" + type + "&userid=" + AppConfig.userId + "&sharetime=" + System.currentTimeMillis() / 1000L;
            // For type 22 the videoId argument, filled from contentId, is appended as eventid only
            // when it is non-empty.
            if (!TextUtils.isEmpty(videoId)) {
                webpage.webpageUrl += "&eventid=" + videoId;
            }
        } else {
            if (image != null) {
                msg.setThumbImage(compressThumbnail(image));
            }
            webpage.webpageUrl = AppConfig.shareBaseUrl + "?videoid=" + videoId + "&userid=" + AppConfig.userId + "&type=" + type + "&sharetime=" + System.currentTimeMillis();
        }

        msg.mediaObject = webpage;
        Logger.logValues(new Object[]{logTag, "webpage.webpageUrl:" + webpage.webpageUrl});
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("homed");
        req.message = msg;
        // A true toTimeline picks the timeline scene, and false sends to a single chat session.
        req.scene = toTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        boolean isSuccess = wxApi.sendReq(req);
        Logger.log(logTag, "wechat share success:" + isSuccess);
    }



    @Override
    public void shareToWeChat(boolean changeTo, ShareContent content) {
        Logger.log(logTag, "sharedToWX");
        this.shareWebpage(content.description, changeTo, content.bitmap, content.contentId, content.title, content.extra, content.type, content.roomId);
    }

}
