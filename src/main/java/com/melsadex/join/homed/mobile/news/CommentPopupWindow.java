/*
 * Shows a bottom popup for writing a comment on a target item, optionally as a reply to another
 * comment, and posts it to the score service. The constructor builds the view and wires both the
 * send button and the Enter key to the same login check and then to submitComment. A text watcher
 * recolours the send button, caps the text at 150 characters and keeps a draft. The draft lives in
 * a static field, so an unsent comment is restored by the next popup until a post succeeds. On a
 * successful post the caller's callback fires, the draft is cleared and the popup dismisses
 * itself.
 */
package com.melsadex.join.homed.mobile.news;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.melsadex.android.net.http.HttpPoster;
import cn.melsadex.android.net.http.ResponseCallback;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.util.NetworkUtils;
import com.melsadex.join.homed.data.ActivityRouter;
import com.melsadex.join.homed.data.ToastUtil;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.widget.MessageDialog;

import java.io.UnsupportedEncodingException;
import java.util.regex.Pattern;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentPopupWindow extends PopupWindow {
	private FragmentActivity activity;
	private EditText inputEdit;
	private TextView sendButton;
	private String targetId;
	private String replyTo;
	private CommentCallback callback;
	/**
	 * Shared by every instance, so unsent text survives dismissal and is put back into the next
	 * popup. It is reset to empty only after the server accepts a post.
	 */
	private static String draftText;
	private Handler handler;
	/**
	 * Holds the text captured at the moment of sending; submitComment receives it as an argument
	 * rather than reading this field.
	 */
	private String commentText;

	public interface CommentCallback {
		void onCommentPosted();
	}

	public CommentPopupWindow(final FragmentActivity activity,
			final String targetId, final String replyTo, String replyName,CommentCallback callback) {
		super(activity);
		this.activity = activity;
		this.targetId = targetId;
		this.replyTo = replyTo;
		this.callback = callback;

		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.popwindow_write_comment, null);
		inputEdit = (EditText)v. findViewById(R.id.input);
		// The hint is set only for replies, and replyName is read only in that case. A name
		// starting with guest_ is shown as a visitor label instead of the raw name.
		if(!TextUtils.isEmpty(replyTo))
			inputEdit.setHint("回复 "+(replyName.startsWith("guest_")?"游客":replyName) +"：");
		sendButton = (TextView)v. findViewById(R.id.send);
		// The grey rounded background means there is nothing to send. The draft restore and the
		// text watcher below switch it to the theme colour when there is text.
		GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(10);
        drawable.setColor(activity.getResources().getColor(R.color.app_line_color));
		sendButton.setBackgroundDrawable(drawable);
		sendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// A non-negative loginStatus counts as logged in. Otherwise a message dialog asks
				// the user to log in and nothing is sent.
				if (AppConfig.loginStatus>=0) {
					commentText = inputEdit.getText().toString();

					submitComment(targetId, commentText, replyTo);
				}else {
					MessageDialog dialog=MessageDialog.newInstance(105,"登录才能评论，请先登录!");
					dialog.show(activity.getSupportFragmentManager(), "tipDialog");
				}

			}

		});

		setContentView(v);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setAnimationStyle(R.style.AnimBottom);
		// Colour 0 gives a fully transparent window background, so only the inflated layout is
		// visible.
		ColorDrawable dw = new ColorDrawable(0);
		setBackgroundDrawable(dw);
		// ADJUST_RESIZE lets the popup resize when the soft keyboard opens, so the input stays
		// above it.
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		inputEdit.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				// On key-down, Enter sends the same way as the button. Returning false still lets
				// the EditText handle the key itself.
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& keyCode == KeyEvent.KEYCODE_ENTER) {
					if (AppConfig.loginStatus>=0) {
						commentText = inputEdit.getText().toString();
						submitComment(targetId, commentText, replyTo);
					}else {
						MessageDialog dialog=MessageDialog.newInstance(105,"登录才能评论，请先登录!");
						dialog.show(activity.getSupportFragmentManager(), "tipDialog");
					}
				}

				return false;
			}
		});
		// Restores the shared draft with the cursor at the end and the send button in the active
		// colour. This runs before the watcher is added, so restoring does not rewrite draftText.
		if(!TextUtils.isEmpty(draftText)) {
			inputEdit.setText(draftText);
			inputEdit.setSelection(draftText.length());
			drawable.setColor(activity.getResources().getColor(AppConfig.themeColor));
			sendButton.setBackgroundDrawable(drawable);
		}
		inputEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				GradientDrawable drawable;
				if(s.length()>0) {
					drawable = new GradientDrawable();
					drawable.setCornerRadius(10);
					drawable.setColor(activity.getResources().getColor(AppConfig.themeColor));
				}else {
					drawable = new GradientDrawable();
					drawable.setCornerRadius(10);
					drawable.setColor(activity.getResources().getColor(R.color.app_line_color));
				}
				sendButton.setBackgroundDrawable(drawable);
				Html.fromHtml("评论不能超过<font color='#FF0000'>150</font>字");
				String ss = s.toString().trim();
				// Length is checked on the trimmed text. When it is over 150, the field is cut to
				// its first 150 characters. That setText runs this watcher again with text that no
				// longer passes the check.
				if(ss.length()>150){
					String st = inputEdit.getText().toString();
					inputEdit.setText(st.subSequence(0, 150));
					showToast("评论超过150字");
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Both the before and after callbacks store the text, so draftText ends up holding
				// the field's latest content.
				draftText=s.toString();
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				draftText=s.toString();
			}
		});
		handler = new Handler();
		// Toggles the soft keyboard 200 ms after construction, using the main-thread handler
		// created here.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager inputMethodManager =
						(InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		},200);
	}
	private void showToast(String text) {
		Toast toast = Toast.makeText(activity, text, 2000);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	void submitComment(String targetId,String commentText,String replyTo){
		// Checks run in this order: network, then blank text (empty or only whitespace), then the
		// bad-word filter. Each failure only shows a toast and sends nothing.
		if (!NetworkUtils.isNetworkAvailable(activity)){
			showToast("网络未连接，发表失败");
			return;
		}
		if (TextUtils.isEmpty(commentText)
				|| Pattern.matches("^\\s+$", commentText)) {
			showToast("您还未输入内容哦");
		} else {
			final String message=commentText;
			// An empty result from filterBadWords is treated as content that cannot be posted at
			// all. Otherwise the filtered text, not the raw input, is sent as comment.
			final String badword = ActivityRouter.filterBadWords(commentText);
			if (TextUtils.isEmpty(badword))
				ToastUtil.show(Gravity.CENTER,activity, "您的评论含有不支持内容，请重新输入");
			else {
				String url = AppConfig.scoreBaseUrl + "score/comment";

				JSONObject paras = new JSONObject();
		
				StringEntity entity = null;
				HttpPoster post = new HttpPoster();
				String para = null;
				try {
					paras.put("accesstoken", AppConfig.accessToken);
					paras.put("id", targetId);
					paras.put("comment", badword);
					paras.put("commentsource", "3");
					// commentid is added only for replies, so a top-level comment omits the key
					// entirely.
					if(!TextUtils.isEmpty(replyTo))
						paras.put("commentid", replyTo);
				
					para = paras.toString();
					entity = new StringEntity(para, "UTF-8");
					System.err.println("score/comment  para:"+targetId+"  "+entity.toString());
				} catch (JSONException e1) {
					e1.printStackTrace();
				} catch (java.nio.charset.UnsupportedCharsetException e) {
					e.printStackTrace();
				}
				
				post.post(activity,
						url, entity, "text/html", new ResponseCallback() {
							@Override
							public void onSuccess(String result) {
								try {
									if (result != null) {
										Log.d("CommentPopupWindow", result);
										JSONObject json = new JSONObject(result);
										// ret 0 means success. Any other ret, a null result or
										// unparsable JSON shows a failure toast and leaves both
										// the popup and the draft in place. is_review is read only
										// after the callback has fired.
										switch (json.getInt("ret")) {
										case 0:
											if(callback!=null)
												callback.onCommentPosted();
											int is_review=json.getInt("is_review");
											if (is_review==1){
												showToast("评论成功，等待审核");
											}else{
												// Equal lengths mean the filter changed nothing: 20
												// characters in and 20 out gives the plain success
												// toast. Different lengths report that unsupported
												// content was removed.
												if (message.length() == badword.length())
													showToast("发表成功");
												else
													showToast("评论审核中，已为您过滤不支持内容");
											}
											// The static draft must be cleared before dismissing,
											// or the next popup would reopen with the posted text.
											draftText="";
											dismiss();
											break;

										default:
											showToast("后台返回出错，发表失败");
											break;
										}
									}else
										showToast("服务器访问出错，发表失败");
								} catch (JSONException e) {
									showToast("后台返回出错，发表失败");
								}
								super.onSuccess(result);
							}

						});
			}
		}
	}
}
