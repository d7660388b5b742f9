/*
 * Receives the WeChat SDK's login and share results and turns a successful login into stored
 * tokens. onCreate and onNewIntent hand the current intent to the registrar's handleIntent with
 * this activity as the event handler, so the SDK's answer comes back through onReq or onResp. A
 * successful auth response starts an HTTP exchange of the code for tokens, and the activity
 * finishes only when that callback runs. A share response shows a toast and finishes at once, and
 * any other response type leaves the activity open.
 */
package com.melsadex.join.homed.pycatv.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import cn.melsadex.android.net.cache.JSONApiHelper;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.thirdparty.WechatApiRegistrar;
import com.melsadex.join.homed.mobile.BaseActivity;
import com.melsadex.join.homed.mobile.account.LoginActivity;
import com.melsadex.join.homed.mobile.dispatch.Logger;
import com.melsadex.join.homed.pycatv.R;
import com.melsadex.join.mobile.application.MobileApplication;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

	/**
	 * Turns three SDK error codes into a message for the failure log; any other code, such as
	 * ERR_UNSUPPORT, gives an empty string.
	 */
	private String wxErrorMessage(int eCode) {
		switch (eCode) {
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			return "用户拒绝授权";
		case BaseResp.ErrCode.ERR_SENT_FAILED:
			return "发送请求失败";
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			return "用户取消";
		}
		return "";
	}
	
	/**
	 * Swaps the one-time code from onResp for tokens. The request passes null as its parameters,
	 * so every argument travels in the query string built here, and the listener gets the raw body
	 * or null.
	 */
	private void requestWxAccessToken(String code) {
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append("https://api.weixin.qq.com/sns/oauth2/access_token?");
		urlBuilder.append("appid=").append(AppConfig.wxAppId)
				.append("&secret=").append(AppConfig.wxAppSecret)
				.append("&code=").append(code).append("&grant_type=authorization_code");
		JSONApiHelper.callJSONAPI(this, JSONApiHelper.CallbackType.NoCache, urlBuilder.toString(), null, new JSONApiHelper
				.StringResponseListener() {

			@Override
			public void onResponse(String response) {
				// the response carries tokens, so only its arrival is logged
				Logger.debug("WXEntryActivity", "oauth2/access_token,received:" + (response != null));
				if(response != null) {
					try {
						JSONObject jsonObject = new JSONObject(response);
						if(jsonObject != null) {
							// getString throws JSONException when a key is absent, so a reply
							// without any one of these five fields goes to the catch and shows
							// failure before the flag below is set.
							String openId = jsonObject.getString("openid").toString().trim();
							String access_token = jsonObject.getString("access_token").toString().trim();
							long expires_in = jsonObject.getLong("expires_in");
							String refresh_token = jsonObject.getString("refresh_token").toString().trim();
							String unionId = jsonObject.getString("unionid").toString().trim();
							// Set only once the answer holds the token, so an error answer is no login.
							LoginActivity.weixinLoginSucceeded = true;
							
							// Stored through the application-wide instance rather than this
							// activity, which finishes at the end of this callback.
							WechatApiRegistrar.saveAccessToken(MobileApplication.instance, access_token, expires_in, refresh_token, openId, unionId);
							
							((TextView)findViewById(R.id.show_result)).setText(getResources().getString(R.string.wx_login_succeed));
						}else{
							((TextView)findViewById(R.id.show_result)).setText(getResources().getString(R.string.wx_login_failed));
						}
					} catch (JSONException e) {
						((TextView)findViewById(R.id.show_result)).setText(getResources().getString(R.string.wx_login_failed));
						e.printStackTrace();
					}
				}else{					
					((TextView)findViewById(R.id.show_result)).setText(getResources().getString(R.string.wx_login_failed));
				}
				
				// Reached on every path (success, unparsable body or null response), so the screen
				// always closes after the exchange.
				WXEntryActivity.this.finish();
			}
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.debug("WXEntryActivity", "onCreate");
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_wxentry);
		
		// Passing this as the handler routes the SDK's answer for the launching intent into onReq
		// or onResp.
		WechatApiRegistrar.getInstance(getApplicationContext()).handleIntent(getIntent(), this);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		Logger.debug("WXEntryActivity", "onNewIntent");
		super.onNewIntent(intent);
		
		// Replaces the stored intent first, so getIntent on the next line returns the new intent
		// and not the one that created the activity.
		setIntent(intent);
		WechatApiRegistrar.getInstance(getApplicationContext()).handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
		Logger.debug("WXEntryActivity", "onReq, errCode = " + req.getType());
	}

	@Override
	public void onResp(BaseResp resp) {
		Logger.debug("WXEntryActivity", "onResp, errCode = " + resp.errCode + ",error type="+resp.getType()+",error str="+resp.errStr);
		
		switch (resp.getType()) {
		case ConstantsAPI.COMMAND_SENDAUTH:
			((TextView)findViewById(R.id.show_result)).setText(getResources().getString(R.string.wx_login_start));
		
			// The cast holds because this branch is entered only for COMMAND_SENDAUTH responses.
			SendAuth.Resp r = (SendAuth.Resp) resp;
			// A non-zero code, such as ERR_USER_CANCEL, shows failure and then leaves the switch
			// through break, which reaches finish.
			if (resp.errCode != 0) {
				((TextView)findViewById(R.id.show_result)).setText(getResources().getString(R.string.wx_login_failed));
				Logger.debug("WXEntryActivity", "登录失败:" + wxErrorMessage(resp.errCode));
			} else {
				requestWxAccessToken(r.code);
				// Returns without finishing, so the activity is still alive to update its view
				// when the token callback arrives.
				return;
			}
			break;
		case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
			// errCode 0 gives success, ERR_USER_CANCEL gives cancelled, ERR_AUTH_DENIED gives
			// denied, and any other code gives a generic returned message.
			Toast.makeText(this, resp.errCode == 0 ? "分享成功" : (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? "分享取消" : (resp.errCode == BaseResp.ErrCode.ERR_AUTH_DENIED?"分享被拒绝":"分享返回")), Toast.LENGTH_SHORT).show();
			break;
		default:
			// Unhandled types return here and skip finish, so the activity stays on screen.
			return;
		}
		finish();
	}
}
