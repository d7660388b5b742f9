/*
 * Shows a checkout screen for one purchase and turns it into a server order. Each resume binds the
 * views, reads the chosen item from the launching intent, and starts a chain. The user profile is
 * fetched, and its CA card number is used to look up a home and device id. The loading dialog
 * stays up until that chain ends or fails into a retry dialog. Tapping pay posts an order built
 * from either a per-item target (pay_type 0) or a VIP package (pay_type 1). On success it hands
 * the order id and fee to PayActivity and closes.
 */
package com.melsadex.join.homed.mobile.pay;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.melsadex.android.net.http.RequestParams;
import cn.melsadex.android.net.cache.JSONApiHelper;

import com.google.gson.Gson;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.data.ApiClient;
import com.melsadex.join.homed.data.ChoiceDialog;
import com.melsadex.join.homed.data.JsonUtils;
import com.melsadex.join.homed.entity.Price;
import com.melsadex.join.homed.entity.PriceInfoObject;
import com.melsadex.join.homed.entity.UserInfoObject;
import com.melsadex.join.homed.entity.UserListObject;
import com.melsadex.join.homed.entity.VipPackageInfo;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.account.LoginActivity;
import com.melsadex.join.homed.mobile.base.BaseToolBarActivity;
import com.melsadex.join.homed.mobile.dispatch.Logger;
import com.melsadex.join.homed.mobile.widget.MessageDialog;
import com.melsadex.join.homed.widget.DialogResultListener;
import com.melsadex.join.mobile.application.MobileApplication;
import com.melsadex.join.protocol.a7.ServiceHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailActivity extends BaseToolBarActivity {
	
	/**
	 * Unit labels indexed by a duration unit minus one, so unit 1 reads index 0; OrderVipActivity
	 * formats its prices with this table.
	 */
	public final static String[] UNIT_NAMES = { "次", "天", "月", "年" };

	private TextView usernameView;
	private TextView orderNameView;
	private TextView totalFeeView;
	private TextView feeView;
	/**
	 * CA card number taken from the user profile; when it is set, searchHomeIdByCa fills homeId
	 * and deviceId, and createOrder then bills that home.
	 */
	private String caNumber;
	
	private String homeId;
	private String deviceId;
	private TextView payButton;

	Dialog loadingDialog;

	/**
	 * Only one of selectedTargetItem and vipPackage is used, chosen by payType: 0 reads the target
	 * item and the else branches read the VIP package.
	 */
	private PriceInfoObject.PriceTargetItem selectedTargetItem = null;
	private VipPackageInfo vipPackage = null;
	private String vodId = "";
	/**
	 * Set by readIntentExtras from the "pay_type" extra, defaulting to 0.
	 */
	int payType = 0;
	
	/**
	 * Runs on every resume, so the pay listener is rebound and the user info is fetched again each
	 * time the screen comes back to the front.
	 */
	private void setupViews() {
		
		setTitleText("收银台");

		payButton = (TextView) findViewById(R.id.pay);
		payButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				createOrder();
			}
		});

		usernameView = (TextView) findViewById(R.id.username);
		orderNameView = (TextView) findViewById(R.id.ordername);
		totalFeeView = (TextView) findViewById(R.id.totle_fee);
		feeView = (TextView) findViewById(R.id.fee);
		
		// Called last so the views it writes to are already bound.
		loadUserInfo();
	}
	
	/**
	 * The shown fee is package_count times the first price's amount divided by 100; the double
	 * cast keeps the fraction, so count 2 and amount 1500 give 2*1500/100 = 30.0元, and count 1
	 * with amount 1999 gives 19.99元. With no price list both fields show 0元.
	 */
	private void showOrderInfo() {
		vodId = getIntent().getStringExtra("vodid");
		
		int packageCount = getIntent().getIntExtra("package_count",1);
		selectedTargetItem = (PriceInfoObject.PriceTargetItem) getIntent().getSerializableExtra("package_item");
		vipPackage = (VipPackageInfo) getIntent().getSerializableExtra("vip_package");
		if (payType==0) {
			orderNameView.setText(selectedTargetItem.getTarget_name());
			if (selectedTargetItem.getPrice()!=null && selectedTargetItem.getPrice().size()>0) {
				totalFeeView.setText((double)packageCount*selectedTargetItem.getPrice().get(0).getAmount()/100+"元");
				feeView.setText((double)packageCount*selectedTargetItem.getPrice().get(0).getAmount()/100+"元");
			}else{
				totalFeeView.setText("0元");
				feeView.setText("0元");
			}
		}else{
			orderNameView.setText(vipPackage.getName());
			if (vipPackage.getPrice()!=null && vipPackage.getPrice().size()>0) {
				totalFeeView.setText((double)packageCount*vipPackage.getPrice().get(0).getAmount()/100+"元");
				feeView.setText((double)packageCount*vipPackage.getPrice().get(0).getAmount()/100+"元");
			}else{
				totalFeeView.setText("0元");
				feeView.setText("0元");
			}
		}
	}

	/**
	 * Creates the dialog lazily once and reuses it, so repeated loads show the same instance.
	 */
	private void showLoading() {
		if (loadingDialog == null) {
			loadingDialog = ChoiceDialog.createLoadingDialog(this);
		}
		loadingDialog.show();
	}

	private void hideLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * Ends the loading state and offers retry or leave; setCancelable(false) makes the user pick a
	 * button.
	 */
	private void showLoadUserInfoFailDialog() {
		hideLoading();
		MessageDialog md = MessageDialog
				.newInstance(100);
		md.show(getSupportFragmentManager(), "showLoadDataFail");
		md.setCancelable(false);
		// Runs the show transaction at once, so the dialog fragment is added before its content
		// and buttons are set.
		getSupportFragmentManager().executePendingTransactions();
		md.setContent("获取信息失败", "取消", "", "重试");
		// 0 is View.VISIBLE and 8 is View.GONE, so the third button, whose text is empty, is
		// hidden.
		md.setButtonVisibility(0, 0, 8, 0);

		md.setOnResultListener(new DialogResultListener() {

			@Override
			public void onResult(int id) {
				// 104 restarts the whole user-info chain; 102 closes the screen.
				if (id == 104) {
					loadUserInfo();
				} else if (id == 102) {
					finish();
				}

			}
		});
	}

	/**
	 * Second step after loadUserInfo and the normal place where loading ends, so every exit path
	 * either hides the dialog or shows the failure dialog, which hides it too.
	 */
	private void searchHomeIdByCa()
	{
		Logger.debug("caNumber:"+caNumber);
		// Without a CA card there is nothing to look up, and createOrder then sends the order
		// without a home account.
		if (TextUtils.isEmpty(caNumber)) {
			Logger.debug("caNumber is empty, not need to search home id");
			hideLoading();
			return;
		}
		// 获取用户信息
		String getHomesUrl = AppConfig.accountServerUrl + "account/user/get_list";
		RequestParams params = new RequestParams();
		params.put("deviceno", caNumber);
		params.put("devicetype", "2");
		params.put("pageidx", "1");
		params.put("pagenum", "20");
		JSONApiHelper.callJSONAPI(MobileApplication.application,
				JSONApiHelper.CallbackType.NoCache, getHomesUrl, params,
				new JSONApiHelper.StringResponseListener() {
					@Override
					public void onResponse(String resp) {
						if (TextUtils.isEmpty(resp)) {
							
							Logger.error("searchHomeIdByCa resp is null, get home id error");
							showLoadUserInfoFailDialog();
							return;
						}
						UserListObject user = JsonUtils.fromJson(resp,
								UserListObject.class);
						// ret=0表示成功
						if (user != null
								&& user.ret == 0) {
							deviceId = user.device_id;
							// Concatenating with an empty string turns the id into text;
							// createOrder checks it for emptiness before use.
							homeId = user.getHome_id() + "";
							hideLoading();
						}else{
							Logger.error("searchHomeIdByCa ret!=0");
							showLoadUserInfoFailDialog();
						}
					}					
				});
	}
	
	private void createOrder()
	{
		// Guards the item matching payType and vodId, because the buy body and the PayActivity
		// extras both dereference them.
		if ((payType==0 && selectedTargetItem==null) || (payType==1&&vipPackage==null) || TextUtils.isEmpty(vodId)) {
			Logger.error("OrderDetailActivity",
					"下单失败:缺少入参");
			Toast.makeText(this, "下单失败:缺少入参", Toast.LENGTH_SHORT).show();
			return;
		}
		String rootUrl = AppConfig.orderServerUrl+"feemanager/ordermanager/create_order";

		ServiceHelper serviceHelper = ServiceHelper.getHelper();
		serviceHelper.setRootUrl(rootUrl);
		serviceHelper.setSerializerType(ServiceHelper.SerializerType.JSON);
		serviceHelper.setContentType("text/html");

		JSONObject root = new JSONObject();

		try {
			root.put("accesstoken", AppConfig.accessToken);
			JSONObject buy= new JSONObject();
			if (payType==0) {
				buy.put("targetid", selectedTargetItem.getTarget_id());
				buy.put("targettype", selectedTargetItem.getTarget_type());
				buy.put("programid", vodId);
			}else{
				buy.put("targetid", vipPackage.getPackage_id());
				buy.put("targettype", vipPackage.getTarget_type());
				buy.put("programid", vodId);				
			}
			buy.put("verifycode", AppConfig.verifyCode);
			buy.put("effectivetime", 1);
			buy.put("isreorder", 1);
			// Order for the home found by the CA card
			if (!TextUtils.isEmpty(caNumber) && !TextUtils.isEmpty(homeId))
			{
				buy.put("account", homeId);
				buy.put("accounttype", 3);
			}
			JSONObject duration = new JSONObject();
			if (payType==0) {
				if (selectedTargetItem.getUsable_duration() != null) {
					// Duration scales with package_count: a value of 1 with count 3 is sent as
					// "3", in the item's own unit.
					duration.put("value", selectedTargetItem.getUsable_duration().getValue()*getIntent().getIntExtra("package_count",1)+"");
					duration.put("unit", selectedTargetItem.getUsable_duration().getUnit()+"");
					buy.put("orderduration", duration);
				}
				if (selectedTargetItem.getPrice()!=null&&selectedTargetItem.getPrice().size()>0) {
					// priceid is left out when the first price carries none.
					if (!TextUtils.isEmpty(selectedTargetItem.getPrice().get(0).priceId)) {
						buy.put("priceid", selectedTargetItem.getPrice().get(0).priceId );	
					}
				}
			}else{
				if (vipPackage.getUsable_duration() != null) {
					duration.put("value", vipPackage.getUsable_duration().getValue()*getIntent().getIntExtra("package_count",1)+"");
					duration.put("unit", vipPackage.getUsable_duration().getUnit()+"");
					buy.put("orderduration", duration);
				}
				if (vipPackage.getPrice()!=null&&vipPackage.getPrice().size()>0) {
					if (!TextUtils.isEmpty(vipPackage.getPrice().get(0).priceId)) {
						buy.put("priceid", vipPackage.getPrice().get(0).priceId );	
					}
				}
			}
			
			root.put("buy", buy);
			// Mask credentials before logging the request
			JSONObject loggedRoot = new JSONObject(root.toString());
			// The copy comes from a string round trip, so these writes change only the logged
			// object and root is still sent with the real values.
			loggedRoot.put("accesstoken", "***");
			loggedRoot.getJSONObject("buy").put("verifycode", "***");
			Logger.info("OrderDetailActivity",
					"create_order para:" + loggedRoot.toString());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		// Sends root as a JSON string; the callback decides by the body alone and does not read
		// the success flag.
		serviceHelper.callServiceAsync(this, root.toString(), String.class,
				new ServiceHelper.ResponseListener<String>() {

					@Override
					public void onResponse(boolean success, String responseStr) {
						// An empty body is treated as a server connection error.
						if (TextUtils.isEmpty(responseStr)) {
							showTipDialog("连接服务器异常", false);
							return;
						}
						try {
							Logger.info("OrderDetailActivity",
									"create_order result:" + responseStr);
							JSONObject jsonRoot = new JSONObject(responseStr);
							int ret = jsonRoot.getInt("ret");
							// ret 0 means an order was created; any other value is shown inside
							// the failure text, for example 下单失败(5).
							if (ret == 0) {
								String orderId = jsonRoot.getString("order_id");
								Logger.info("OrderDetailActivity",
										"order_id:" + orderId);
								
								Intent intent = new Intent(OrderDetailActivity.this,PayActivity.class);
								intent.putExtra("order_id", orderId);
								if (payType==0) {
									if (selectedTargetItem.getPrice()!=null && selectedTargetItem.getPrice().size()>0) {
										// order_fee is passed in raw amount units, not divided by
										// 100: count 2 and amount 1500 give 3000.
										intent.putExtra("order_fee", getIntent().getIntExtra("package_count",1)*selectedTargetItem.getPrice().get(0).getAmount());
									}else{
										intent.putExtra("order_fee", 0);
									}
									intent.putExtra("package_name", selectedTargetItem.getTarget_name());
								}else{
									intent.putExtra("package_name", vipPackage.getName());
									if (vipPackage.getPrice()!=null && vipPackage.getPrice().size()>0) {
										intent.putExtra("order_fee", getIntent().getIntExtra("package_count",1)*vipPackage.getPrice().get(0).getAmount());
									}else{
										intent.putExtra("order_fee", 0);
									}
								}
								
								startActivity(intent);
								// Finishing removes checkout from the back stack, so leaving
								// payment does not return here.
								finish();
							}else{
								showTipDialog("下单失败("+ret+")", false);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							showTipDialog("下单失败:json解析异常", false);
						}

					}
				});
	}
	
	@Override
	protected void initViews(Bundle savedInstanceState) {
		super.initViews(savedInstanceState);
	}
	
	/**
	 * Result 103 closes this screen; with cancel false the dialog cannot be dismissed by back or
	 * an outside touch.
	 */
	public void showTipDialog(String message,boolean cancel) {
		MessageDialog tipDialog = MessageDialog
				.newInstance(105, message);
		tipDialog.setCancelable(cancel);
		tipDialog.show(getSupportFragmentManager(), "tipDialog");
		tipDialog.setOnResultListener(new DialogResultListener() {

			@Override
			public void onResult(int id) {
				if (id==103) {
					finish();
				}
			}
		});
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.activity_order_info;
	}
	
	@Override
	protected void readIntentExtras()
	{
		super.readIntentExtras();
		// Selects which item the rest of the screen reads; an absent extra means the target-item
		// path.
		payType = getIntent().getIntExtra("pay_type", 0);
		Logger.info("OrderDetailActivity",
				"PAY_TYPE:pay_type");
	}
	
	@Override
	protected void initListeners() {
		
		super.initListeners();
	}
	
	/**
	 * First step of the chain: it shows loading, fetches the profile, stores the CA card and
	 * continues to searchHomeIdByCa; an empty body, a null parse result or a non-zero ret goes to
	 * the retry dialog.
	 */
	public void loadUserInfo() {
		showLoading();

		ApiClient.getInstance().getUserInfo(null,
				new JSONApiHelper.StringResponseListener() {
					@Override
					public void onResponse(String response) {
						if (TextUtils.isEmpty(response)) {
							Logger.debug("getUserInfo error");
							showLoadUserInfoFailDialog();
							return;
						}

						Gson gson = new Gson();
						UserInfoObject userInfo = gson.fromJson(response,
								UserInfoObject.class);
						if (userInfo != null && userInfo.ret==0) {
							usernameView.setText(userInfo.getUser_name());
							caNumber = userInfo.getCacard();
							searchHomeIdByCa();
						} else {
							showLoadUserInfoFailDialog();
						}
					}
				});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 1 with AppConfig.userId still at or below zero closes the screen instead of
		// continuing to checkout.
		if (resultCode==1 && AppConfig.userId<=0) {
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Login is started on top with request code 1; its result arrives in onActivityResult.
		if (!isLoggedIn()) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivityForResult(intent, 1);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses and drops the dialog so it does not outlive the activity window.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}	
	}
	
	@Override
	protected void onResume() {
		// setupViews must come first because showOrderInfo writes to the views it binds.
		setupViews();
		showOrderInfo();
		super.onResume();
	}
}
