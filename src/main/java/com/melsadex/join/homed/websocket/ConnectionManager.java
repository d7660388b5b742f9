package com.melsadex.join.homed.websocket;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.event.MessageEvent;
import com.melsadex.join.homed.mobile.dispatch.Logger;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * The websocket to the push server (push messages, cast, pull and remote keys).
 *
 * Protocol: the phone connects to {@link #serverUrl} (AppConfig.webSocketUrl until the server
 * redirects it) with the query userid, accesstoken, deviceid and devicetype=3. Every frame the
 * phone sends is text "f02|" + a JSON object (an action for another device of the home, with
 * actiontype, srcuserid, dstuserid, dstdeviceid ...). Every frame the server sends is one JSON
 * object whose "actiontype" is the message code (1001 redirect, 1101, 10106, 99901 ...); it is
 * handed to the {@link MessageCallback} on the main thread as Message.what = code and
 * Message.obj = the frame's text. A lost connection is retried after five seconds as code 5.
 * Frames go out only on the connection that the server redirected to; until that one is open
 * they are kept.
 */
public class ConnectionManager {
    private static final String TAG = "ConnectionManager";
    public static final int CODE_RECONNECT = 5;
    public static String serverUrl = AppConfig.webSocketUrl;

    private static ConnectionManager instance;

    public Context context;
    public SharedPreferences.Editor editor;
    /** Set by a redirect (code 1001); -1 when on the default server. */
    public int redirectFlag = -1;
    public boolean redirected = false;

    private MessageCallback callback;
    private Client client;
    private boolean stopped = false;
    private final List<String> pending = new ArrayList<String>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface MessageCallback {
        void onMessage(Message msg);

        void onConnected();
    }

    private ConnectionManager(Context context) {
        this.context = context.getApplicationContext();
        editor = this.context.getSharedPreferences(AppConfig.prefsName, Context.MODE_PRIVATE).edit();
    }

    /** The one connection; {@link #connect()} or the first frame sent opens it. */
    public static synchronized ConnectionManager getInstance(Context context) {
        if (instance == null) {
            instance = new ConnectionManager(context);
        }
        return instance;
    }

    public void setMessageCallback(MessageCallback callback) {
        this.callback = callback;
    }

    public MessageEvent createEvent(int code, String userId, String msg) {
        return new MessageEvent(code, userId, msg);
    }

    /** (Re)opens the connection to serverUrl, closing the one in use. */
    public synchronized void connect() {
        stopped = false;
        redirected = !TextUtils.equals(serverUrl, AppConfig.webSocketUrl);
        if (client != null) client.close();
        String url = serverUrl + (serverUrl.contains("?") ? "&" : "?") + "userid=" + AppConfig.userId
                + "&accesstoken=" + AppConfig.accessToken + "&deviceid=" + AppConfig.deviceId + "&devicetype=3";
        try {
            client = new Client(new URI(url));
            client.connect();
        } catch (Exception e) {
            Logger.error(TAG, "connect " + url + ": " + e);
            retryLater();
        }
    }

    /** Closes the connection and does not retry. */
    public synchronized void stop() {
        stopped = true;
        pending.clear();
        if (client != null) client.close();
        client = null;
    }

    /** Sends a frame, or keeps it until the redirected connection is open. */
    public synchronized void sendMessage(String text) {
        if (client != null && client.isOpen() && client.redirected) {
            client.send(text);
        } else {
            pending.add(text);
            if (client == null || client.isClosed()) connect();
        }
    }

    private void retryLater() {
        if (stopped) return;
        handler.removeCallbacksAndMessages(this);
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                deliver(CODE_RECONNECT, "");
            }
        }, this, SystemClock.uptimeMillis() + 5000);
    }

    private void deliver(final int code, final String text) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) return;
                Message msg = Message.obtain();
                msg.what = code;
                msg.obj = text;
                callback.onMessage(msg);
            }
        });
    }

    private class Client extends WebSocketClient {
        /** Whether the server redirected to this connection; frames sent on the first one are lost. */
        final boolean redirected = ConnectionManager.this.redirected;

        Client(URI uri) {
            super(uri);
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            Logger.info(TAG, "connected to " + getURI());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) callback.onConnected();
                }
            });
            if (!redirected) return;
            synchronized (ConnectionManager.this) {
                for (String text : pending) send(text);
                pending.clear();
            }
        }

        @Override
        public void onMessage(String text) {
            try {
                deliver(new JSONObject(text).optInt("actiontype", -1), text);
            } catch (Exception e) {
                Logger.error(TAG, "not a message: " + text);
            }
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            Logger.info(TAG, "closed: " + code + " " + reason);
            if (client == this) retryLater();
        }

        @Override
        public void onError(Exception e) {
            Logger.error(TAG, "websocket error: " + e);
        }
    }
}
