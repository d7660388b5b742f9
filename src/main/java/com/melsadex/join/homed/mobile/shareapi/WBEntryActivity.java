/*
 * Receives the Weibo client's return to the app and shows the share result as a toast. onCreate
 * and onNewIntent both hand the current intent to ShareManager with this activity as the response
 * handler, and onResponse then closes the activity.
 */
package com.melsadex.join.homed.mobile.shareapi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.melsadex.join.homed.mobile.BaseActivity;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.dispatch.Logger;
import com.melsadex.join.homed.share.ShareManager;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.constant.WBConstants;

public class WBEntryActivity extends BaseActivity implements IWeiboHandler.Response {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.logValues(new Object[]{"WXEntryActivity", "onCreate"});
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wxentry);
        ShareManager.getInstance(getApplicationContext()).handleWeiboResponse(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Logger.logValues(new Object[]{"WXEntryActivity", "onNewIntent"});
		super.onNewIntent(intent);
		// setIntent must come first so that getIntent on the next line reads the new intent, not
		// the one that started the activity.
		setIntent(intent);
		// 处理微博客户端回传的分享结果
		ShareManager.getInstance(getApplicationContext()).handleWeiboResponse(getIntent(), this);
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		// Any code other than OK, cancel or fail gets a neutral "returned" message, and the
		// activity finishes in every case.
		Toast.makeText(WBEntryActivity.this, baseResp.errCode == WBConstants.ErrorCode.ERR_OK ? "分享成功" :
						baseResp.errCode == WBConstants.ErrorCode.ERR_CANCEL ? "分享取消" :
								baseResp.errCode == WBConstants.ErrorCode.ERR_FAIL ? "分享失败" : "分享返回",
				Toast.LENGTH_SHORT).show();
		finish();
	}
}
