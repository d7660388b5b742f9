/*
 * Turns messages pushed over a websocket connection into app actions: it starts live, on-demand,
 * timeshift or event playback, shows toasts, sends local multi-screen broadcasts, posts events to
 * the bus, and forces a logout. getInstance lazily creates the shared ConnectionManager and
 * registers a MessageHandler as its callback. It must run before a message arrives, because most
 * branches dereference the static instance and its context. onMessage switches on the message
 * code, and account-level codes first compare the payload's userid with AppConfig.userId. Playback
 * that needs server metadata fetches it asynchronously and launches from the response callback.
 * backToLogin stops the connection, marks the stored account offline, clears preferences and opens
 * the login screen.
 */
package com.melsadex.join.homed.mobile.control;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Toast;

import cn.melsadex.android.bus.BusProvider;
import cn.melsadex.android.net.cache.JSONApiHelper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.interaction.InteractionManager;
import com.melsadex.join.homed.websocket.ConnectionManager;
import com.melsadex.join.homed.data.ApiClient;
import com.melsadex.join.homed.database.AccountRecord;
import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.entity.ChannelDetail;
import com.melsadex.join.homed.entity.EventDetail;
import com.melsadex.join.homed.entity.RespDevList;
import com.melsadex.join.homed.entity.VideoDetail;
import com.melsadex.join.homed.mobile.account.LoginActivity;
import com.melsadex.join.homed.mobile.dispatch.ChannelLauncher;
import com.melsadex.join.homed.mobile.dispatch.Logger;
import com.melsadex.join.homed.mobile.dispatch.ProgramLauncher;
import com.melsadex.join.homed.pycatv.wxapi.WXPayEntryActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class PushDispatcher {

    static final String LOG_TAG = "b";

    /**
     * Shared connection, null until getInstance runs; backToLogin and the handler read its context
     * and state without null checks.
     */
    public static ConnectionManager instance;

    /**
     * Only one handler is created, and it is registered on the connection once, inside
     * getInstance.
     */
    public static MessageHandler listener;

    RespDevList.Device device = null;

    /**
     * 创建WS连接单例方法
     */
    public synchronized static ConnectionManager getInstance(Context context) {
        // The method is synchronized, so concurrent first calls create and register only one
        // handler; later calls return the same object and ignore their context argument.
        if (instance == null) {
            instance = ConnectionManager.getInstance(context);
            listener = new MessageHandler();
            instance.setMessageCallback(listener);//设置WS接收Listener
        }
        return instance;
    }

    /**
     * Precondition: getInstance has already run, since every step here goes through instance. The
     * connection is stopped before any account state is cleared.
     */
    public static void backToLogin() {
        Logger.debug(LOG_TAG, "----backToLogin-----");
        instance.stop();

        String userId = "" + AppConfig.userId;
        // Event code -110 carries the current user id, so bus subscribers hear of the logout
        // before local state is wiped.
        BusProvider.getInstance().post(instance.createEvent(-110, userId, "account offline"));

        // If no stored record matches the current user id, the login-status update is skipped and
        // logout continues.
        AccountRecord accountRecord = dbHelper.getInstance(instance.context).getAccount("" + AppConfig.userId);
        if (accountRecord != null) {
            accountRecord.setLoginStatus(0);
            dbHelper.getInstance(instance.context).updateAccount(accountRecord);
        }

        // clear() wipes every key in this preferences file, not only login keys. commit() writes
        // synchronously, so the data is gone before LoginActivity starts.
        SharedPreferences.Editor editor = instance.context.getSharedPreferences(AppConfig.prefsName, Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.commit();
        AppConfig.setLoggedIn(instance.context, false);

        Intent intent = new Intent(instance.context, LoginActivity.class);
        intent.putExtra("force_logout", true);
        // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a context that is not
        // an Activity, which this shared context may be.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        instance.context.startActivity(intent);
    }

    public static class MessageHandler implements ConnectionManager.MessageCallback {

        @Override//接收websocket返回消息回调
        public void onMessage(Message msg) {
            // msg.what holds the message code and msg.obj holds its JSON text.
            int code = msg.what;
            try {
                String message = (String) msg.obj;
                // A null or empty message leaves json as an empty object. has() checks then fail,
                // and getters for required keys throw JSONException, which is caught below. For
                // example, code 1 with an empty body throws at getLong("channelid") and launches
                // nothing.
                JSONObject json = new JSONObject();
                if (!TextUtils.isEmpty(message)) json = new JSONObject(message);
                long userid = 0;
                // userid stays 0 when the key is absent, so user-checked codes then return early
                // unless AppConfig.userId is also 0.
                if (json.has("userid")) userid = json.getLong("userid");
                switch (code) {
                    case 0://当前页面处在非多屏状态
                        Toast.makeText(instance.context, "当前页面处在非多屏状态", Toast.LENGTH_SHORT).show();
                        break;

                    case 1://播放直播频道
                        long channelid = json.getLong("channelid");
                        // This live path and the other launch paths below all pass the same 22L
                        // action value.
                        Intent intent = ChannelLauncher.buildLiveIntent(instance.context, channelid + "", "", 22L);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        instance.context.startActivity(intent);
                        break;

                    case 2://播放点播视频
                        long videoid = json.getLong("videoid");
                        // offTime is final so the anonymous response callback can read it after
                        // onMessage has returned.
                        final int offTime = json.getInt("offtime");
                        // The fetch is asynchronous and the player launches only if the response
                        // is non-empty and parses. An empty or malformed result is logged, or
                        // simply dropped, and the user sees nothing.
                        ApiClient.getInstance().getVideoInfo(videoid + "", new JSONApiHelper.StringResponseListener() {
                            @Override
                            public void onResponse(String result) {
                                VideoDetail detail = null;
                                if (!TextUtils.isEmpty(result)) {
                                    try {
                                        detail = new Gson().fromJson(result, VideoDetail.class);
                                    } catch (JsonSyntaxException e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (detail != null) {
                                    ProgramLauncher.builder(instance.context, 2, videoid + "")
                                            .setSeriesId(detail.getSeries_id()).setOffTime(offTime).setActionParam(22L).build()
                                            .startWithFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                }
                            }
                        });
                        break;

                    case 3://播放时移视频
                        // All five fields are required; if any is missing, the exception is thrown
                        // before the channel request is sent.
                        long channelid1 = json.getLong("channelid");
                        long eventid = json.getLong("eventid");
                        long offTime2 = json.getLong("offtime");
                        long starttime = json.getLong("starttime");
                        long endtime = json.getLong("endtime");
                        openTimeshift(channelid1, eventid, offTime2, starttime, endtime);
                        break;

                    case 4://播放事件节目
                        long eventid2 = json.getLong("eventid");
                        int offTime3 = json.getInt("offtime");
                        openEventDetail(eventid2, offTime3);
                        break;

                    case 5:
                        instance.connect();
                        break;

                    case 1001://推送服务器地址消息
                        int ret = json.getInt("ret");
                        if (12501 == ret) {
                            String push_ip = json.getString("ip");
                            String push_port = json.getString("port");
                            if (json.has("redirect_flag"))
                                instance.redirectFlag = json.getInt("redirect_flag");
                            if (!TextUtils.isEmpty(push_ip) && !TextUtils.isEmpty(push_port)) {
                                ConnectionManager.serverUrl = "ws://" + push_ip + ":" + push_port + "/chat";
                                instance.connect();
                            }
                        }
                        break;
                    case 1002:
                        int ret2 = json.getInt("ret");
                        // A ret of 0 restores the default websocket URL, clears both redirect
                        // fields, and stores stb_on=1 through the manager's own preferences
                        // editor. Any other ret changes nothing.
                        if (ret2 == 0) {
                            ConnectionManager.serverUrl = AppConfig.webSocketUrl;
                            instance.redirectFlag = -1;
                            instance.redirected = false;
                            instance.editor.putInt("stb_on", 1);
                            instance.editor.commit();
                        }
                        break;

                    case 1005://账号在其他终端登入
                        // Messages for another user are ignored. Returning here has the same
                        // effect as breaking, since nothing follows the switch.
                        if (userid != AppConfig.userId) return;
                        Toast.makeText(instance.context, "账号在其他终端登入！", Toast.LENGTH_SHORT).show();
                        break;

                    case 1101:
                        if (userid != AppConfig.userId) return;
                        // The whole payload is forwarded to bus subscribers unchanged as event
                        // 1101.
                        BusProvider.getInstance().post(instance.createEvent(1101, "" + AppConfig.userId, json.toString()));
                        break;

                    case 1102://关联家庭申请结果
                        if (userid != AppConfig.userId) return;
                        int permission = json.getInt("permission");
                        // Permission values other than 0 and 1 show no toast.
                        if (permission == 0) {
                            Toast.makeText(instance.context, "您的关联家庭申请已被拒绝！", Toast.LENGTH_SHORT).show();
                        } else if (permission == 1) {
                            Toast.makeText(instance.context, "您的关联家庭申请已通过！", Toast.LENGTH_SHORT).show();
                        }
                        break;

                    case 11003://正在切屏，请等待
                        // ret_msg is only logged, but if it is missing the JSONException skips the
                        // toast as well.
                        Logger.info(LOG_TAG, "ret_msg:" + json.getString("ret_msg"));
                        Toast.makeText(instance.context, "切屏进行中，请等待...", Toast.LENGTH_SHORT).show();
                        break;

                    case 11002://切屏失败
                        Logger.info(LOG_TAG, "ret_msg:" + json.getString("ret_msg"));
                        Toast.makeText(instance.context, "切屏失败", Toast.LENGTH_SHORT).show();
                        break;

                    case 10110:
                        // 10110 and 10152 send the same local action and differ only in the
                        // multi_screen_sync flag. Only receivers in this process get it.
                        Intent intent2 = new Intent("com.melsadex.mobile.action.pushscreen");
                        intent2.putExtra("multi_screen_sync", false);
                        LocalBroadcastManager.getInstance(instance.context).sendBroadcast(intent2);
                        break;

                    case 10152:
                        Intent intent3 = new Intent("com.melsadex.mobile.action.pushscreen");
                        intent3.putExtra("multi_screen_sync", true);
                        LocalBroadcastManager.getInstance(instance.context).sendBroadcast(intent3);
                        break;

                    case 10106:
                        // The seek offset is required and is sent as a long extra on the same
                        // pushscreen action.
                        long offtime = json.getLong("offtime");
                        Intent intent4 = new Intent("com.melsadex.mobile.action.pushscreen");
                        intent4.putExtra("multi_screen_seek", offtime);
                        LocalBroadcastManager.getInstance(instance.context).sendBroadcast(intent4);
                        break;

                    case 10102://密码被修改，请重新登录
                        // The user gets a toast, and then the full logout sequence runs.
                        if (userid != AppConfig.userId) return;
                        Toast.makeText(instance.context, "此账号密码已被修改，请重新登录！", Toast.LENGTH_SHORT).show();
                        backToLogin();
                        break;

                    case 99901://用户已被登出，请重新登录
                        if (userid != AppConfig.userId) return;
                        Toast.makeText(instance.context, "当前账号已被登出，请重新登录！", Toast.LENGTH_SHORT).show();
                        // The token is saved as empty before backToLogin reads the record again
                        // and resets its login status, so both changes persist.
                        AccountRecord accountRecord = dbHelper.getInstance(instance.context).getAccount("" + AppConfig.userId);
                        if (accountRecord != null) {
                            accountRecord.setToken("");
                            dbHelper.getInstance(instance.context).updateAccount(accountRecord);
                        }
                        backToLogin();
                        break;
                    case 99902://用户已被登出，请重新登录
                        if (userid != AppConfig.userId) return;
                        Toast.makeText(instance.context, "当前账号已被登出，请重新登录！", Toast.LENGTH_SHORT).show();
                        // Same handling as 99901: the token is blanked, then the user is logged
                        // out.
                        AccountRecord accountRecord2 = dbHelper.getInstance(instance.context).getAccount("" + AppConfig.userId);
                        if (accountRecord2 != null) {
                            accountRecord2.setToken("");
                            dbHelper.getInstance(instance.context).updateAccount(accountRecord2);
                        }
                        backToLogin();
                        break;
                    case 99903://账号已在其他同类型设备登录
                        // 99903, 99904, 99911, 99912, 99913, 99921, 99922, 99931 and 99941 all
                        // follow one pattern: check the user, show a toast, then call backToLogin.
                        if (userid != AppConfig.userId) return;
                        Toast.makeText(instance.context, "账号已在其他同类型设备登录！", Toast.LENGTH_SHORT).show();
                        backToLogin();
                        break;
                    case 99904://达到工作总时长限制，账号被登出
                        if (userid != AppConfig.userId) return;
                        Toast.makeText(instance.context, "达到工作总时长限制，账号被登出！", Toast.LENGTH_SHORT).show();
                        backToLogin();
                        break;
                    case 99905://账号在其他终端登出
                        // Like 1005, this only shows a toast; the session is kept.
                        if (userid != AppConfig.userId) return;
                        Toast.makeText(instance.context, "账号在其他终端登出！", Toast.LENGTH_SHORT).show();
                        break;
                    case 99911://欠费停机
                        if (userid != AppConfig.userId) return;
                        Toast.makeText(instance.context, "用户账号已欠费停机！", Toast.LENGTH_SHORT).show();
                        backToLogin();
                        break;
                    case 99912://家庭已停机
                        if (userid != AppConfig.userId) return;
                        Toast.makeText(instance.context, "当前家庭已办理停机！", Toast.LENGTH_SHORT).show();
                        backToLogin();
                        break;
                    case 99913://合约到期
                        if (userid != AppConfig.userId) return;
                        Toast.makeText(instance.context, "当前家庭合约已到期！", Toast.LENGTH_SHORT).show();
                        backToLogin();
                        break;
                    case 99921://已销户
                        if (userid != AppConfig.userId) return;
                        Toast.makeText(instance.context, "用户已办理销户！", Toast.LENGTH_SHORT).show();
                        backToLogin();
                        break;
                    case 99922://发布非法内容被销户
                        if (userid != AppConfig.userId) return;
                        Toast.makeText(instance.context, "用户发布非法内容，已被销户！", Toast.LENGTH_SHORT).show();
                        backToLogin();
                        break;
                    case 99931://系统进行升级
                        if (userid != AppConfig.userId) return;
                        Toast.makeText(instance.context, "系统进行升级，暂停服务！", Toast.LENGTH_SHORT).show();
                        backToLogin();
                        break;
                    case 99941://账号被删除
                        if (userid != AppConfig.userId) return;
                        Toast.makeText(instance.context, "用户账号已被删除！", Toast.LENGTH_SHORT).show();
                        backToLogin();
                        break;
                    case 10702://扫码支付结果
                        Logger.info("receive pay result message，open WXPayEntryActivity");
                        Intent intent5 = new Intent(instance.context, WXPayEntryActivity.class);
                        // The raw message text, not the parsed object, goes to the payment screen.
                        // The flag marks it as coming from the websocket.
                        intent5.putExtra("pay_result", message);
                        intent5.putExtra("pay_result_from_ws", true);
                        intent5.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        instance.context.startActivity(intent5);
                        // also handled like any other message
                        Logger.debug(LOG_TAG, message);
                        // reportStatusCode only acts on codes 30001–30008, so for 10702 this call
                        // just returns.
                        reportStatusCode(code, message);
                        break;
                    case 20012:
                        int interactionId = json.getInt("interaction_id");
                        // An interaction_id of 0 skips the handoff, and relation_id is read only
                        // when the id is non-zero.
                        if (interactionId != 0) {
                            int relation_id = json.getInt("relation_id");
                            InteractionManager.getInstance().handleInteraction(interactionId, relation_id);
                        }
                        break;
                    default:
                        // Every code not listed above is logged here; reportStatusCode then
                        // forwards only the 3000x room codes.
                        Logger.debug(LOG_TAG, message);
                        reportStatusCode(code, message);
                        break;
                }
            } catch (JSONException e) {
                // Any missing or mistyped field drops the whole message after the stack trace is
                // printed. Code inside async response callbacks runs later, outside this try.
                e.printStackTrace();
            }
        }

        @Override
        public void onConnected() {
            CastController.reset();
        }

    }

    /**
     * The channel details are fetched first, and the timeshift player opens only if the response
     * parses with ret 0. The label becomes the display name, or "" if it is empty. An empty
     * response or a non-zero ret is only logged.
     */
    private static void openTimeshift(final long channelid, final long eventid, final long offTime, final long starttime, final long endtime) {
        Logger.debug(LOG_TAG, "getTSInfo");
        ApiClient.getInstance().getChannelInfo(channelid + "", new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String result) {
                ChannelDetail detail;
                if (!TextUtils.isEmpty(result)) {
                    Logger.debug(LOG_TAG, result);
                    Gson gson = new GsonBuilder().create();
                    detail = gson.fromJson(result, ChannelDetail.class);
                    if (detail != null && detail.getRet() == 0) {
                        String name = "";
                        if (!TextUtils.isEmpty(detail.getLabel()))
                            name = detail.getLabel();
                        // A start time of 0 gives span 0, and any other value gives 1. For
                        // example, starttime 0 yields 0 and starttime 5000 yields 1.
                        int timeSpan = starttime == 0 ? 0 : 1;
                        Intent intent = ChannelLauncher.buildTimeshiftIntent(instance.context, channelid + "", eventid + "", starttime + "",
                                endtime + "", timeSpan, offTime, name, 22L);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        instance.context.startActivity(intent);
                    } else {
                        Logger.error(LOG_TAG, "getTSInfo getChannelInfo error");
                    }
                } else {
                    Logger.error(LOG_TAG, "getTSInfo getChannelInfo is null");
                }

            }
        });

    }

    /**
     * Mirrors the on-demand path with launch type 4: it fetches event details, then launches only
     * when the response parses into a non-null EventDetail.
     */
    private static void openEventDetail(final long eventid, final int offTime) {
        ApiClient.getInstance().getEventInfo(eventid + "", new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String result) {
                EventDetail detail = null;
                if (!TextUtils.isEmpty(result)) {
                    try {
                        detail = new Gson().fromJson(result, EventDetail.class);
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                }
                if (detail != null) {
                    ProgramLauncher.builder(instance.context, 4, eventid + "")
                            .setSeriesId(detail.getSeries_id()).setActionParam(22L).setOffTime(offTime).build()
                            .startWithFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                }
            }
        });
    }

    /**
     * The first switch logs a label for each room code. The second posts a bus event with that
     * code, the current user id and the raw message text for the same eight codes. Any other code
     * passes through both switches with no effect.
     */
    private static void reportStatusCode(int code, final String msgInfo) {
        switch (code) {
            case 30001:
                Logger.info(LOG_TAG, "下发房间状态");
                break;
            case 30002:
                Logger.info(LOG_TAG, "用户列表");
                break;
            case 30003:
                Logger.info(LOG_TAG, "房管新增");
                break;
            case 30004:
                Logger.info(LOG_TAG, "房管撤销");
                break;
            case 30005:
                Logger.info(LOG_TAG, "设为黑名单");
                break;
            case 30006:
                Logger.info(LOG_TAG, "撤销黑名单");
                break;
            case 30007://服务器发送给终端弹幕
                Logger.info(LOG_TAG, "收取弹幕（服务器发送给终端弹幕）");
                break;
            case 30008://进入房间之后返回的消息
                Logger.info(LOG_TAG, "进入房间之后返回的消息");
                break;
            default:
                break;
        }
        switch (code) {
            case 30001://下发房间状态
            case 30002://用户列表
            case 30003://房管新增
            case 30004://房管撤销
            case 30005://设为黑名单
            case 30006://撤销黑名单
            case 30007://服务器发送给终端弹幕
            case 30008://进入房间之后返回的消息

                Logger.info(LOG_TAG, "发送otto消息");
                BusProvider.getInstance().post(instance.createEvent(code, "" + AppConfig.userId, msgInfo));
                break;
        }
    }


}
