/*
 * Sends remote-control commands from the phone to a set-top box over the push channel. A caller
 * stores an action code and its parameters through one of the send methods. Three of the four send
 * methods can ask DeviceListLoader for the home's devices. DeviceListCallback turns that list into
 * a message code for a main-looper Handler, which reports login or network problems, lets the user
 * pick among several boxes, or builds a JSON command for the current actionType and sends it with
 * the prefix "f02|". The singleton and the static selectedDevice/userDevice carry state between
 * calls, so a chosen box is reused until reset or the next list load replaces it.
 */
package com.melsadex.join.homed.mobile.control;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.DeviceListLoader;
import com.melsadex.join.homed.util.NetworkUtils;
import com.melsadex.join.homed.entity.RespDevList;
import com.melsadex.join.homed.data.ChoiceDialog;
import com.melsadex.join.homed.mobile.ChangeInfoActivity;
import com.melsadex.join.homed.mobile.dispatch.Logger;
import com.melsadex.join.homed.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CastController {

    static final String logTag = "a";

    private Context context;

    /**
     * Single shared controller; getInstance creates it on first use and afterwards only swaps its
     * context.
     */
    private static CastController instance;
    /**
     * Box that commands go to. It is set by the list callback or the choice dialog, and cleared by
     * reset and by the first getInstance call. Message 1 does nothing while it is null.
     */
    public static RespDevList.Device selectedDevice;
    /**
     * Entry from the last device list whose user_id equals AppConfig.userId. While it is null the
     * handler treats every message as a lost connection or missing login.
     */
    public static RespDevList.Device userDevice;//用户自己
    /**
     * The handler reads this when a message runs, not when it is queued, so a newer send call
     * changes what an already-pending send builds.
     */
    public long actionType = 0;
    int keyValue = -1;
    int playStatus = 0;
    /**
     * -1 means "no value": the 10106 command then leaves out the offtime key.
     */
    long offTime = -1;
    /**
     * 0 means "no value": the 10109 command then leaves out the volume key.
     */
    int volume = 0;
    JSONArray parameters = new JSONArray();
    /**
     * Only the boxes (device_type "1" or "2") from the last load, in list order; the choice
     * dialog's index maps straight back into this list.
     */
    List<RespDevList.Device> devices = new ArrayList<RespDevList.Device>();
    public LoadingDialog tipView;

    public CastController(Context context) {
        this.context = context;
        tipView = new LoadingDialog(context);
    }

    /**
     * The first call also clears both static devices. Later calls rebind the existing instance to
     * the new context, which replaces the dialog used for messages.
     */
    public static synchronized CastController getInstance(Context context) {
        if (instance == null) {
            instance = new CastController(context);
            selectedDevice = null;
            userDevice = null;
        } else {
            instance.updateContext(context);
        }
        return instance;
    }

    /**
     * Clears only the static device fields; actionType and the loaded list stay as they are.
     */
    public static void reset() {
        selectedDevice = null;
        userDevice = null;
    }

    /**
     * Sorts the loaded device list into message codes: 0 when the list is null, 1 for exactly one
     * box, 2 for none, 3 for several.
     */
    class DeviceListCallback implements DeviceListLoader.DeviceListListener {

        @Override
        public void onDeviceList(List<RespDevList.Device> devices) {
            Message msg = new Message();
            msg.what = 0;//不在线
            // Cleared first so an owner entry from an earlier load is not kept when the current
            // list lacks it.
            userDevice = null;
            CastController.this.devices = new ArrayList<RespDevList.Device>();
            if (devices != null) {
                for (RespDevList.Device device : devices) {
                    if (device.user_id == AppConfig.userId) {
                        userDevice = device;
                    }
                    if (device.device_type.equals("1") || device.device_type.equals("2")) {
                        if (device.user_id == AppConfig.userId) {
                            // With several boxes this only sets the dialog's starting state,
                            // because code 3 still asks the user to choose.
                            selectedDevice = device;//优先选择自己的盒子
                        }
                        msg.what = 1;//发送操作
                        CastController.this.devices.add(device);
                    }
                }
                // After the loop the size alone decides the code, overriding the 1 set inside it.
                // With exactly one box that box is chosen even if it belongs to another user.
                if (CastController.this.devices.size() == 1) {
                    selectedDevice = CastController.this.devices.get(0);
                    msg.what = 1;//发送操作
                } else if (CastController.this.devices.size() == 0) {
                    msg.what = 2;//没有设备
                } else {
                    msg.what = 3;//弹出窗口选择设备列表
                    ArrayList<String> names = new ArrayList<String>();
                    for (RespDevList.Device device : CastController.this.devices) {
                        // Dialog labels look like "name_id"; they are built in the same order as
                        // devices so the chosen index picks the matching box.
                        names.add(device.user_name + "_" + device.device_id);
                    }
                    msg.obj = names;
                }
            }
            // Posting to the main-looper handler moves the UI work (dialogs, toasts, activity
            // start) onto the main thread, whatever thread the loader called back on.
            handler.sendMessage(msg);
        }

    }

    /**
     * Only screen pull (10101) and remote key (10103) lead to this screen; it opens
     * ChangeInfoActivity in mode 14 with a title for the action. Other actions return without
     * doing anything.
     */
    private void openRemoteActivity() {
        if (actionType != 10101 && actionType != 10103) {
            return;
        }
        Intent intent = new Intent(context, ChangeInfoActivity.class);
        intent.putExtra("type", 14);
        Bundle bundle = new Bundle();
        bundle.putString("name", actionType == 10101 ? "拉屏" : "遥控器");
        intent.putExtra("data", bundle);
        // FLAG_ACTIVITY_NEW_TASK lets the start work when the stored context is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }

    private Handler handler = new Handler(Looper.getMainLooper()) {

        public void handleMessage(android.os.Message msg) {
            // This check runs before the switch, so even code 1 sent directly by sendKeyValue or
            // sendTimeAndVolume stops here. If the network is up, a home is set and the user is
            // logged in, the push connection is sent back to login; otherwise the message reports
            // the missing login or network.
            if (userDevice == null) {
                if (NetworkUtils.isNetworkAvailable(context) && AppConfig.homeId != 0) {
                    if (AppConfig.loginState > 0) {
                        PushDispatcher.getInstance(context);
                        PushDispatcher.backToLogin();
                        tipView.showMessage("连接已断开，正在尝试重新连接，请稍后再试！");
                    } else {
                        tipView.showMessage("登录才能使用此功能，请先登录！");
                    }
                } else {
                    tipView.showMessage("网络已断开！");
                }
                // Logged-in users still get the remote screen although nothing was sent.
                if (AppConfig.loginState > 0) {
                    openRemoteActivity();
                }
                return;
            }
            switch (msg.what) {
                // Reached only when the loader returned a null list, because any non-null list
                // ends with code 1, 2 or 3.
                case 0://未在线
                    Logger.e("盒子不在线");
                    if (AppConfig.loginState > 0) {
                        tipView.showMessage("盒子不在线");
                        openRemoteActivity();
                    } else {
                        tipView.showMessage("登录才能使用此功能，请先登录！");
                    }
                    break;
                case 2://没有设备
                    Toast.makeText(context, "没有可以多屏互动的设备", Toast.LENGTH_SHORT).show();
                    openRemoteActivity();
                    break;
                case 3://设备列表
                    ArrayList<String> names = (ArrayList<String>) msg.obj;
                    // Preselects the first entry. A choice re-enters this handler as code 1, so
                    // the command is built from the actionType current at that moment.
                    ChoiceDialog.show(context, "请选择设备", names, 0, new ChoiceDialog.ChoiceListener() {

                        @Override
                        public void onChoice(int index) {
                            // Bounds check against the current list, which a later load may have
                            // replaced while the dialog was open.
                            if (index < devices.size()) {
                                selectedDevice = devices.get(index);
                                handler.sendEmptyMessage(1);
                            }
                        }
                    });
                    break;
                case 1://发送操作
                    if (selectedDevice == null) {
                        Logger.e("mstb = null");
                        return;
                    }
                    try {
                        JSONObject object = new JSONObject();
                        // Every branch sends the user and device ids of both sides plus a fresh
                        // random UUID as sessionid. Only 10101 to 10103 also carry srchomeid and
                        // dsthomeid, both taken from AppConfig.homeId.
                        if (actionType == 10103) {//遥控按键
                            object.put("actiontype", 10103);
                            object.put("srcuserid", "" + AppConfig.userId);
                            object.put("srcdeviceid", AppConfig.deviceId);
                            object.put("srchomeid", AppConfig.homeId);
                            object.put("dstuserid", "" + selectedDevice.user_id);
                            object.put("dstdeviceid", selectedDevice.device_id);
                            object.put("dsthomeid", AppConfig.homeId);
                            object.put("sessionid", UUID.randomUUID().toString());
                            // keyValue stays -1 unless sendKeyValue set it.
                            object.put("keyvalue", keyValue);
                            Logger.d(logTag, object.toString());
                            PushDispatcher.getInstance(context).sendMessage(
                                    "f02|" + object.toString());
                        } else if (actionType == 10102) {//播放状态
                            object.put("actiontype", 10102);
                            object.put("srcuserid", "" + AppConfig.userId);
                            object.put("srcdeviceid", AppConfig.deviceId);
                            object.put("srchomeid", AppConfig.homeId);
                            object.put("dstuserid", "" + selectedDevice.user_id);
                            object.put("dstdeviceid", selectedDevice.device_id);
                            object.put("dsthomeid", AppConfig.homeId);
                            object.put("sessionid", UUID.randomUUID().toString());
                            object.put("playstatus", playStatus);
                            // Whatever array sendPlayStatus last stored, sent as given.
                            object.put("parameter", parameters);
                            Logger.d(logTag, object.toString());
                            PushDispatcher.getInstance(context).sendMessage(
                                    "f02|" + object.toString());
                        } else if (actionType == 10101) {//拉屏请求
                            object.put("actiontype", 10101);
                            object.put("srcuserid", "" + AppConfig.userId);
                            object.put("srcdeviceid", AppConfig.deviceId);
                            object.put("srchomeid", AppConfig.homeId);
                            object.put("dstuserid", "" + selectedDevice.user_id);
                            object.put("dstdeviceid", selectedDevice.device_id);
                            object.put("dsthomeid", AppConfig.homeId);
                            object.put("sessionid", UUID.randomUUID().toString());
                            Logger.d(logTag, object.toString());
                            PushDispatcher.getInstance(context).sendMessage(
                                    "f02|" + object.toString());
                        } else if (actionType == 10106) {
                            object.put("actiontype", 10106);
                            object.put("srcuserid", "" + AppConfig.userId);
                            object.put("srcdeviceid", AppConfig.deviceId);
                            object.put("dstuserid", "" + selectedDevice.user_id);
                            object.put("dstdeviceid", selectedDevice.device_id);
                            object.put("sessionid", UUID.randomUUID().toString());
                            // Example: sendTimeAndVolume(10106, -1, 0) sends the command without
                            // an offtime key.
                            if (offTime != -1) {
                                object.put("offtime", offTime);
                            }
                            Logger.d(logTag, object.toString());
                            PushDispatcher.getInstance(context).sendMessage(
                                    "f02|" + object.toString());
                        } else if (actionType == 10107) {
                            object.put("actiontype", 10107);
                            object.put("srcuserid", "" + AppConfig.userId);
                            object.put("srcdeviceid", AppConfig.deviceId);
                            object.put("dstuserid", "" + selectedDevice.user_id);
                            object.put("dstdeviceid", selectedDevice.device_id);
                            object.put("sessionid", UUID.randomUUID().toString());
                            Logger.d(logTag, object.toString());
                            PushDispatcher.getInstance(context).sendMessage(
                                    "f02|" + object.toString());
                        } else if (actionType == 10108) {
                            object.put("actiontype", 10108);
                            object.put("srcuserid", "" + AppConfig.userId);
                            object.put("srcdeviceid", AppConfig.deviceId);
                            object.put("dstuserid", "" + selectedDevice.user_id);
                            object.put("dstdeviceid", selectedDevice.device_id);
                            object.put("sessionid", UUID.randomUUID().toString());
                            Logger.d(logTag, object.toString());
                            PushDispatcher.getInstance(context).sendMessage(
                                    "f02|" + object.toString());
                        } else if (actionType == 10109) {//音量设置
                            object.put("actiontype", 10109);
                            object.put("srcuserid", "" + AppConfig.userId);
                            object.put("srcdeviceid", AppConfig.deviceId);
                            object.put("dstuserid", "" + selectedDevice.user_id);
                            object.put("dstdeviceid", selectedDevice.device_id);
                            object.put("sessionid", UUID.randomUUID().toString());
                            // A volume of 0 cannot be sent as a level; it just leaves the key out.
                            if (volume != 0) {
                                object.put("volume", volume);
                            }
                            Logger.d(logTag, object.toString());
                            PushDispatcher.getInstance(context).sendMessage(
                                    "f02|" + object.toString());
                        } else if (actionType == 10110) {
                            object.put("actiontype", 10110);
                            object.put("srcuserid", "" + AppConfig.userId);
                            object.put("srcdeviceid", AppConfig.deviceId);
                            object.put("dstuserid", "" + selectedDevice.user_id);
                            object.put("dstdeviceid", selectedDevice.device_id);
                            object.put("sessionid", UUID.randomUUID().toString());
                            Logger.d(logTag, object.toString());
                            PushDispatcher.getInstance(context).sendMessage(
                                    "f02|" + object.toString());
                        }
                    } catch (JSONException e) {
                        // When building the JSON fails, the error is only printed and nothing is
                        // sent.
                        e.printStackTrace();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Drops queued codes 0 and 1 so an older pending result does not act on the new action (codes
     * 2 and 3 stay queued). It always reloads the device list, unless no home is set, in which
     * case nothing happens.
     */
    public void sendAction(long actionType) {
        this.actionType = actionType;
        if (handler != null) {
            handler.removeMessages(0);
            handler.removeMessages(1);
        }
        if (AppConfig.homeId != 0) {
            DeviceListLoader.load(new DeviceListCallback());
        }
    }

    //远程控制
    public void sendKeyValue(long actionType, int keyValue) {
        // Reuses the chosen box and sends at once. It loads the list only when no box is chosen
        // yet. With no home and no box the call has no effect.
        this.actionType = actionType;
        this.keyValue = keyValue;
        if (handler != null) {
            handler.removeMessages(0);
            handler.removeMessages(1);
        }
        if (AppConfig.homeId != 0 && selectedDevice == null) {
            DeviceListLoader.load(new DeviceListCallback());
        } else if (selectedDevice != null) {
            handler.sendEmptyMessage(1);
        }
    }

    //播放状态
    public void sendPlayStatus(long actionType, int playStatus, JSONArray parameters) {
        // Like sendAction, it always reloads the list first, so the target box is chosen again on
        // each call.
        this.actionType = actionType;
        this.playStatus = playStatus;
        this.parameters = parameters;
        if (handler != null) {
            handler.removeMessages(0);
            handler.removeMessages(1);
        }
        if (AppConfig.homeId != 0) {
            DeviceListLoader.load(new DeviceListCallback());
        }
    }

    //定时锁机和音量设置
    public void sendTimeAndVolume(long actionType, long offTime, int volume) {
        // Never loads the device list. If no box has been chosen yet, the values are only stored,
        // and a later send will use them.
        this.actionType = actionType;
        this.offTime = offTime;
        this.volume = volume;
        if (handler != null) {
            handler.removeMessages(0);
            handler.removeMessages(1);
        }
        if (selectedDevice != null) {
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * A new dialog is created so later messages appear in the new context and not in the old one.
     */
    public void updateContext(Context context) {
        this.context = context;
        tipView = new LoadingDialog(context);
    }

}
