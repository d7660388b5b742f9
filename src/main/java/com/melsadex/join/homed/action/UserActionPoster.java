package com.melsadex.join.homed.action;

import android.content.Context;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.util.DateFormatter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.http.RequestParams;

/**
 * Collects what the user does (logins, plays and their states, the app going to the background
 * and back) and reports it to the server: {@link #postActions()} sends the collected actions as one
 * JSON array ("actions") with the access token to AppConfig.serverUrl + "useraction/report" and
 * keeps them when the report fails. Every action has "type" (its code) and "time" (seconds).
 * Codes: "0001" login, "0002" app to background, "0003" app to foreground, "0101" live play,
 * "0102" timeshift play, "0103" event play, "0104" video play; a play state ("post") carries the
 * code of its kind of play.
 */
public class UserActionPoster {
    private static UserActionPoster instance;

    private final Context context;
    private JSONArray pending = new JSONArray();
    private boolean sending;

    private UserActionPoster(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized UserActionPoster getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) instance = new UserActionPoster(context);
        return instance;
    }

    /** Adds an action of that code with the given name/value pairs. */
    private synchronized void add(String type, String... pairs) {
        JSONObject action = new JSONObject();
        try {
            action.put("type", type);
            action.put("time", DateFormatter.getCurrentTime());
            for (int i = 0; i + 1 < pairs.length; i += 2) action.put(pairs[i], pairs[i + 1]);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        pending.put(action);
    }

    /** Sends the collected actions (none: nothing is sent). Call on the main thread. */
    public synchronized void postActions() {
        if (sending || pending.length() == 0 || AppConfig.accessToken.isEmpty()) return;
        final JSONArray sent = pending;
        pending = new JSONArray();
        sending = true;
        RequestParams params = new RequestParams();
        params.put("accesstoken", AppConfig.accessToken);
        params.put("actions", sent.toString());
        JSONApiHelper.callJSONAPI(context, JSONApiHelper.CallbackType.NoCache, AppConfig.serverUrl + "useraction/report",
                params, new JSONApiHelper.StringResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        synchronized (UserActionPoster.this) {
                            sending = false;
                            boolean failed = response == null;
                            if (!failed) {
                                try {
                                    failed = new JSONObject(response).optInt("ret", 0) != 0;
                                } catch (JSONException e) {
                                    // not a JSON answer: counted as sent
                                }
                            }
                            if (failed) {
                                for (int i = 0; i < pending.length(); i++) sent.put(pending.opt(i));
                                pending = sent;
                            }
                        }
                    }
                });
    }

    public void post() {
        postActions();
    }

    public void flush() {
        postActions();
    }

    public void postLoginAction(String userId, String deviceId, String longitude, String latitude, String address,
                                String telephone) {
        add("0001", "userid", userId, "deviceid", deviceId, "longitude", longitude, "latitude", latitude,
                "address", address, "telephone", telephone);
        postActions();
    }

    /** The app went to the background; a play on screen is reported paused. */
    public void postAppBackground() {
        add("0002", "mediatype", "" + ActionTracker.currentType(), "mediaid", ActionTracker.currentMediaId(),
                "eventid", ActionTracker.currentEventId(), "starttime", ActionTracker.startTime,
                "playing", "" + ActionTracker.isPlaying());
        postActions();
    }

    /** The app came back; a play on screen is reported resumed. */
    public void postAppForeground() {
        add("0003", "mediatype", "" + ActionTracker.currentType(), "mediaid", ActionTracker.currentMediaId(),
                "eventid", ActionTracker.currentEventId(), "starttime", ActionTracker.startTime,
                "playing", "" + ActionTracker.isPlaying());
    }

    public void postLiveAction(String protocol, String channelId, String label, String channelName, String channelNum,
                               String action, String detail, String value) {
        add("0101", "protocol", protocol, "channelid", channelId, "label", label, "channelname", channelName,
                "channelnum", channelNum, "action", action, "detail", detail, "value", value);
    }

    public void postTimeShiftAction(String protocol, String channelId, String startTime, String endTime, String label,
                                    String channelName, String channelNum, String action, String detail, String value) {
        add("0102", "protocol", protocol, "channelid", channelId, "starttime", startTime, "endtime", endTime,
                "label", label, "channelname", channelName, "channelnum", channelNum, "action", action,
                "detail", detail, "value", value);
    }

    /** A play of an event (lookback or a paid event) of a channel. */
    public void postEventAction(String eventId, String rate, String label, String action, String startTime,
                                String endTime, String detail, String value, String channelId) {
        add("0103", "eventid", eventId, "rate", rate, "label", label, "action", action, "starttime", startTime,
                "endtime", endTime, "detail", detail, "value", value, "channelid", channelId);
    }

    public void postLookBackAction(String eventId, String rate, String label, String action, String startTime,
                                   String endTime, String detail, String value, String channelId) {
        postEventAction(eventId, rate, label, action, startTime, endTime, detail, value, channelId);
    }

    public void postAction(String eventId, String rate, String label, String action, String startTime,
                           String endTime, String detail, String value, String channelId) {
        postEventAction(eventId, rate, label, action, startTime, endTime, detail, value, channelId);
    }

    public void postVideoAction(String videoId, String rate, String label, String action, String detail, String value) {
        add("0104", "videoid", videoId, "rate", rate, "label", label, "action", action, "detail", detail,
                "value", value);
    }

    public void postAction(String videoId, String rate, String label, String action, String detail, String value) {
        postVideoAction(videoId, rate, label, action, detail, value);
    }

    /** A state of a play (a position, an error code) of the kind of play that the code names. */
    public void postPlayState(String type, String id, String state, String protocol) {
        add(type, "id", id, "state", state, "protocol", protocol);
    }

    public void post(String type, String id, String state, String protocol) {
        postPlayState(type, id, state, protocol);
    }

    public void postErrorAction(String type, String id, String errorCode, String protocol) {
        postPlayState(type, id, errorCode, protocol);
    }
}
