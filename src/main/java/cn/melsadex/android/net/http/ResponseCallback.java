package cn.melsadex.android.net.http;

/**
 * Answer of an HTTP request, delivered on the main thread. Override the form you need and call
 * super to pass the answer on: onSuccess(int, String) -> onSuccess(String) -> onResponse(String).
 * A failed request (no connection, HTTP error) calls onFailure(Throwable, String), which goes on
 * as onSuccess(null) -> onResponse(null), so callers that only override onSuccess(String) or
 * onResponse(String) see null for a failure.
 */
public class ResponseCallback {

    public void onSuccess(int statusCode, String content) {
        onSuccess(content);
    }

    public void onSuccess(String content) {
        onResponse(content);
    }

    public void onFailure(Throwable error, String content) {
        onSuccess((String) null);
    }

    public void onResponse(String content) {
    }
}
