/*
 * Shows the outcome of a WeChat payment from two inputs: SDK pay responses delivered to onResp
 * through wxApi.handleIntent, and intents whose extras carry a "pay_result" JSON string flagged
 * with pay_result_from_ws. Both inputs become one of four internal codes, and handlePayCode fills
 * the result views from the "pay" SharedPreferences. fetchOrderStatus checks the server's order
 * list for the stored order and reschedules itself through resultHandler while no match is found.
 * paySucceeded, which every path sets, decides whether the back and replay buttons clear
 * PageTracker and return result 1. Views must be bound before any of this writes to them, which
 * viewsBound tracks.
 */
package com.melsadex.join.homed.pycatv.wxapi;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.melsadex.android.event.EventDispatcher;
import cn.melsadex.android.net.http.RequestParams;
import cn.melsadex.android.net.cache.JSONApiHelper;

import com.google.gson.Gson;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.PageTracker;
import com.melsadex.join.homed.font.IconFontUtils;
import com.melsadex.join.homed.util.DateFormatter;
import com.melsadex.join.homed.event.CardUnbindEvent;
import com.melsadex.join.homed.entity.OrderRecordListObject;
import com.melsadex.join.homed.mobile.BaseActivity;
import com.melsadex.join.homed.mobile.dispatch.Logger;
import com.melsadex.join.homed.mobile.pay.PayHistoryDetailActivity;
import com.melsadex.join.homed.pycatv.R;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {
	/**
	 * These two values choose the toast and button label in showPayFailure, and they are separate
	 * from the 1001–1004 codes used by handlePayCode.
	 */
	private static final int QUERY_FAILURE = 0;
	private static final int PAY_FAILURE = 1;

	private IWXAPI wxApi;
	/**
	 * Read by both click listeners: true clears PageTracker, sets result 1 and finishes, while
	 * false behaves like the back key.
	 */
	private boolean paySucceeded = false;
	/**
	 * Counts order-list answers that held entries. onResume resets it, and a retry is scheduled
	 * only while it stays below 3.
	 */
	private int queryRetries = 0;
	private View replayButton;
	private TextView orderNameView;
	private TextView orderPriceView;
	private TextView orderNumView;
	private TextView orderStatusView;
	private TextView orderDateView;
	private TextView payTypeView;
	/**
	 * The order being looked up. fetchOrderStatus sets it, and the response loop compares each
	 * entry's id against it.
	 */
	private String orderId = "";
	/**
	 * Lets handleIntentResult and showOrderDetails bind the views on demand before writing to
	 * them.
	 */
	private boolean viewsBound = false;
	SharedPreferences payPrefs;

	/**
	 * The no-argument Handler constructor binds to the thread that runs this field initializer,
	 * the main thread. what 0 shows a payment failure, and what 1 reruns the order query with the
	 * id in its bundle.
	 */
	private Handler resultHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				showPayFailure(PAY_FAILURE);
			} else if (msg.what == 1) {
				// retry of the order list query
				Bundle bundle = msg.getData();
				String orderId = bundle.getString("order_id");
				fetchOrderStatus(orderId);
			}
		}
	};

	/**
	 * Fills the order number, pay type and name from the stored preferences, then picks the toast
	 * and label by failCode.
	 */
	private void showPayFailure(int failCode) {
		Logger.info("show fail");
		paySucceeded = false;

		orderNumView.setText(getPayPrefs().getString("order_id", ""));

		// A missing order_type reads as 4, and the value is used as an index into payTypeNames
		// only when it is below the array's length.
		int oType = getPayPrefs().getInt("order_type", 4);
		if (oType < PayHistoryDetailActivity.payTypeNames.length)
			payTypeView.setText(PayHistoryDetailActivity.payTypeNames[oType]);

		orderNameView.setText(getPayPrefs().getString("play_name", ""));

		if (failCode == PAY_FAILURE) {
			Toast.makeText(WXPayEntryActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
			((TextView) findViewById(R.id.tv_replay)).setText("支付失败");
		} else {
			Toast.makeText(WXPayEntryActivity.this, "查询失败，请查看消费记录", Toast.LENGTH_SHORT).show();
			((TextView) findViewById(R.id.tv_replay)).setText("查询失败");
		}
	}

	/**
	 * Maps an internal code to the views. A code outside the four cases, such as the -1 start
	 * value in onResp, changes nothing.
	 */
	private void handlePayCode(int payCode) {
		switch (payCode) {
		case payOkCode:
			paySucceeded = true;
			CardUnbindEvent unbindEvent = new CardUnbindEvent();
			unbindEvent.setType(10000);
			// Success also posts a CardUnbindEvent of type 10000 through the EventDispatcher
			// before the views are filled.
			EventDispatcher.getInstance().post(unbindEvent);

			((TextView) findViewById(R.id.tv_replay)).setText("支付成功");
			orderNumView.setText(getPayPrefs().getString("order_id", ""));

			int oType = getPayPrefs().getInt("order_type", 4);
			if (oType < PayHistoryDetailActivity.payTypeNames.length)
				payTypeView.setText(PayHistoryDetailActivity.payTypeNames[oType]);
			break;
		case payCancelCode:
			paySucceeded = false;
			showOrderDetails();
			((TextView) findViewById(R.id.tv_replay)).setText("支付取消");
			break;
		case payFailCode:
			paySucceeded = false;
			showOrderDetails();
			((TextView) findViewById(R.id.tv_replay)).setText("支付失败");
			break;
		case queryErrorCode:
			paySucceeded = false;
			showOrderDetails();
			((TextView) findViewById(R.id.tv_replay)).setText("查询错误");
			break;
		}
	}

	/**
	 * These work as case labels because final int fields with constant initializers are
	 * compile-time constants. Starting at 1001 keeps them apart from SDK errCodes and the failure
	 * constants above.
	 */
	private final int payOkCode = 1001;
	private final int payCancelCode = 1002;
	private final int payFailCode = 1003;
	private final int queryErrorCode = 1004;

	/**
	 * A stored order_id wins, and the argument is used only when the preferences hold none. If
	 * both are empty, a query failure is shown and no request is sent.
	 */
	private void fetchOrderStatus(final String orderId) {

		this.orderId = getPayPrefs().getString("order_id", "");
		if (TextUtils.isEmpty(this.orderId)) {
			this.orderId = orderId;
		}

		if (TextUtils.isEmpty(this.orderId)) {
			showPayFailure(QUERY_FAILURE);
			return;
		} else {
			Logger.print("WXPayEntryActivity", "order_id:" + this.orderId);
		}

		String serverUrl = AppConfig.serverUrl + "feemanager/ordermanager/get_order_list";
		RequestParams params = new RequestParams();

		// Sends the stored access token and user id with the fixed paging and status values below.
		params.put("accesstoken", AppConfig.accessToken);
		params.put("targetid", AppConfig.userId + "");
		params.put("targettype", "3");
		params.put("pagenum", "10");
		params.put("pageidx", "1");
		params.put("orderstatus", "1");

		JSONApiHelper.callJSONAPI(WXPayEntryActivity.this, JSONApiHelper.CallbackType.NoCache, serverUrl, params,
                new JSONApiHelper.StringResponseListener() {

					@Override
					public void onResponse(String response) {
						if (response != null) {
							Logger.print("WXPayEntryActivity", "get_order_list:" + response);

							Gson gson = new Gson();
							OrderRecordListObject orderRecordList = gson.fromJson(response, OrderRecordListObject.class);

							// A null or empty list counts as a query failure at once, and no retry
							// is scheduled.
							if (orderRecordList == null || orderRecordList.getOrderInfoList() == null || orderRecordList.getOrderInfoList().size() <= 0) {
								showPayFailure(QUERY_FAILURE);
								return;
							}

							// Counted only for non-empty answers. Counts 1 and 2 schedule a retry
							// when no entry matches, and at 3 the condition fails, so polling
							// stops.
							queryRetries++;
							boolean found = false;

							for (OrderRecordListObject.OrderRecordInfo info : orderRecordList.getOrderInfoList()) {
								// Prefixing "" turns the id into a string, whatever its type,
								// before comparing it with the field.
								if (("" + info.getOrder_id()).equals(WXPayEntryActivity.this.orderId)) {
									found = true;
									paySucceeded = true;
									orderNameView.setText("" + info.getProduct_name());
									// The sum is divided by 100 as a double, so 1990 shows as
									// ￥19.9.
									orderPriceView.setText("￥" + (1.0 * info.getSum()) / 100);
									orderStatusView.setText("有效期:" + DateFormatter.formatDate(info.getOrder_time()) + "至"
											+ DateFormatter.formatDate(info.getExpired_time()));
									if (info.getPayment_mode() < PayHistoryDetailActivity.payTypeNames.length)
										payTypeView.setText(PayHistoryDetailActivity.payTypeNames[info.getPayment_mode()]);
									
									Toast.makeText(WXPayEntryActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
									// The button label depends on whether the preferences hold any
									// play_type other than the -1 default.
									if (getPayPrefs().getInt("play_type", -1) != -1)
										((TextView) findViewById(R.id.tv_replay)).setText("继续观看");
									else
										((TextView) findViewById(R.id.tv_replay)).setText("点击返回");
									break;
								}
							}

							if (found)
								resultHandler.removeMessages(1);

							if (!found && queryRetries < 3) {
								Logger.print("WXPayEntryActivity", "尝试重新获取订单" + queryRetries);
								Bundle bundle = new Bundle();
								bundle.putString("order_id", orderId);
								Message m = new Message();
								m.setData(bundle);
								m.what = 1;
								// Retries after one second through the handler's what 1 branch.
								// The bundle holds the method's argument, not the field.
								resultHandler.sendMessageDelayed(m, 1000);
							}
					 
						}else{
							showPayFailure(QUERY_FAILURE);
						}
					}
				});
	}

	/**
	 * Looks up the result views and gives the replay and title-back buttons the same
	 * paySucceeded-based behaviour, then marks the views bound.
	 */
	private void bindViews() {
		((TextView) findViewById(R.id.title_text)).setText("支付结果");
		replayButton = findViewById(R.id.replay);
		orderNameView = (TextView) findViewById(R.id.order_name);
		orderPriceView = (TextView) findViewById(R.id.order_price);
		orderNumView = (TextView) findViewById(R.id.order_num);
		orderStatusView = (TextView) findViewById(R.id.order_status);
		orderDateView = (TextView) findViewById(R.id.order_date);
		orderDateView.setText(DateFormatter.getDate(0));
		payTypeView = (TextView) findViewById(R.id.pay_type);
		replayButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (paySucceeded) 
				{					
					PageTracker.clear();	
					setResult(1);
					finish();
				}
				else
				{
					onBackPressed();
				}
			}
		});

		IconFontUtils.setIconFont(((TextView) findViewById(R.id.title_back)));
		((TextView) findViewById(R.id.title_back)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (paySucceeded)
				{
					PageTracker.clear();	
					setResult(1);
					finish();
				} else
					onBackPressed();
			}
		});
		viewsBound = true;
	}

	/**
	 * Opens the "pay" preferences on first use in mode 0, which is MODE_PRIVATE, and reuses the
	 * same instance afterwards.
	 */
	private SharedPreferences getPayPrefs() {
		if (payPrefs == null) {
			payPrefs = getSharedPreferences("pay", 0);
		}
		return payPrefs;
	}

	/**
	 * Only intents flagged pay_result_from_ws are processed. A result field of 1 maps to success,
	 * any other value or unparsable JSON maps to failure, and an absent or empty result maps to a
	 * query error.
	 */
	private void handleIntentResult() {

		if (!viewsBound)
			bindViews();

		Intent intent = getIntent();

		String result = intent.getStringExtra("pay_result");
		boolean resultFromWs = intent.getBooleanExtra("pay_result_from_ws", false);

		Logger.print("WXPayEntryActivity", "pay result:" + result);
		Logger.print("WXPayEntryActivity", "resultFromWs:" + resultFromWs);

		if (!resultFromWs) {
			Logger.print("WXPayEntryActivity", "intent data is not from ws");
			return;
		}

		int paycode = payFailCode;
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject json = new JSONObject(result);
				// A missing key jumps to the catch with the fail code still set, but any view
				// already written keeps its new text.
				orderNumView.setText(json.getString("order_id"));
				orderNameView.setText(json.getString("package_name"));
				if (json.getInt("result") == 1) {
					paycode = payOkCode;
					Logger.warn("pay success");
				} else {
					paycode = payFailCode;
					Logger.warn("pay fail");
				}
			} catch (JSONException e) {
				Logger.error("WXPayEntryActivity", "JSONException:" + e.toString());
				Logger.warn("pay fail");
			}
		} else {
			paycode = queryErrorCode;
			Logger.warn("result is null");
		}

		handlePayCode(paycode);
	}

	/**
	 * Used for cancel, failure and query-error codes: it refills the name, number and pay type
	 * from the preferences, binding the views first if needed.
	 */
	private void showOrderDetails() {

		if (!viewsBound)
			bindViews();

		Logger.info("showOrderData");
		String packageName = getPayPrefs().getString("package_name", "");
		String orderId = getPayPrefs().getString("order_id", "");

		Logger.info("packageName:" + packageName + ";orderId:" + orderId);

		orderNameView.setText(packageName);
		orderNumView.setText(orderId);

		int oType = getPayPrefs().getInt("order_type", 4);
		if (oType < PayHistoryDetailActivity.payTypeNames.length)
			this.payTypeView.setText(PayHistoryDetailActivity.payTypeNames[oType]);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Logger.print("WXPayEntryActivity", "onCreate");

		setContentView(R.layout.activity_wxpay_entry);

		// Binding comes before handleIntent because the SDK can deliver onResp from that call, and
		// onResp writes to these views.
		bindViews();

		wxApi = WXAPIFactory.createWXAPI(this, AppConfig.wxAppId);
		wxApi.registerApp(AppConfig.wxAppId);
		wxApi.handleIntent(getIntent(), this);

		// Runs after the SDK dispatch, and it stops early when the intent lacks the
		// pay_result_from_ws flag.
		handleIntentResult();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		Logger.print("WXPayEntryActivity", "onNewIntent");
		// Stores the new intent so that handleIntentResult's getIntent reads its extras.
		setIntent(intent);
		wxApi.handleIntent(intent, this);

		// Runs on every new intent, looking up the views again and replacing the click listeners.
		bindViews();

		handleIntentResult();
	}

	@Override
	public void onReq(BaseReq req) {
		// unused
	}

	@Override
	public void onResp(BaseResp resp) {
		Logger.print("WXPayEntryActivity", "onResp, errCode = " + resp.errCode);
		// Only pay responses are handled, and every other type is ignored.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			int rc = resp.errCode;
			int pc = -1;
			switch (rc) {
			case 0: // ok
				Logger.info("wx pay success");
				pc = payOkCode;
				break;
			// -2 is the SDK's ERR_USER_CANCEL value. Every other non-zero code falls to the fail
			// branch.
			case -2: // cancel
				Logger.warn("wx pay cancel");
				pc = payCancelCode;
				break;
			default: // fail
				Logger.warn("wx pay fail");
				pc = payFailCode;
				break;
			}

			handlePayCode(pc);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.print("WXPayEntryActivity", "onResume");

		// Each resume gives the order query a fresh allowance of three non-empty answers.
		queryRetries = 0;
	}
}
