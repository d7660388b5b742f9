/*
 * Reads barcodes from the camera preview with ZBar and sends each decoded text into one of several
 * server flows: QR login for a set-top box or PC, device binding, home membership, cross-screen
 * playback, order payment, or returning a card number to the caller. Preview frames go to
 * DecodeTask, whose onPostExecute classifies the text with detectScanType and passes it to
 * handleScanResult; key=value results are first split into scanParams. Callbacks share scanResult,
 * scanParams, scanHandled and homeId. surfaceCreated requests camera permission before openCamera,
 * and surfaceDestroyed releases the camera under the same lock DecodeTask uses to return frame
 * buffers.
 */
package com.melsadex.join.homed.qrcode.zbar;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import cn.melsadex.android.net.http.HttpPoster;
import cn.melsadex.android.net.http.RequestParams;
import cn.melsadex.android.net.http.ResponseCallback;
import cn.melsadex.android.net.cache.JSONApiHelper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.data.ApiClient;
import com.melsadex.join.homed.data.PrefsManager;
import com.melsadex.join.homed.database.AccountRecord;
import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.entity.BaseResponse;
import com.melsadex.join.homed.entity.EventDetail;
import com.melsadex.join.homed.entity.Logininfo;
import com.melsadex.join.homed.entity.PayInfoObject;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.entity.UserInfoObject;
import com.melsadex.join.homed.entity.VideoDetail;
import com.melsadex.join.homed.mobile.MainActivity;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.UserListFragment;
import com.melsadex.join.homed.mobile.account.AddAccountFragment;
import com.melsadex.join.homed.mobile.account.LoginActivity;
import com.melsadex.join.homed.mobile.dispatch.ChannelLauncher;
import com.melsadex.join.homed.mobile.dispatch.Logger;
import com.melsadex.join.homed.mobile.dispatch.ProgramLauncher;
import com.melsadex.join.homed.mobile.dispatch.ThemeHelper;
import com.melsadex.join.homed.mobile.base.BaseToolBarActivity;
import com.melsadex.join.homed.mobile.pay.UnionPayActivity;
import com.melsadex.join.homed.mobile.smartcard.ValidateIDCardFragment;
import com.melsadex.join.homed.mobile.widget.ExpandCollapseAnimation;
import com.melsadex.join.homed.mobile.widget.MessageDialog;
import com.melsadex.join.homed.widget.DialogResultListener;
import com.melsadex.join.mobile.application.MobileApplication;
import com.melsadex.join.protocol.a7.ServiceHelper;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionListener;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class QRZbarActivity extends BaseToolBarActivity implements SurfaceHolder.Callback {

	private static String TAG = "QRZbarActivity";
	static {
		// Runs once at class initialisation, so the library is loaded before openCamera creates
		// any ImageScanner.
		System.loadLibrary("iconv");
	}
	
	private Camera camera;
	private DecodeTask decodeTask;
	private SurfaceHolder surfaceHolder;

	/**
	 * Limits initCameraParameters to the first openCamera of this activity instance;
	 * setDesiredParameters runs on every open.
	 */
	private boolean cameraConfigured;
	private ImageScanner scanner;
	private Handler autoFocusHandler;
	private CameraHelper cameraHelper;
	private SurfaceView previewView;

	private FinderView finderView;
	
	/**
	 * Message codes for timeoutHandler; continueMsg has a case but does nothing.
	 */
	private final int scanTimeoutMsg=101;
	private final int loginResultMsg=102;
	private final int continueMsg=103;
	
	private MediaPlayer beepPlayer;
	/**
	 * beepEnabled and vibrateEnabled are set again on every onResume.
	 */
	private boolean beepEnabled, vibrateEnabled, active = false;
	/**
	 * Filled by parseScanParams. Keys are only added or overwritten, so a later key=value scan
	 * replaces matching keys and keeps the rest.
	 */
	private Map<String,String> scanParams=new HashMap<String,String>();
	private FrameLayout fragmentContainer;
	
	private View popView;
	private Button mobileToStbButton, stbToMobileButton;
	private String scanResult;
	/**
	 * Finger distance recorded when the second pointer goes down; each two-finger move is compared
	 * with it.
	 */
	float lastPinchDistance = 0;
	private int maxZoom = 0;
	/**
	 * scanHandled lets only one decoded result through at a time; onResume and the
	 * unrecognised-result path reset it.
	 */
	private boolean scanHandled = false, resultLocked = false;
	boolean bindCaMode = false;
	/**
	 * Created during activity construction, so it runs on the main thread; login responses are
	 * sent here so the UI work happens there.
	 */
	private Handler timeoutHandler=new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case scanTimeoutMsg:
				// A result has already been decoded, so the timeout is ignored.
				if (!TextUtils.isEmpty(scanResult)) {
					return;
				}
				MessageDialog tipDialog = MessageDialog.newInstance(105, "二维码扫描超时！");
				tipDialog.show(getSupportFragmentManager(), "tipDialog");
				tipDialog.setOnResultListener(new DialogResultListener() {

					@Override
					public void onResult(int btnId) {
						// Any button re-arms the timeout for another 20 seconds; the pending copy
						// is removed first so only one is queued.
						timeoutHandler.removeMessages(scanTimeoutMsg);
						timeoutHandler.sendEmptyMessageDelayed(scanTimeoutMsg,20000);
					}
				});
				break;
			case loginResultMsg:
				Toast result;
				// msg.obj is the raw response string posted by requestLogin.
				if(!TextUtils.isEmpty((String)msg.obj)){
					Logininfo logininfo=new Gson().fromJson((String)msg.obj,Logininfo.class);
					// On ret 0 the activity is not finished here; onLoginSuccess continues through
					// fetchUserInfo and loadTypeList to goToMain, which finishes it.
					if(logininfo.getRet()==0){
						onLoginSuccess(logininfo);
						return;
					}else if(logininfo.getRet()==9221){
						result=Toast.makeText(QRZbarActivity.this, "您的账号已在其他终端登录，请先退出!", Toast.LENGTH_SHORT);
						result.show();
					}else if(logininfo.getRet()==9225){
						Toast.makeText(QRZbarActivity.this, "您的登录已被机顶盒驳回!", Toast.LENGTH_SHORT).show();
						// Logs out only when the phone is logged in and its user id, as text,
						// equals the userid from the scanned parameters.
						if(AppConfig.loginStatus >0 && (AppConfig.userId+"").equals(scanParams.get("userid"))){
							logoutToLogin();
						}
					}else{
						result=Toast.makeText(QRZbarActivity.this, "登录失败"+logininfo.getMessage(), Toast.LENGTH_SHORT);
						result.show();
					}
				}else{
					result=Toast.makeText(QRZbarActivity.this, "登录失败", Toast.LENGTH_SHORT);
					result.show();
				}
				// Every branch except success reaches this finish, including the one that opened
				// LoginActivity through logoutToLogin.
				finish();
				break;
			case continueMsg:
				break;
			}
		}
	};
	
	private final MediaPlayer.OnCompletionListener beepCompletionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			// Rewinds after playback so the next start plays the beep from the beginning.
			mediaPlayer.seekTo(0);
		}
	};
	
	View.OnClickListener popClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The popup is closed before either action runs.
			hidePopup();
			switch (v.getId()) {
			case R.id.qrcode_pop_mobiletostb:
				bindStb(scanParams.get("homeid"),scanParams.get("deviceno"),scanParams.get("devicetype"));
				break;
			case R.id.qrcode_pop_stbtomobile:
				Logger.log("qrcode"+scanResult);
				Logger.log("getUserid:  "+scanParams.get("userid"));
				startLogin(scanParams.get("verifycode"),scanParams.get("userid"));
				break;
			}
		}
	};
	
	Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {

		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			// Only one frame is decoded at a time. Frames that arrive while a decode is running
			// have their buffer handed back at once so the camera can refill it; a decoded frame's
			// buffer is handed back by DecodeTask after scanning.
			if (decodeTask.isIdle()) {
				final Camera.Size size = camera.getParameters().getPreviewSize();
				// Y800 is 8-bit grayscale, so ZBar reads the start of the buffer as one luma byte
				// per pixel.
				Image media = new Image(size.width, size.height, "Y800");
				// Height and width, and top and left, are passed in swapped order so the portrait
				// finder rectangle maps onto the landscape frame, matching
				// setDisplayOrientation(90).
				Rect rect = finderView.getScanRect(size.height, size.width);
				media.setCrop(rect.top, rect.left, rect.height(), rect.width());
				media.setData(data);
				// A new task is made per frame because an AsyncTask instance can run only once.
				decodeTask = new DecodeTask();
				decodeTask.execute(media);
			} else {
				camera.addCallbackBuffer(data);
			}
		}
	};

	/**
	 * Posts the scanned JSON to the fee server and, when the reply has ret 0 and a pay_info object
	 * with a url, opens UnionPayActivity with that url and finishes; each failure step shows a
	 * toast with its own number.
	 */
	private void payOrder() {
		if(TextUtils.isEmpty(scanResult)){
			Logger.log("qrcode == null");
			Toast.makeText(this, "二维码识别失败！", Toast.LENGTH_SHORT).show();
			return;
		}
		
		String url = AppConfig.feeServerUrl + "feemanager/ordermanager/pay";
        HttpPoster httpPoster = new HttpPoster();
        StringEntity params = null;
        try {
			JSONObject object = new JSONObject(scanResult);
			// The function key is the marker detectScanType matched as "function":"pay"; it is
			// removed before the body is sent.
			if(object.has("function")){
				object.remove("function");
			}
			if (object.has("paymentinfo")) {
				JSONObject paymentInfo = object.getJSONObject("paymentinfo");
				paymentInfo.put("showUrl", "http://com.melsadex.join.homed.mobile");
				object.put("paymentinfo", paymentInfo);
			}
			// The body is encoded as UTF-8; the UnsupportedCharsetException catch covers that
			// encoding name.
			params = new StringEntity(object.toString(), "UTF-8");
			Logger.log(new Object[]{TAG,"pay para:"+object.toString()});
        } catch (JSONException e) {
			Logger.log(new Object[]{TAG,"JSONException:"+e.toString()});
	        Toast.makeText(QRZbarActivity.this, "pay购买失败0", Toast.LENGTH_SHORT).show();
			return;
		}catch(java.nio.charset.UnsupportedCharsetException ue){
			Logger.log(new Object[]{TAG,"UnsupportedEncodingException:"+ue.toString()});
	        Toast.makeText(QRZbarActivity.this, "pay购买失败1", Toast.LENGTH_SHORT).show();
			return;
		}
        
        httpPoster.post(QRZbarActivity.this, url, params, "text/html", new ResponseCallback() {
            @Override
            public void onSuccess(final String token) {
                Logger.log(new Object[]{TAG,"pay result:"+token});
                if (token != null) {
                	Gson gson = new Gson();
            		PayInfoObject payInfo = null;
            		try {
            			// A parse failure leaves payInfo null, which takes the "2" toast below.
            			payInfo = gson.fromJson(token,PayInfoObject.class);
            		} catch (JsonParseException e) {
            			e.printStackTrace();
            		}
                    if(payInfo == null){
                    	Toast.makeText(QRZbarActivity.this, "pay购买失败2", Toast.LENGTH_SHORT).show();
                    }else if(payInfo.getRet()==0 && payInfo.getPay_info()!=null){
                    	try {
	                        JSONObject pay_info = new JSONObject(payInfo.getPay_info());
	                        // With no url key nothing more happens and the activity stays open.
	                        if(pay_info!=null && pay_info.has("url")){
		                        Intent intent = new Intent(QRZbarActivity.this, UnionPayActivity.class);
								intent.putExtra("unionFrom",pay_info.getString("url"));//打开支付页面
		                        startActivity(intent);
		                        finish();
	                        }
	                    } catch (JSONException e) {
	                        e.printStackTrace();
	                        Toast.makeText(QRZbarActivity.this, "pay购买失败3", Toast.LENGTH_SHORT).show();
	                    }
                    }else{
                    	Toast.makeText(QRZbarActivity.this, "pay购买失败,"+payInfo.getRet_msg(), Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(QRZbarActivity.this, "pay购买失败2", Toast.LENGTH_SHORT).show();
                }
                super.onSuccess(token);
            }
        });
	}
	
	/**
	 * Splits scanResult on ';' then '='. For example "homeid=12;deviceno=A1;devicetype=2" stores
	 * homeid=12, deviceno=A1, devicetype=2. Pairs with no '=' are skipped, and "a=b=c" stores a=b
	 * because only the first two parts are used.
	 */
	private void parseScanParams() {
		if(TextUtils.isEmpty(scanResult)){
			return;
		}
		String[] pairs=scanResult.split(";");
		int i;
		String[] item;
		if(pairs!=null && pairs.length>0){
			for(i=0;i<pairs.length;i++){
				item=pairs[i].split("=");
				if(item!=null && item.length>=2)
					scanParams.put(item[0],item[1]);
			}
		}
	}
	
	/**
	 * An empty response finishes at once; otherwise the text is passed to timeoutHandler as
	 * loginResultMsg and parsed in handleMessage. The null check drops responses that arrive after
	 * onDestroy has cleared the handler.
	 */
	private void requestLogin(String code, String userid) {
		ApiClient.getInstance().qrcodeLogin(code, userid,"1", new JSONApiHelper.StringResponseListener() {
			@Override
			public void onResponse(final String resp) {
				if(TextUtils.isEmpty(resp)){
					Toast.makeText(QRZbarActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
					finish();
					return;
				}
				Logger.log(new Object[]{TAG,resp});
				final Message msg=Message.obtain();
				msg.what=loginResultMsg;
				msg.obj=resp;
				if(timeoutHandler!=null)
					timeoutHandler.sendMessage(msg);
			}
		});
	}
	
	/**
	 * Reached from fetchUserInfo when the account has no card number. Binds the scanned deviceno
	 * with the new access token; every outcome, success or failure, continues to loadTypeList so
	 * the login flow still reaches goToMain.
	 */
	private void bindDevice(final String code) {
		final String caCardNumber=scanParams.get("deviceno");
		Logger.log("login success,deviceNo:"+caCardNumber);
		if (!TextUtils.isEmpty(caCardNumber)) {
			ApiClient.getInstance().bindDevice(3, "", code, "", "", caCardNumber, BaseResponse.class, new ServiceHelper.ResultCallback<BaseResponse>() {

				@Override
				public void onResult(boolean succeed, BaseResponse result) {
					if (result != null) {
						if (result.ret == 0) {
							Logger.info("自动绑定成功");
							// Only a ret of 0 records the card number in AppConfig.
							AppConfig.caCardNumber = caCardNumber;
						} else if (result.ret == 9236) {
							Logger.info("TV端绑定设备个数达到上限");
							Toast.makeText(mContext, "TV端绑定设备个数达到上限", Toast.LENGTH_SHORT).show();
						} else {
							Logger.info("绑定失败，请稍后重试 " + result.message);
							Toast.makeText(mContext, "绑定失败，请稍后重试 " + result.message, Toast.LENGTH_SHORT).show();
						}
					} else {
						Logger.info("绑定失败，请稍后重试");
						Toast.makeText(mContext, "绑定失败", Toast.LENGTH_SHORT).show();
					}
					loadTypeList(code);
				}
			});
		} else {
			Logger.info("deviceNo is empty");
			loadTypeList(code);
		}
	}

	/**
	 * Sets the first entry of the type list as the application default when the list is non-empty,
	 * then calls goToMain in every case, including a null response.
	 */
	private void loadTypeList(String code) {
		ApiClient.getInstance().getTypeList(code, "0", JSONApiHelper.CallbackType.NoCache, new JSONApiHelper.StringResponseListener() {
			@Override
			public void onResponse(String data) {
				if (data != null) {
					TypeListObject typeListObject = new GsonBuilder().create().fromJson(data, TypeListObject.class);
					if (typeListObject != null && typeListObject.getType_list() != null && typeListObject.getType_list().size() > 0) {
						MobileApplication.setDefaultType(typeListObject.getType_list().get(0));
					}
				}
				goToMain();
			}
		});
	}

	private void startBeep() {
		// The player is built once per activity instance and only while beeps are allowed.
		if (beepEnabled && beepPlayer == null) {
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			beepPlayer = new MediaPlayer();
			beepPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			beepPlayer.setOnCompletionListener(beepCompletionListener);
			AssetFileDescriptor desc = getResources().openRawResourceFd(R.raw.beep);
			try {
				beepPlayer.setDataSource(desc.getFileDescriptor(), desc.getStartOffset(), desc.getLength());
				// The descriptor can be closed once setDataSource has taken it.
				desc.close();
				beepPlayer.setVolume(0.1f, 0.1f);
				beepPlayer.prepare();
			} catch (IOException e) {
				// On failure the player is released and set to null, so playBeepAndVibrate skips
				// the sound but can still vibrate.
				beepPlayer.release();
				beepPlayer = null;
				try {
					desc.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	private void playBeepAndVibrate() {
		if (beepEnabled && beepPlayer != null) {
			beepPlayer.start();
		}
		if (vibrateEnabled) {
			final Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			// Vibrates for 200 ms.
			vibrator.vibrate(200L);
		}
	}
	
	/**
	 * Handles a JSON code whose type is 1 to 4 and whose userid equals AppConfig.userId. Type 1
	 * opens a channel, 2 fetches video details and then plays, 3 starts channel playback, 4
	 * fetches event details and then plays; each passes action parameter 22. Text without "type",
	 * or with a type outside 1 to 4, returns silently.
	 */
	private void handleCrossScreenQr(){
		if(TextUtils.isEmpty(scanResult)){
			return;
		}
		try {
			int playFlag;
			JSONObject crossScreen=new JSONObject(scanResult);
			if(crossScreen.has("type")){
				int type=crossScreen.getInt("type");
				if(type <1||type>4){
					return;
				}
				if(!crossScreen.has("userid")){
					return;
				}else if(crossScreen.getLong("userid")!=AppConfig.userId){
					showTip("手机端与PC端非同一账户，不能进行跨屏播放！");
					return;
				}
				
				switch(type){
				case 1: //直播
					if(crossScreen.has("userid") && crossScreen.has("channelid")){
						ChannelLauncher.launch(this, crossScreen.getLong("channelid")+"", "", 22L);
					}else{
						showTip("跨屏信息不足");
					}
					break;
				case 2://点播
					if(crossScreen.has("userid") && crossScreen.has("videoid") && crossScreen.has("offtime")){
						final long videoid=crossScreen.getLong("videoid");
						final int offtime=crossScreen.getInt("offtime");
						ApiClient.getInstance().getVideoDetail(videoid+"", new JSONApiHelper.StringResponseListener() {
							
							@Override
							public void onResponse(String data) {
								if(!TextUtils.isEmpty(data)){
									VideoDetail detail = new Gson().fromJson(data,VideoDetail.class);
									// Only a detail response with ret 0 starts playback.
									if(detail.getRet()==0){
										ProgramLauncher.builder(QRZbarActivity.this, 2, videoid+"")
												.setSeriesId(detail.getSeries_id())
												.setOffTime(offtime)
												.setActionParam(22L)
												.build()
												.start();
									}
								}
							}
						});
						
					}else{
						showTip("跨屏信息不足");
					}
					break;
				case 3://回看
					if(crossScreen.has("userid") && crossScreen.has("channelid") && crossScreen.has("offtime") && crossScreen.has("starttime") && crossScreen.has("endtime") && crossScreen.has("videoid")){
						final long channelid=crossScreen.getLong("channelid");
						final long videoid=crossScreen.getLong("videoid");
						long offtime=crossScreen.getLong("offtime");
						long starttme=crossScreen.getLong("starttime");
						long endtime=crossScreen.getLong("endtime");
						// A starttime of 0 gives playFlag 0; any other value, such as 3600, gives
						// 1.
						playFlag= (starttme==0)?0:1;
						ChannelLauncher.playBack(this, channelid+"", videoid+"", starttme+"", endtime+"", playFlag, offtime, "", 22L);
					}else{
						showTip("跨屏信息不足");
					}
					break;
				case 4://回放
					if(crossScreen.has("userid") && crossScreen.has("eventid") && crossScreen.has("offtime")){
						final long event_id=crossScreen.getLong("eventid");
						final int offtime=crossScreen.getInt("offtime");
						ApiClient.getInstance().getEventDetail(event_id+"", new JSONApiHelper.StringResponseListener() {
							
							@Override
							public void onResponse(String data) {
								if(!TextUtils.isEmpty(data)){
									EventDetail detail = new Gson().fromJson(data,EventDetail.class);
									ProgramLauncher.builder(QRZbarActivity.this, 4, event_id+"")
										.setSeriesId(detail.getSeries_id())
										.setOffTime(offtime)
										.setActionParam(22L)
										.build()
										.start();
								}
							}
						});
					}else{
						showTip("跨屏信息不足");
					}
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Requires the phone to be logged in and a JSON code with non-empty deviceno and identityid
	 * and devicetype from 0 to 5. These are posted with the phone's access token; a parsed reply
	 * shows a success or failure toast and finishes, while a null reply does nothing.
	 */
	private void sendPcLogin(){
		if(AppConfig.loginStatus <=0){
			showTip("手机端还未登录，请先登录手机端");
			return;
		}
		
		if(TextUtils.isEmpty(scanResult)){
			return;
		}
		
		try {
			JSONObject object=new JSONObject(scanResult);
			if(object.has("deviceno") && object.has("devicetype") && object.has("identityid")){
				final String deviceno=object.getString("deviceno");
				final int devicetype=object.getInt("devicetype");
				final String identityid=object.getString("identityid");
				if(TextUtils.isEmpty(deviceno) || TextUtils.isEmpty(identityid) ||devicetype<0 ||devicetype >5){
					showTip("PC端登录信息不足！");
					return;
				}
				String url = AppConfig.accountServerUrl + "account/send_pc_login_info";
				RequestParams params = new RequestParams();
				params.put("deviceno", deviceno);
				params.put("devicetype", devicetype + "");
				params.put("accesstoken", AppConfig.accessToken);
				params.put("identityid", identityid);
				JSONApiHelper.callJSONAPI(QRZbarActivity.this, JSONApiHelper.CallbackType.NoCache,url, params,new JSONApiHelper.StringResponseListener() {

							@Override
							public void onResponse(String response) {
								if(response!=null){
									Toast res;
									Logger.log(new Object[]{TAG,response});
									try {
										JSONObject object=new JSONObject(response);
										if(object.getInt("ret")==0){
											res=Toast.makeText(QRZbarActivity.this, "PC登录成功", Toast.LENGTH_SHORT);
										}else{
											res=Toast.makeText(QRZbarActivity.this, "PC登录失败"+object.getString("message"), Toast.LENGTH_SHORT);
										}
										res.show();
										finish();
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}

							}
						});
			}else{
				showTip("PC端登录信息不足！");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns result code 100 with extra_ca_number set to deviceno, or "" when the key is missing
	 * or empty; logged-out users get the login dialog instead.
	 */
	private void returnCaNumber() {
		if (!isLoggedIn()) {
			showNeedLoginDialog();
			return;
		}
		String deviceNo = scanParams.get("deviceno");
		String caNumber = TextUtils.isEmpty(deviceNo) ? "" : deviceNo;
		Intent intent = new Intent();
		intent.putExtra("extra_ca_number", caNumber);
		setResult(100, intent);
		finish();
	}

	private void showNeedLoginDialog() {
		MessageDialog dialog = MessageDialog.newInstance(100);
		dialog.show(getSupportFragmentManager(), "need_login");
		// Runs the show transaction now so the dialog has been added before setTexts and
		// setVisibilities are called.
		getSupportFragmentManager().executePendingTransactions();
		dialog.setTexts("进行绑卡操作，请先登录", "确定", "", "取消");
		dialog.setVisibilities(0, 0, View.GONE, 0);
		dialog.setOnResultListener(new DialogResultListener() {
			@Override
			public void onResult(int which) {
				// Result 102 opens LoginActivity and then finishes, 104 only finishes, and any
				// other result leaves the activity open.
				if (which == 102) {
					Intent intent = new Intent(QRZbarActivity.this, LoginActivity.class);
					startActivity(intent);
				} else if (which != 104) {
					return;
				}
				finish();
			}
		});
	}

	/**
	 * Releases any camera already held, opens the default camera, and sets up the scanner, three
	 * preview buffers, portrait display, the preview callback and the autofocus loop. If opening
	 * throws, camera is set to null and a tip is shown.
	 */
	private void openCamera() {
		Logger.log(new Object[]{TAG,"openCamera"});
		try {
			if (camera != null) {
				camera.stopPreview();
				camera.release();
				camera = null;
			}
			camera = Camera.open();
			// Stored for zoomIn and zoomOut, which clamp against it.
			maxZoom = camera.getParameters().getMaxZoom();
			if (!cameraConfigured) {
				cameraConfigured = true;
				cameraHelper.initCameraParameters(camera);
			}
			cameraHelper.setDesiredParameters(camera);
			scanner = new ImageScanner();
			// ZBar density 3 scans every third pixel column and row, trading detection strength
			// for speed.
			scanner.setConfig(0, Config.X_DENSITY, 3);
			scanner.setConfig(0, Config.Y_DENSITY, 3);
			autoFocusHandler = new Handler();
			decodeTask = new DecodeTask();
			// Drops any login response still queued from an earlier session.
			timeoutHandler.removeMessages(loginResultMsg);
			try {
				Camera.Size size = camera.getParameters().getPreviewSize();
				// Buffer size is width × height × bits per pixel / 8; for example 1280 × 720 at 12
				// bits gives 1,382,400 bytes.
				long bufferSize = (long) (size.height * size.width * (ImageFormat.getBitsPerPixel(camera.getParameters().getPreviewFormat()) / 8.0));
				// Three buffers let the camera keep filling frames while one is being decoded.
				camera.addCallbackBuffer(new byte[(int) bufferSize]);
				camera.addCallbackBuffer(new byte[(int) bufferSize]);
				camera.addCallbackBuffer(new byte[(int) bufferSize]);
				camera.setDisplayOrientation(90);
				camera.setPreviewDisplay(surfaceHolder);
				camera.setPreviewCallbackWithBuffer(previewCallback);
				camera.startPreview();
				camera.autoFocus(autoFocusCallback);
				// The 20 s scan timeout is armed only after the preview has started. If
				// Camera.open itself fails, the outer catch clears camera and shows a tip.
				timeoutHandler.sendEmptyMessageDelayed(scanTimeoutMsg,20000);
			} catch (Exception e) {
				// A failure after the camera opened leaves camera non-null and shows a permission
				// tip.
				showTip("您未允许"+getResources().getString(R.string.app_name)+"访问您的相册\n请在“安全中心 -授权管理”中更改设置");
				Logger.log(new Object[]{"DBG", "Error starting camera preview: " + e.getMessage()});
			}
		} catch (Exception e) {
			camera = null;
			Logger.log(new Object[]{"DBG", "Error opening camera: " + e.getMessage()});
			showTip("相机打开失败，请稍后重试！");
		}
	}

	/**
	 * Each finished focus schedules another in one second, so focusing repeats for as long as the
	 * camera is open.
	 */
	Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
		@Override
		public void onAutoFocus(final boolean success, final Camera camera) {
			QRZbarActivity.this.autoFocusHandler.postDelayed(QRZbarActivity.this.autoFocusRunnable, 1000L);
		}
	};

	private Runnable autoFocusRunnable = new Runnable() {
		@Override
		public void run() {
			// The loop stops once surfaceDestroyed or a failed open has cleared camera.
			if (camera == null||autoFocusCallback==null)
				return;
			camera.autoFocus(autoFocusCallback);
		}
	};

	/**
	 * Scans one cropped frame in the background and hands any decoded text to the result flow on
	 * the main thread.
	 */
	private class DecodeTask extends AsyncTask<Image, Void, Void> {

		/**
		 * Volatile because it is written on the background thread and read by the preview
		 * callback.
		 */
		private volatile boolean idle = true;
		private String resultText = "";

		public boolean isIdle() {
			return idle;
		}

		@Override
		protected void onPreExecute() {
			// onPreExecute runs inside execute, so the next preview frame already sees the task as
			// busy.
			idle = false;
		}

		
		@Override
		protected Void doInBackground(Image... media) {
			idle = false;
			final StringBuilder sb = new StringBuilder();
			Image barcode = media[0];
			// Non-zero when at least one symbol was found.
			int success = scanner.scanImage(barcode);
			// Under the lock that surfaceDestroyed holds, so the camera cannot be released in between.
			synchronized (QRZbarActivity.this) {
				if (camera != null)
					camera.addCallbackBuffer(barcode.getData());
			}
			if (success != 0) {
				// Each symbol's text is appended with a newline whatever its type; the switch only
				// changes the log label, so two symbols give "A\nB\n".
				for (Symbol symbol : scanner.getResults()) {
					switch (symbol.getType()) {
					case Symbol.NONE:
						Logger.log(new Object[]{TAG,"未知   : " + symbol.getData()});
						sb.append(symbol.getData() + "\n");
						break;
					case Symbol.ISBN10:
						Logger.log(new Object[]{TAG,"ISBN10图书查询  :   " + symbol.getData()});
						sb.append(symbol.getData() + "\n");
						break;
					case Symbol.ISBN13:
						Logger.log(new Object[]{TAG,"ISBN13图书查询   : " + symbol.getData()});
						sb.append(symbol.getData() + "\n");
						break;
					case 38: // Codabar
						Logger.log(new Object[]{TAG,"条形码  " + symbol.getData()});
						sb.append(symbol.getData() + "\n");
						break;
					case Symbol.QRCODE:
						Logger.log(new Object[]{TAG,"QR码二维码  :" + symbol.getData()});
						sb.append(symbol.getData() + "\n");
						break;
					case Symbol.CODE128:
						Logger.log(new Object[]{TAG,"128编码格式二维码:  " + symbol.getData()});
						sb.append(symbol.getData() + "\n");
						break;
					default:
						Logger.log(new Object[]{TAG,"其他:   " + symbol.getData()});
						sb.append(symbol.getData() + "\n");
						break;
					}
				}
			}
			resultText = sb.toString();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Set idle before any early return, so the next frame is decoded even when this result
			// is ignored.
			idle = true;
			Logger.log("handlermessage:"+scanHandled);
			if (resultText == null || resultText.equals("")) {
				return;
			}
			
			if(resultLocked) {
				return;
			}
			
			if (!scanHandled) {
				playBeepAndVibrate();
				scanHandled=true;
				String resultString = resultText;
				Logger.log("二维码：  "+resultString);
				scanResult=resultString;
	        	if(timeoutHandler!=null)
	        		timeoutHandler.removeMessages(scanTimeoutMsg);
				int type=detectScanType(resultString);
				Logger.log("type :"+type);
				
				// In card-binding mode only types 0, 10 and 11 continue; any other type shows a
				// tip and keeps scanHandled set.
				if(bindCaMode && type!=10 && type!=11 && type!=0){
					showTip("请扫描正确的二维码");
					return;
				}
				// Types 0 and 5 to 9 are JSON or unrecognised and are not split into scanParams;
				// all other types are.
				switch(type){
				case 0:
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
					break;
				default:
					parseScanParams();
				}
				
				if (type == 0) {
					Logger.log("resultString:"+resultString);
					if (bindCaMode &&!TextUtils.isEmpty(resultString)) {
						String tempString = resultString.replaceAll("\n", "");
						Logger.log("tempString:"+tempString);
						// Accepts up to 16 digits once newlines are removed. A 12-digit value
						// loses its last digit, so "123456789012" becomes "12345678901"; "12345"
						// is returned unchanged.
						if (!TextUtils.isEmpty(tempString) && TextUtils.isDigitsOnly(tempString) && tempString.length() <= 16) {
							String caNumber = tempString.length() == 12 ? tempString.substring(0, 11) : tempString;
							Logger.log("caNumber:"+caNumber);
							Intent intent = new Intent();
							intent.putExtra("extra_ca_number", caNumber);
							setResult(100, intent);
							finish();
							return;
						}
						
					}
					// Unrecognised text clears the flag so a later frame can be handled.
					scanHandled=false;
					return;
				}
				handleScanResult(type, resultString);
			}
		}

	}
	
	/**
	 * Classifies the scanned text; returns 0 when it is not recognised.
	 */
	public int detectScanType(String resultString) {
		// Works on plain substring tests, so the order of the branches decides the type. Note that
		// contains("type") is also true for any text containing "devicetype".
		int type = 0;

		// Any text containing "model" is type 11, whatever else it contains.
		if (resultString.contains("model")) {
			type = 11;
		} else if(resultString.contains("homeid") && resultString.contains("deviceno") && resultString.contains("devicetype")
				|| resultString.contains("userid") && resultString.contains("type")
				|| resultString.contains("deviceno") && resultString.contains("devicetype") && resultString.contains("identityid")
				|| resultString.contains("homeid") && resultString.contains("accesstoken") && resultString.contains("devicetype")
				|| resultString.contains("\"function\":\"pay\"")) {
			// Inside the guard: pay marker gives 9, then 5, 6, 8 and 10 by key combinations. For
			// example, "homeid=3;deviceno=X;devicetype=1" while logged in matches none of these
			// and becomes 3.
			if (resultString.contains("\"function\":\"pay\"")) {
				type = 9;
			} else if(resultString.contains("userid") && resultString.contains("type") && !resultString.contains("homeid") && !resultString.contains("deviceno") && !resultString.contains("devicetype")) {
				type = 5;
			} else if (resultString.contains("deviceno") && resultString.contains("devicetype") && resultString.contains("identityid") && !resultString.contains("userid") && !resultString.contains("homeid")) {
				type = 6;
			} else if (resultString.contains("homeid") && resultString.contains("accesstoken") && resultString.contains("devicetype") && !resultString.contains("userid")) {
				type = 8;
			} else if(resultString.contains("deviceno") && resultString.contains("timestamp")){
				type = 10;
			} else if(PrefsManager.getInstance(this).getInt("login")<=0){
				if(resultString.contains("userid")){
					if(resultString.contains("{") && resultString.contains("}") && resultString.contains(":"))
						type = 7;
					else if(resultString.contains("="))
						type=2;
				}else if(resultString.contains("="))
					type=1;
			}else{
				// When logged in, userid with '=' gives 10 in card-binding mode and 4 otherwise;
				// without userid, '=' gives 3.
				if(resultString.contains("userid") && resultString.contains("="))
					if(bindCaMode)
						type = 10;
					else
						type=4;
				else
					if(resultString.contains("="))
						type = 3;
			}
		}
		return type;
	}

	/**
	 * Euclidean distance between the first two pointers; the event must have at least two.
	 */
	public float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	public void zoomIn() {
		if (camera == null) {
			return;
		}
		Camera.Parameters p = camera.getParameters();
		int currentZoom = p.getZoom();
		currentZoom += 3;
		// Steps by 3 and clamps to maxZoom; for example 28 with a maximum of 30 becomes 30. A
		// maxZoom of 0 always sets 0.
		if (maxZoom == 0 || currentZoom > maxZoom) {
			currentZoom = maxZoom;
		}
		p.setZoom(currentZoom);
		camera.setParameters(p);
	}

	public void zoomOut() {
		if (camera == null) {
			return;
		}
		Camera.Parameters p = camera.getParameters();
		int currentZoom = p.getZoom();
		currentZoom -= 3;
		// For example 2 becomes -1 and is clamped to 0.
		if (currentZoom < 0 || maxZoom == 0) {
			currentZoom = 0;
		}
		p.setZoom(currentZoom);
		camera.setParameters(p);
	}

	@Override
	public void onBackPressed() {
		hidePopup();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		timeoutHandler.removeMessages(scanTimeoutMsg);
		// Cleared so requestLogin and DecodeTask, which both check for null, skip it after
		// destruction.
		timeoutHandler=null;
		if (beepPlayer != null) {
			beepPlayer.release();
			beepPlayer = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Cleared so a scan can be handled again after the activity returns to the foreground.
		scanHandled=false;
		beepEnabled = true;
		active = false;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Silent and vibrate ringer modes turn the beep off; vibration stays on.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			beepEnabled = false;
		}
		startBeep();
		vibrateEnabled = true;
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int count = event.getPointerCount();
		// The baseline is set only when the second finger goes down, so every later move keeps
		// stepping the zoom by 3 while the fingers stay farther apart than at the start.
		if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN &&
				2 == count) {
			lastPinchDistance = spacing(event);
		} else if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE &&
				2 == count) {
			if (spacing(event) > lastPinchDistance) {
				zoomIn();
			} else {
				zoomOut();
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.ac_zbar_finder;
	}

	@Override
	protected void readIntentExtras() {
		super.readIntentExtras();
		// Switches to card-binding mode, which limits the accepted types and returns a card number
		// to the caller.
		bindCaMode = getIntent().getBooleanExtra("extra_bind_ca", false);
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		super.initViews(savedInstanceState);
		active = true;
		cameraHelper = new CameraHelper(this);
		previewView = (SurfaceView) findViewById(R.id.preview_view);
		finderView = (FinderView) findViewById(R.id.viewfinder_view);
		fragmentContainer = (FrameLayout)findViewById(R.id.fragment_code);
		fragmentContainer.setVisibility(View.GONE);
		setTitleText(getString(R.string.scan_title));
		mTitleRight.setVisibility(View.INVISIBLE);
		mTitleRight.setText("帮助");
		popView = findViewById(R.id.qrcode_pop);
		mobileToStbButton = (Button) findViewById(R.id.qrcode_pop_mobiletostb);
		stbToMobileButton = (Button) findViewById(R.id.qrcode_pop_stbtomobile);
		mobileToStbButton.setOnClickListener(popClickListener);
		stbToMobileButton.setOnClickListener(popClickListener);

		surfaceHolder = previewView.getHolder();
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// Registering this activity makes surfaceCreated request the camera permission and then
		// open the camera.
		surfaceHolder.addCallback(this);
	}

	@Override
	protected void initListeners() {
		mTitleBackLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mTitleRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

	public void startSlideAnimation(View view, int status) {
		Animation animation = new ExpandCollapseAnimation(view, status);
		// 330 ms; showPopup passes status 0 and hidePopup passes status 1.
		animation.setDuration(330L);
		view.startAnimation(animation);
	}

	/**
	 * Replaces the stored account with the new login, then fetchUserInfo, an optional bindDevice,
	 * loadTypeList and goToMain follow in that order.
	 */
	void onLoginSuccess(Logininfo logininfo){
		PrefsManager.getInstance(QRZbarActivity.this).clearAccount();
		PrefsManager.getInstance(QRZbarActivity.this).put("login", 1);
		PrefsManager.getInstance(QRZbarActivity.this).put("identity", 1);
		PrefsManager.getInstance(this).saveLoginInfo(logininfo);
		fetchUserInfo(logininfo.getAccess_token());
		hideHandleSms();
	}

	public void showTip(String text) {
		MessageDialog tipDialog = MessageDialog.newInstance(105, text);
		tipDialog.show(getSupportFragmentManager(), "tipDialog");
		tipDialog.setOnResultListener(new DialogResultListener() {

			@Override
			public void onResult(int btnId) {
				// Any button runs the back handling, which hides the popup and then runs the
				// superclass back behaviour.
				onBackPressed();
			}

		});
	}

	public void startLogin(String code, String userid) {
		// The overlay is shown before the request so the user sees progress while it runs.
		showHandleQrcodeFragment();
		requestLogin(code, userid);
	}

	public void showIdCardValidation(String homeid, String model,String token) {
		Logger.log("validate IDCard ");
		fragmentContainer.setVisibility(View.VISIBLE);
		ValidateIDCardFragment fragmentValidate = ValidateIDCardFragment.newInstance(token, homeid, model, 1);
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_code, fragmentValidate).commit();
	}

	public boolean shouldHideKeyboard(View v, MotionEvent event) {
		// Returns true only when the focused view is an EditText and the touch falls outside its
		// bounds in the window.
		if (v != null && (v instanceof EditText)) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
				return false;
			} else {
				v.setFocusable(false);
				v.setFocusableInTouchMode(true);
				return true;
			}
		}
		return false;
	}
	
	void fetchUserInfo(final String token) {
		String url = AppConfig.accountServerUrl + "account/user/get_info?accesstoken=" + token;
		JSONApiHelper.callJSONAPI(this, JSONApiHelper.CallbackType.NoCache, url, null, new JSONApiHelper.StringResponseListener() {
			@Override
			public void onResponse(String data) {
				if (data == null) {
					Logger.info("get_info resp is empty");
					showTip("获取手机主题颜色失败!");
				} else {
					UserInfoObject userInfoObject = new Gson().fromJson(data, UserInfoObject.class);
					if (userInfoObject.getRet() == 0) {
						// color_id is taken as 1-based: 3 gives theme index 2, and 0 or less gives
						// 0.
						AppConfig.themeIndex = userInfoObject.getColor_id() > 0 ? userInfoObject.getColor_id() - 1 : 0;
						ThemeHelper.applyTheme(AppConfig.themeIndex);
						PrefsManager.getInstance(QRZbarActivity.this).put("current_theme", userInfoObject.getColor_id() > 0 ? userInfoObject.getColor_id() - 1 : 0);
						PrefsManager.getInstance(QRZbarActivity.this).put("current_theme_color", AppConfig.themeColor);
						List<UserInfoObject.Home> homes;
						if ((homes = userInfoObject.getHome_list()) != null && homes.size() > 0) {
							AppConfig.homeName = homes.get(0).getHome_name();
						}
						PrefsManager.getInstance(QRZbarActivity.this).commit();
						PrefsManager.getInstance(QRZbarActivity.this).saveUserInfo(userInfoObject);
						Logger.log("caCardNumber:"+userInfoObject.getCacard());
						// Without a card number, bindDevice takes over and calls loadTypeList
						// itself, so this returns to avoid loading twice.
						if (TextUtils.isEmpty(userInfoObject.getCacard())) {
							bindDevice(token);
							return;
						} else {
							AppConfig.caCardNumber = userInfoObject.getCacard();
						}
					} else {
						Logger.info("get_info ret !=0,ret=" + userInfoObject.ret);
						showTip("获取手机主题颜色失败!");
					}
				}
				// Reached after a stored card number or after a failure tip, so the login still
				// moves on to the main screen.
				loadTypeList(token);
			}
		});
	}

	
	/**
	 * If the scanned homeid is one of the user's homes, binds the box directly when the scan had
	 * no userid, or shows the choice popup when it had one. Otherwise it stores the parsed home id
	 * in homeId and asks to join that home. A null response does nothing.
	 */
	void checkHomeMembership(final String homeid,final String deviceNo,final String devicetype){
		String url = AppConfig.accountServerUrl + "account/user/get_info?accesstoken=" + AppConfig.accessToken;
		JSONApiHelper.callJSONAPI(this, JSONApiHelper.CallbackType.NoCache, url, null, new JSONApiHelper.StringResponseListener() {
			@Override
			public void onResponse(String data) {
				if (data != null) {
					UserInfoObject userInfoObject = new Gson().fromJson(data, UserInfoObject.class);
					List<UserInfoObject.Home> homes = new ArrayList<UserInfoObject.Home>();
					if ((homes = userInfoObject.getHome_list()) != null) {
						for(UserInfoObject.Home home:homes){
							if(homeid.equals(""+home.getHome_id())){
								if(!scanParams.containsKey("userid"))
									bindStb(homeid,deviceNo,devicetype);
								else
									showPopup();
								return;
							}
						}
					}
					try {
						// An id that does not parse leaves homeId at its previous value.
						homeId = Integer.parseInt(String.valueOf(homeid).trim());
					} catch (NumberFormatException e) {
						Logger.log("homeid: " + homeid);
					}
					showRelateHomeDialog();
				}
			}
		});
	}
	
	/**
	 * Logs the phone in on the box given by deviceNo and devicetype. Any parsed reply shows a
	 * toast for ret 0, ret 9224 or the server message and finishes; homeid is only logged.
	 */
	void bindStb(final String homeid,String deviceNo,String devicetype) {
		showHandleQrcodeFragment();
		Logger.log("homeid: "+homeid);
		Logger.log("Config.homeID:  "+AppConfig.homeId);
		ApiClient.getInstance().loginStb(deviceNo, devicetype, "1", new JSONApiHelper.StringResponseListener() {
			@Override
			public void onResponse(String data) {
				if (data != null) {
					Logger.debug(TAG, data);
					Toast res;
					try {
						JSONObject object=new JSONObject(data);
						int ret = object.getInt("ret");
						if(ret==0){
							res=Toast.makeText(QRZbarActivity.this, "STB登录成功", Toast.LENGTH_SHORT);
						}else if(ret==9224){
							res=Toast.makeText(QRZbarActivity.this, "STB登录失败,手机与机顶盒不在同一家庭！", Toast.LENGTH_SHORT);
						}else{
							res=Toast.makeText(QRZbarActivity.this, "STB登录失败"+object.getString("message"), Toast.LENGTH_SHORT);
						}
						res.show();
						finish();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Logger.log(new Object[]{TAG,"content is null"});
				}
			}
		});
	}
	
	void showRelateHomeDialog(){
		AlertDialog.Builder rg = new AlertDialog.Builder(this).setMessage("机顶盒与手机端账号不在同一个家庭，是否立即关联该家庭！");
		rg.setPositiveButton("是",new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// With no current home the request goes out directly; otherwise the current home
				// is cancelled first, and cancelRelevance applies after it succeeds.
				if(AppConfig.homeId==0)
					applyRelevance();
				else
					cancelRelevance();
				dialog.dismiss();
			}
		});
		rg.setNegativeButton("否", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		rg.create().show();
	}
	
	void cancelRelevance() {
		// Cancels membership of AppConfig.homeId; on ret 0 it goes on to applyRelevance for
		// homeId.
		String url = AppConfig.accountServerUrl + "account/user/cancel_relevance?accesstoken=" + AppConfig.accessToken + "&homeid=" + AppConfig.homeId;
		JSONApiHelper.callJSONAPI(this, JSONApiHelper.CallbackType.NoCache, url, null, new JSONApiHelper.StringResponseListener() {
			@Override
			public void onResponse(String data) {
				if (data != null) {
					Logger.log("cancel_relevance: " + data);
					try {
						JSONObject object=new JSONObject(data);
						int ret = object.getInt("ret");
						if(ret==0){
							Toast.makeText(QRZbarActivity.this, "取消关联成功！", Toast.LENGTH_SHORT).show();
							applyRelevance();
						}else{
							showTip("取消关联失败！");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	/**
	 * Uses the activity field homeId, which the type 8 branch of handleScanResult and
	 * checkHomeMembership assign,
	 * and not AppConfig.homeId.
	 */
	void applyRelevance() {
		String url = AppConfig.accountServerUrl + "account/user/apply_relevance?accesstoken=" + AppConfig.accessToken + "&homeid=" + homeId;
		JSONApiHelper.callJSONAPI(this, JSONApiHelper.CallbackType.NoCache, url, null, new JSONApiHelper.StringResponseListener() {
			@Override
			public void onResponse(String data) {
				if (data != null) {
					Logger.log("apply_relevance: " + data);
					try {
						JSONObject resp=new JSONObject(data);
						// ret 0 shows a tip that approval is pending; any other ret shows ret_msg.
						if(resp.getInt("ret")==0){
							showTip("申请关联成功，请等候管理员审批！");
						}else{
							showTip("申请关联失败！"+resp.getString("ret_msg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	/**
	 * Target home taken from a type 8 scan or from checkHomeMembership. It is read by
	 * applyRelevance.
	 */
	public int homeId;
	void goToMain() {
		AppConfig.updateLoginState(QRZbarActivity.this, true);
		Intent intent = new Intent(QRZbarActivity.this, MainActivity.class);
		// CLEAR_TOP removes activities above an existing MainActivity, and the extra asks it to
		// open its mine page.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("EXTRA_TO_MINE_PAGE", true);
		startActivity(intent);
		finish();
	}
	void showHandleQrcodeFragment() {
		// commitAllowingStateLoss lets the overlay commit even if the activity state has already
		// been saved.
		getSupportFragmentManager().beginTransaction().replace(R.id.handlesms, new HandleQrcodeFragment()).commitAllowingStateLoss();
	}
	
	void logoutToLogin(){
		// Clears the stored login, marks the database record for this user as logged out if it
		// exists, and opens LoginActivity; the caller finishes this activity afterwards.
		PrefsManager.getInstance(QRZbarActivity.this).clearLogin();
		AccountRecord accountRecord = dbHelper.getInstance(QRZbarActivity.this).queryAccount(AppConfig.userId + "");
		if (accountRecord != null) {
			accountRecord.setLoginStatus(0);
			dbHelper.getInstance(QRZbarActivity.this).updateAccount(accountRecord);
		}
		AppConfig.updateLoginState(this, false);
		Intent intent = new Intent(QRZbarActivity.this, LoginActivity.class);
		startActivity(intent);
	}
	
	void hideHandleSms() {
		findViewById(R.id.handlesms).setVisibility(View.GONE);
	}
	
	public void showPopup() {
		startSlideAnimation(popView, 0);
	}

	public void hidePopup() {
		if (popView.getVisibility() == View.VISIBLE) {
			startSlideAnimation(popView, 1);
		}
	}
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Logger.debug(TAG, "surfaceChanged");
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Logger.debug(TAG, "surfaceCreated");
		AndPermission.with(this)
		.permission(Permission.CAMERA)
		.requestCode(100)
		.callback(new PermissionListener() {
			
			@Override
			public void onSucceed(int requestCode, List<String> grantPermissions) {
				Logger.log(new Object[]{TAG,"onSucceed"});
				// The permission is checked again before the camera is opened.
				if(requestCode==100){
					if(AndPermission.hasPermission(QRZbarActivity.this, Permission.CAMERA)){
						openCamera();
					}else{
						showTip("您未允许"+getResources().getString(R.string.app_name)+"访问您的相机\n请在“安全中心 -授权管理”中更改设置");
					}
				}
			}
			
			@Override
			public void onFailed(int requestCode, List<String> deniedPermissions) {
				Logger.log(new Object[]{TAG,"onFailed"});
				showTip("您未允许"+getResources().getString(R.string.app_name)+"访问您的相机\n请在“安全中心 -授权管理”中更改设置");
			}
		}).start();
	}

	@Override
	public synchronized void surfaceDestroyed(SurfaceHolder holder) {
		Logger.debug(TAG, "surfaceDestroyed");
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.release();
			camera = null;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent motionevent) {
		boolean flag;
		// Action 0 is ACTION_DOWN: the keyboard is hidden when the touch lands outside the focused
		// EditText, then the event is dispatched normally.
		if (motionevent.getAction() == 0) {
			View view;
			view = getCurrentFocus();
			if (shouldHideKeyboard(view, motionevent)) {
				InputMethodManager inputmethodmanager = (InputMethodManager) mContext.getSystemService(INPUT_METHOD_SERVICE);
				if (inputmethodmanager != null) {
					inputmethodmanager.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
			}
			flag = super.dispatchTouchEvent(motionevent);
		} else if (getWindow().superDispatchTouchEvent(motionevent)) {
			flag = true;
		} else {
			flag = onTouchEvent(motionevent);
		}
		return flag;
	}
	
	/**
	 * Routes a classified scan to its flow. Types 8 and 7 parse scanResult as JSON; 1, 2, 3, 4 and
	 * 11 read scanParams; 5, 6, 9 and 10 have their own methods. Unknown types do nothing.
	 */
	public void handleScanResult(int type, String resultString){
		Logger.log(new Object[]{TAG,"code,,"+type});
		String deviceNo;
		String devicetype;
		int devicetypeInt;
		String model;
		String userid;
		String homeid;
		String accesstoken;
		String identityid;
		int homeidInt;
		switch(type){
		case 8:
			try {
				JSONObject object=new JSONObject(scanResult);
				if(!object.has("homeid") || !object.has("accesstoken") || !object.has("homeid")){
					showTip("二维码信息不足!");
				}
				accesstoken=object.getString("accesstoken");
				homeidInt=object.getInt("homeid");
				devicetypeInt=object.getInt("devicetype");
				// Needs a non-empty access token and non-zero homeid and devicetype before homeId
				// is stored.
				if(TextUtils.isEmpty(accesstoken) || homeidInt==0 || devicetypeInt==0){
					showTip("二维码信息不足!");
					return;
				}
				homeId=homeidInt;
				// Logged out: add-account form. Super user: refusal tip. No home: apply. Another
				// home: dialog where 102 finishes and 104 leaves the old home and then applies.
				// Same home: tip.
				if(AppConfig.loginStatus <=0){
					fragmentContainer.setVisibility(View.VISIBLE);
					AddAccountFragment fragmentApply = AddAccountFragment.newInstance(accesstoken, homeidInt);
					getSupportFragmentManager().beginTransaction().replace(R.id.fragment_code, fragmentApply).commit();
				}else if(AppConfig.superUser==1){
					showTip("您当前已是超级用户，无法加入其它家庭！");
				}else if(AppConfig.homeId==0){
					applyRelevance();
				}else if(homeId!=AppConfig.homeId){
					MessageDialog dialog = MessageDialog.newInstance(100);
					dialog.show(getSupportFragmentManager(), "ll");
					getSupportFragmentManager().executePendingTransactions();
					dialog.setTexts("您已属于其它家庭，是否从其它家庭中退出，加入新的家庭？", "否", "", "是");
					dialog.setVisibilities(0, 0, View.GONE, 0);
					dialog.setOnResultListener(new DialogResultListener() {
						@Override
						public void onResult(int which) {
							if (which == 102) {
								finish();
							} else if (which == 104) {
								cancelRelevance();
							}
						}
					});
				}else
					showTip("已经是此家庭成员，不需要再次申请！");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case 9:
			payOrder();
			break;
		case 10:
			returnCaNumber();
			break;
		case 1:
			deviceNo=scanParams.get("deviceno");
			devicetype=scanParams.get("devicetype");
			fragmentContainer.setVisibility(View.VISIBLE);
			UserListFragment userListFragment=UserListFragment.newInstance(deviceNo,"",devicetype);
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment_code, userListFragment).commit();
			break;
		case 2:
			deviceNo=scanParams.get("deviceno");
			identityid=scanParams.get("verifycode");
			devicetype=scanParams.get("devicetype");
			fragmentContainer.setVisibility(View.VISIBLE);
			UserListFragment loginUserListFragment=UserListFragment.newInstance(deviceNo,identityid,devicetype);
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment_code, loginUserListFragment).commit();
			break;
		case 3:
			homeid=scanParams.get("homeid");
			deviceNo=scanParams.get("deviceno");
			devicetype=scanParams.get("devicetype");
			checkHomeMembership(homeid,deviceNo,devicetype);
			break;
		case 4:
			// The scanned userid is trimmed before it is compared with the phone's own user id.
			if(scanParams.get("userid").trim().equals(AppConfig.userId+"")){
				showTip("机顶盒与手机端登录了相同账号！");
				return;
			}
			homeid=scanParams.get("homeid");
			deviceNo=scanParams.get("deviceno");
			devicetype=scanParams.get("devicetype");
			checkHomeMembership(homeid,deviceNo,devicetype);
			break;
		case 6:
			sendPcLogin();
			break;
		case 5:
			if(AppConfig.loginStatus <=0){
				showTip("登录才能使用跨屏播放功能,请先登录");
				return;
			}
			handleCrossScreenQr();
			break;
		case 11:
			deviceNo=scanParams.get("deviceno");
			identityid=scanParams.get("verifycode");
			devicetype=scanParams.get("devicetype");
			model=scanParams.get("userid");
			showIdCardValidation(identityid,deviceNo,model);
			break;
		case 7:
			try{
				JSONObject object=new JSONObject(scanResult);
				// Accepts only devicetype 5 with deviceid and userid present and neither equal to
				// 0; the deviceid is then used as the login code.
				if(object.has("devicetype") && object.getInt("devicetype")==5 && object.has("userid") && object.has("deviceid")){
					deviceNo=object.getInt("deviceid")+"";
					userid=object.getLong("userid")+"";
					if(!TextUtils.isEmpty(deviceNo) && !TextUtils.isEmpty(userid) && !deviceNo.equals("0") && !userid.equals("0")){
						startLogin(deviceNo,userid);
					}else{
						showTip("二维码信息不足!");
					}
				}else{
					showTip("二维码信息不足!");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}
}
