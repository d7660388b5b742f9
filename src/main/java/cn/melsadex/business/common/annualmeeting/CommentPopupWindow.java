/*
 * A popup for typing a comment on an article and posting it, sent as a reply when a comment id is
 * given. The constructor inflates the layout. It routes both the send button and the Enter key
 * through the same login check into sendComment, and toggles the soft keyboard 200 ms later.
 * sendComment rejects blank text, builds a JSON body and posts it. A response with a readable
 * "ret" fires the ResultCallback with ret == 0 and dismisses the popup. A null or unparsable
 * response only shows a failure toast.
 */
package cn.melsadex.business.common.annualmeeting;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.melsadex.android.net.http.HttpPoster;
import cn.melsadex.android.net.http.ResponseCallback;
import cn.melsadex.business.common.R;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.data.ToastUtil;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentPopupWindow extends PopupWindow {
    private String articleId;
    private String commentId;
    /**
     * The trimmed input text, overwritten on every send attempt before sendComment reads it.
     */
    private String comment;
    private EditText inputView;
    private FragmentActivity activity;
    private ResultCallback callback;
    private Handler handler;

    /**
     * Gets true only when the server's ret is 0. It is not called at all when the response is null
     * or cannot be parsed.
     */
    public interface ResultCallback {
        void onResult(Boolean success);
    }

    /**
     * _commentId may be null or empty, in which case the request carries no "commentid" field.
     */
    public CommentPopupWindow(final FragmentActivity _activity, final String _articleId, String _commentId, ResultCallback _callback) {
        super(_activity);
        activity = _activity;
        articleId =  _articleId;
        commentId =  _commentId;
        callback = _callback;
        // The inner listeners and the delayed task capture this final local. It refers to the same
        // activity as the field.
        final FragmentActivity activity = _activity;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.annual_meeting_popwindowcomment2017, null);
        inputView = (EditText) view.findViewById(R.id.input);
        TextView sendView = (TextView) view.findViewById(R.id.send);
        sendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A userId above zero counts as logged in; otherwise only a toast is shown and
                // nothing is sent.
                if (AppConfig.userId > 0) {
                    comment = inputView.getText().toString().trim();
                    sendComment(_articleId, comment, commentId);
                } else {
                    ToastUtil.show(activity, "登录才能评论，请先登录!");
                }
            }
        });

        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Without focus the popup's EditText would not receive keyboard input or the key events
        // handled below.
        setFocusable(true);
        setAnimationStyle(R.style.AnimBottom);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        // Resizes the popup window so its input stays above the soft keyboard.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);


        inputView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Filtering on ACTION_DOWN means one Enter press sends once, not again on its
                // ACTION_UP.
                if (event.getAction() == KeyEvent.ACTION_DOWN){
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            if (AppConfig.userId > 0) {
                                comment = inputView.getText().toString().trim();
                                sendComment(_articleId, comment, commentId);
                            } else {
                                ToastUtil.show(activity, "登录才能评论，请先登录!");
                            }
                            break;
                        default:
                            break;
                    }
                }
                // Returning false even for Enter lets the EditText still run its default key
                // handling.
                return false;
            }

        });

        // Runs once on the constructing thread's looper, 200 ms after construction. The call
        // toggles rather than forces the keyboard, so the result depends on whether it was already
        // open.
        handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.toggleSoftInput(0, 2);
            }
        }, 200 );

    }

    /**
     * Callers pass already-trimmed text, so whitespace-only input is reported as empty here.
     */
    void sendComment(final String id, String content, final String commentId) {
        if (TextUtils.isEmpty(content)) {
            ToastUtil.show(activity, "评论内容不能为空!");
        } else {
            String url= AppConfig.baseUrl+"score/comment";
            JSONObject param=new JSONObject();
            HttpPoster poster=new HttpPoster();

            StringEntity payload=null;
            try {
                param.put("accesstoken", AppConfig.accessToken);
                param.put("id", id);
                param.put("comment", content);
                // "commentsource" is always sent as the fixed string "3".
                param.put("commentsource", "3");
                if (!TextUtils.isEmpty(commentId)) {
                    param.put("commentid", commentId);
                }
                // The request body carries the access token, so only the non-secret fields are logged
                Log.d("CommentPopupWindow", "id=" + id + ", commentid=" + commentId);
                // Encoding as UTF-8 keeps non-ASCII comment text intact. If either catch below
                // runs, payload stays null and the post is still made.
                payload=new StringEntity(param.toString(), "UTF-8");
            } catch (JSONException e) {
                e.printStackTrace();
                payload=null;
            }
            catch(java.nio.charset.UnsupportedCharsetException e1){
                e1.printStackTrace();
                payload=null;
            }

            poster.post(activity, url, payload,"text/html", new ResponseCallback() {

                @Override
                public void onResponse(String c) {
                    if(c != null){
                        try {
                            Log.d("CommentPopupWindow", c);
                            JSONObject json = new JSONObject(c);
                            // getInt throws JSONException when "ret" is missing or not numeric,
                            // which lands in the empty catch and the generic failure path.
                            int ret = json.getInt("ret");
                            if (ret != 0) {
                                // For example, ret 61006 shows the special-character message, then
                                // callback(false) runs and the popup is dismissed like any other
                                // parsed result.
                                if (ret == 61006) {
                                    ToastUtil.show(activity, "评论失败,评论内容暂不支持特殊字符、表情!");
                                } else {
                                    ToastUtil.show(activity, "评论失败!");
                                }
                            }

                            if (callback != null) {
                                callback.onResult(ret == 0);
                            }

                            // Any parsed response closes the popup, whether the comment succeeded
                            // or not.
                            dismiss();
                            super.onResponse(c);
                            // Returning here skips the generic failure toast below.
                            return;
                        } catch (JSONException e) {
                        }
                    }
                    // Reached when c is null or parsing failed. The popup stays open for another
                    // try and the callback is not invoked.
                    ToastUtil.show(activity, "评论失败!");

                    super.onResponse(c);
                }
            });
        }
    }
}
