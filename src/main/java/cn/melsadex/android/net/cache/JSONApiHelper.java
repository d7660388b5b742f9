package cn.melsadex.android.net.cache;

import android.content.Context;

import cn.melsadex.android.net.http.HttpPoster;
import cn.melsadex.android.net.http.RequestParams;

/**
 * Calls a JSON API by GET (the params, if any, appended to the URL as its query) off the main
 * thread, and hands the answer's text to the listener on the main thread. A request that fails
 * (no connection, HTTP error) hands on null.
 */
public class JSONApiHelper {

    /** How an answer may use the cache. The callers use only these two, and both fetch from the server. */
    public enum CallbackType {
        NoCache, ForceUpdate
    }

    public interface StringResponseListener {
        /** The answer's text, or null when the request failed. Called on the main thread. */
        void onResponse(String response);
    }

    public static void callJSONAPI(Context context, CallbackType type, final String url, final RequestParams params,
                                   final StringResponseListener listener) {
        HttpPoster.runAsync(new Runnable() {
            @Override
            public void run() {
                String answer;
                try {
                    answer = HttpPoster.get(url, params);
                } catch (Exception e) {
                    answer = null;
                }
                final String response = answer;
                HttpPoster.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResponse(response);
                    }
                });
            }
        });
    }
}
