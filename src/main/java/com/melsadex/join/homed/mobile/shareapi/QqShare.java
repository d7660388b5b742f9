/*
 * Turns a ShareContent into a QQ or Qzone share request and hands it to the inherited tencent
 * client. shareToQq and shareToQzone choose the target URL the same way from content.type, fill a
 * Bundle, and pass the single uiListener field, which reports the outcome as a toast through the
 * inherited context. The two methods differ in two ways. QQ gets a trimmed summary and a single
 * image URL string, while Qzone gets the whole description and a one-item list of image URLs.
 * checkQqLogin reports whether the tencent session holds a usable login.
 */
package com.melsadex.join.homed.mobile.shareapi;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.dispatch.Logger;
import com.melsadex.join.homed.share.ShareBase;
import com.melsadex.join.homed.share.ShareContent;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class QqShare extends ShareBase {

    private static final String logTag = "a";

    @Override
    public void shareToQq(Activity activity, ShareContent content) {
        Logger.log(logTag, "shareToQzone");
        String qzoneActionUrl;

        // Type 0 shares the fixed default URL, type 22 builds a room link, and every other type
        // builds a video link from contentId.
        if (content.type == 0) {
            qzoneActionUrl = AppConfig.defaultShareUrl;
        } else if (content.type == 22) {
            // The room link stamps sharetime in whole seconds (milliseconds divided by 1000),
            // while the video link in the else branch uses raw milliseconds.
            qzoneActionUrl = AppConfig.shareBaseUrl + "?roomid=" + content.roomId + "&type=" + content.type + "&userid=" + AppConfig
                    .userId + "&sharetime=" + System.currentTimeMillis() / 1000L;
            // eventid is appended only when contentId is non-empty, so a room with no event gives
            // a link without that parameter.
            if (!TextUtils.isEmpty(content.contentId)) {
                qzoneActionUrl += "&eventid=" + content.contentId;
            }
        } else {
            qzoneActionUrl = AppConfig.shareBaseUrl + "?videoid=" + content.contentId + "&userid=" + AppConfig.userId + "&type=" + content.type + "&sharetime=" + System.currentTimeMillis();
        }
        Logger.logValues(new Object[]{logTag, "actionUrl = " + qzoneActionUrl});
        Bundle bundle = new Bundle();
        bundle.putInt("req_type", 1);
        bundle.putString("title", content.title);
        // Descriptions shorter than 19 characters pass through unchanged. Longer ones keep their
        // first 19 characters plus an ellipsis, so a 25-character description becomes 20
        // characters.
        bundle.putString("summary", content.description.length() <
                19 ? content.description : content.description.substring(0, 19) + "\u2026");
        bundle.putString("targetUrl", qzoneActionUrl);
        // When imageUrl is empty it is left out of the bundle rather than sent as a blank string.
        if (!TextUtils.isEmpty(content.imageUrl)) {
            bundle.putString("imageUrl", content.imageUrl);
        }
        bundle.putString("appName", context.getString(R.string
                .app_name));
        tencent.shareToQQ(activity, bundle, uiListener);
    }

    /**
     * Both share methods use this listener, and every callback ends in a toast. Only a JSON
     * response whose ret is 0 counts as success.
     */
    IUiListener uiListener= new IUiListener() {
        @Override
        public void onCancel() {
            Logger.log(logTag, "onCancel");
            Toast.makeText(context, "分享取消", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onComplete(Object response) {
            Logger.log(logTag, "BaseUiListener:" + response);
            try {
                // A response without a ret key throws JSONException and falls through to the
                // failure toast in the catch block.
                int retCode = ((JSONObject) response).getInt("ret");
                Toast.makeText(context, retCode == 0 ? "分享成功" : "分享失败", Toast
                        .LENGTH_SHORT).show();
            } catch (JSONException ex) {
                ex.printStackTrace();
                Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(UiError error) {
            Logger.log(logTag, "onError:" + error.a);
            Logger.log(logTag, "onError:" + error.c);
            Logger.log(logTag, "onError:" + error.b);
            Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Returns false with no toast when no tencent client exists. Otherwise the session must be
     * valid and carry an open id, and a failed check shows a toast asking the user to log in with
     * QQ.
     */
    public boolean checkQqLogin() {
        if (tencent == null) {
            return false;
        }
        boolean ready = tencent.isSessionValid() && tencent.getQQToken().getOpenId() != null;

        if (!ready) {
            Toast.makeText(context, "请使用\tQQ帐号登录" + context.getString(R.string
                            .app_name),
                    Toast.LENGTH_SHORT).show();
        }
        return ready;
    }

    @Override
    public void shareToQzone(Activity activity, ShareContent content) {
        Logger.log(logTag, "shareToQzone");
                String qzoneActionUrl;

                if (content.type == 0) {
                    qzoneActionUrl = AppConfig.defaultShareUrl;
                } else if (content.type == 22) {
                    qzoneActionUrl = AppConfig.shareBaseUrl + "?roomid=" + content.roomId + "&type=" + content.type + "&userid=" + AppConfig.userId + "&sharetime=" + System.currentTimeMillis() / 1000L;
                    if (!TextUtils.isEmpty(content.contentId)) {
                        qzoneActionUrl += "&eventid=" + content.contentId;
                    }
                } else {
                    qzoneActionUrl = AppConfig.shareBaseUrl + "?videoid=" + content.contentId + "&userid=" + AppConfig.userId + "&type=" + content.type + "&sharetime=" + System.currentTimeMillis();
                }
                Bundle bundle = new Bundle();
                bundle.putInt("req_type", 1);
                bundle.putString("title", content.title);
                // Unlike shareToQq, the description goes to Qzone untrimmed.
                bundle.putString("summary", content.description);
                bundle.putString("targetUrl", qzoneActionUrl);
                // QZone分享的图片以URL列表传入
                if (!TextUtils.isEmpty(content.imageUrl)) {
                    ArrayList<String> imageUrls = new ArrayList<>();
                    imageUrls.add(content.imageUrl);
                    bundle.putStringArrayList("imageUrl", imageUrls);
                }
                tencent.shareToQzone(activity, bundle, uiListener);
    }

    @Override
    public void shareToWeibo(Activity activity, ShareContent content) {
        Logger.log(logTag, "sharedToWeibo");
        if (checkQqLogin()) {
        }
    }
}
