/*
 * Builds one Weibo multi-message holding text, the content bitmap and a web-page card, then sends
 * it through the inherited weiboApi. The card carries the app icon as its thumbnail and a link
 * chosen from content.type, but type 22 returns before any request is sent. The stored access
 * token, or an empty string, goes with the request. The auth listener saves a newly granted valid
 * token through ShareManager.
 */
package com.melsadex.join.homed.mobile.shareapi;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.dispatch.Logger;
import com.melsadex.join.homed.share.ShareContent;
import com.melsadex.join.homed.share.ShareManager;
import com.melsadex.join.homed.share.WeiboShareBase;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;

/**
 * 微博分享。
 */
public class WeiboShare extends WeiboShareBase {
    private static final String logTag = "b";

    @Override
        public void shareToWeibo(Activity activity, ShareContent content) {
            Logger.log(logTag, "sharedToWeiboAllInOne");
            // 1. 初始化微博的分享消息
            WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
            TextObject textObject = new TextObject();
            // With no description the text is just the title inside 《》. Otherwise up to 40
            // description characters follow the title and an ellipsis is always added, so a
            // 50-character description keeps its first 40 characters.
            textObject.text = TextUtils.isEmpty(content.description) ? "《" + content.title +
                    "》" : "《" + content.title + "》" + (content.description.length() >
                    40 ? content.description.substring(0, 40) : content.description) +
                    "…";
            weiboMessage.textObject = textObject;
            // 2. 初始化从第三方到微博的消息请求
            SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
            // The current time in milliseconds serves as the transaction id.
            request.transaction = String.valueOf(System.currentTimeMillis());
            ImageObject imageObject = new ImageObject();
            imageObject.setImageObject(content.bitmap);
            weiboMessage.imageObject = imageObject;
            WebpageObject mediaObject = new WebpageObject();
            // A fresh GUID identifies the web-page object on each call.
            mediaObject.identify = Utility.generateGUID();
            mediaObject.title = "";
            mediaObject.description = "下载" + context.getString(R.string.app_name);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = false;
            // A sample size of 10 makes the decoder return an icon much smaller than the resource,
            // which keeps the thumbnail small.
            opts.inSampleSize = 10;
            Bitmap iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_app, opts);
            mediaObject.setThumbImage(iconBitmap);
            // The icon is recycled right after setThumbImage, so it must not be touched again
            // after this line.
            iconBitmap.recycle();
            if (content.type == 0) {
                mediaObject.actionUrl = AppConfig.defaultShareUrl;
            } else if (content.type == 22) {
                // Type 22 leaves the method here, after the message and icon are built but before
                // anything is sent.
                return;
            } else {
                mediaObject.actionUrl = AppConfig.shareBaseUrl + "?videoid=" + content.contentId + "&userid=" + AppConfig.userId + "&type=" + content.type + "&sharetime=" + System.currentTimeMillis();
            }
            weiboMessage.mediaObject = mediaObject;
            request.multiMessage = weiboMessage;
            // 3. 发送请求消息到微博
            AuthInfo authInfo = new AuthInfo(activity, AppConfig.weiboAppKey, "https://api.weibo.com/oauth2/default.html",
                    "email,direct_messages_read,direct_messages_write,"
                            + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                            + "follow_app_official_microblog," + "invitation_write");
            Oauth2AccessToken accessToken = ShareManager.readAccessToken(activity);
            // A missing token becomes an empty string. The log line shows only *** or nothing, so
            // the token value itself never reaches the log.
            String token = accessToken != null ? accessToken.getToken() : "";
            Logger.log(logTag, "token=" + (TextUtils.isEmpty(token) ? "" : "***") + "end");
            final boolean isSuccess = weiboApi.sendRequest(activity, request, authInfo, token, new WeiboAuthListener() {

                @Override
                public void onComplete(Bundle bundle) {
                    Logger.log(logTag, "onComplete");
                    // 从 Bundle 中解析 Token
                    Oauth2AccessToken mAccessToken = Oauth2AccessToken.parseAccessToken(bundle);
                    // Only a valid parsed token is saved. Otherwise the code returned in the
                    // bundle is logged instead.
                    if (mAccessToken.isSessionValid()) {
                        // 保存 Token
                        ShareManager.writeAccessToken(context, mAccessToken);
                    } else {
                        String code = bundle.getString("code");
                        Logger.logValues(new Object[]{logTag, code});
                    }
                    Toast.makeText(context,
                            "onAuthorizeComplete token = " + mAccessToken.getToken(),
                            Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onCancel() {
                    Logger.log(logTag, "onCancel");
                }

                @Override
                public void onWeiboException(WeiboException e) {
                    Logger.log(logTag, "onWeiboException," + e.toString());
                }
            });
            Logger.logValues(new Object[]{logTag, "sendRequest isSuccess = " + isSuccess});
        }

    }
