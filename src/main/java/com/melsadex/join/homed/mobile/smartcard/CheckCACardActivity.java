/*
 * Shows whether the signed-in user has a smart card number bound, and lets them bind or unbind it.
 * initViews requests the user info, and the response picks either the unbound state, whose button
 * opens BindCaCardActivity, or the bound state, whose button asks for confirmation. Confirming
 * posts cancel_bind to the account server. On success it posts a CardUnbindEvent, clears
 * AppConfig.caCardNumber and shows a dialog that closes the activity. caCardNumber is set only on
 * the bound path, just before showBoundState reads it.
 */
package com.melsadex.join.homed.mobile.smartcard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;

import cn.melsadex.android.event.EventBusManager;
import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.http.RequestParams;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.data.ApiClient;
import com.melsadex.join.homed.data.JsonUtils;
import com.melsadex.join.homed.data.ToastUtil;
import com.melsadex.join.homed.entity.BaseResponse;
import com.melsadex.join.homed.entity.UserInfoObject;
import com.melsadex.join.homed.event.CardUnbindEvent;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.base.BaseToolBarActivity;
import com.melsadex.join.homed.mobile.dispatch.Logger;
import com.melsadex.join.homed.mobile.widget.MessageDialog;
import com.melsadex.join.homed.widget.DialogResultListener;

import java.util.Locale;

public class CheckCACardActivity extends BaseToolBarActivity {
	@BindView(R.id.iconBindFlag)
	View bindFlag;
	@BindView(R.id.tv_ca_card)
	TextView mCaCardText;
	@BindView(R.id.tv_bind_tip)
	TextView mBindTip;
	@BindView(R.id.btn_bind)
	Button mBindBtn;

	/**
	 * Set only from a nonempty user info card value, right before showBoundState formats it into
	 * the label.
	 */
	String caCardNumber;

	public static void start(Context context) {
		Intent starter = new Intent(context, CheckCACardActivity.class);
		context.startActivity(starter);
	}

	/**
	 * Only a parsed response with ret 0 returns early after choosing a state. An empty body, a
	 * null parse result or a nonzero ret all fall through to showUserInfoError, which closes the
	 * screen.
	 */
	private void loadUserInfo() {
		ApiClient.getInstance().getUserInfo(null, new JSONApiHelper.StringResponseListener() {
			@Override
			public void onResponse(String response) {
				UserInfoObject userInfo = null;
				if (TextUtils.isEmpty(response)) {
					Logger.error("getUserInfo resp is empty");
				} else {
					userInfo = JsonUtils.fromJson(response, UserInfoObject.class);
					if (userInfo != null && userInfo.ret == 0) {
						if (TextUtils.isEmpty(userInfo.getCacard())) {
							Logger.info("no bind card");
							showUnboundState();
						} else {
							Logger.info("already bind card");
							caCardNumber = userInfo.getCacard();
							showBoundState();
						}
						// Without this return a successful load would also show the error toast
						// and finish.
						return;
					}
					Logger.error(userInfo == null ? "getUserInfo resp is empty" : "getUserInfo resp ret is" + userInfo.ret);
				}

				showUserInfoError();
			}
		});
	}

	/**
	 * Closes the screen, because without user info neither state can be chosen.
	 */
	private void showUserInfoError() {
		ToastUtil.showToast(this, "获取个人信息失败");
		finish();
	}

	/**
	 * Each state method replaces the button's click listener, so the button acts on whichever
	 * state was shown last.
	 */
	private void showUnboundState() {
		bindFlag.setVisibility(View.GONE);
		mCaCardText.setText("您还未绑定智能卡号");
		mBindTip.setText("绑定智能卡号，实现套餐共享");
		mBindBtn.setText("绑定智能卡号");
		mBindBtn.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				BindCaCardActivity.start(mContext);
			}
		});
	}

	private void showBoundState() {
		bindFlag.setVisibility(View.VISIBLE);
		mCaCardText.setText(String.format(Locale.getDefault(), "您的智能卡号:%s", caCardNumber));
		mBindTip.setText("绑定智能卡号，实现套餐共享");
		mBindBtn.setText("解除绑定");
		mBindBtn.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				showUnbindConfirm();
			}
		});
	}

	private void showUnbindConfirm() {
		MessageDialog dialog = MessageDialog.newInstance(100);
		dialog.show(getSupportFragmentManager(), "confirmUnbind");
		dialog.setCancelable(false);
		// Runs the pending show transaction at once, so the dialog is added before its content,
		// buttons and listener are set below.
		getSupportFragmentManager().executePendingTransactions();
		dialog.setContent("确定要解除绑定吗", "取消", "", "确定");
		dialog.setButtonVisibility(View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE);
		dialog.setOnResultListener(new DialogResultListener() {
			@Override public void onResult(int result) {
				// Only result 104 sends the unbind request; any other result sends nothing.
				if (result == 104) {
					requestUnbind();
				}
			}
		});
	}

	private void requestUnbind() {
		// Stops repeated taps from sending a second request while one is pending. Every failure
		// path below enables the button again; success does not, since that path ends by closing
		// the screen.
		mBindBtn.setEnabled(false);
		String url = AppConfig.accountServerUrl + "account/user/cancel_bind";
		RequestParams params = new RequestParams();
		params.put("accesstoken", AppConfig.accessToken);
		params.put("accounttype", "3");
		JSONApiHelper.callJSONAPI(this, JSONApiHelper.CallbackType.NoCache, url, params, new JSONApiHelper.StringResponseListener() {
			@Override public void onResponse(String response) {
				BaseResponse resp = JsonUtils.fromJson(response, BaseResponse.class);
				// A null parse result is reported as a server error, and the user can retry.
				if (resp == null) {
					showTip("访问服务器异常", false);
					Logger.error("unbindCACard response is empty");
					mBindBtn.setEnabled(true);
					return;
				}
				int ret = resp.ret;
				if (ret == 0) {
					onUnbindSuccess();
				} else {
					Logger.error("unbindCACard response ret is " + ret);
					String msg;
					// Two ret codes get their own messages; every other nonzero code gets the
					// generic failure text.
					if (ret == 0x2403) {
						msg = "验证码错误，请重新输入";
					} else if (ret == 0x2392) {
						msg = "用户姓名和智能卡号不匹配，请重新输入";
					} else {
						msg = "解绑失败！";
					}
					showTip(msg, false);
					mBindBtn.setEnabled(true);
				}
			}
		});
	}

	/**
	 * Posts the event and clears the app-wide card number before the dialog, so both happen even
	 * if the user never taps the dialog button.
	 */
	private void onUnbindSuccess() {
		CardUnbindEvent event = new CardUnbindEvent();
		event.setType(10001);
		EventBusManager.getInstance().post(event);
		AppConfig.caCardNumber = "";

		MessageDialog dialog = MessageDialog.newInstance(100);
		dialog.show(getSupportFragmentManager(), "解除绑定成功！");
		dialog.setCancelable(false);
		getSupportFragmentManager().executePendingTransactions();
		dialog.setContent("已成功解绑智能卡", "", "确定", "");
		dialog.setButtonVisibility(View.VISIBLE, View.GONE, View.VISIBLE, View.GONE);
		dialog.setOnResultListener(new DialogResultListener() {
			@Override public void onResult(int result) {
				// The activity finishes only when the dialog reports 103.
				if (result == 103) {
					finish();
				}
			}
		});
	}

	/**
	 * Sets the toolbar texts, then starts the user info request. The card label and button stay
	 * unset until that response arrives.
	 */
	@Override protected void initViews(Bundle savedInstanceState) {
		super.initViews(savedInstanceState);
		setTitleText("绑定智能卡");
		mTitleBackText.setText("返回");
		loadUserInfo();
	}

	/**
	 * Unlike the other dialogs, the message is passed to newInstance here. cancelable controls
	 * whether the dialog can be dismissed without a button.
	 */
	public void showTip(String message, boolean cancelable) {
		MessageDialog dialog = MessageDialog.newInstance(105, message);
		dialog.setCancelable(cancelable);
		dialog.show(getSupportFragmentManager(), "tipDialog");
	}

	@Override protected void initListeners() {
		super.initListeners();
	}

	@Override protected int getLayoutId() {
		return R.layout.activity_check_ca_card;
	}


}
