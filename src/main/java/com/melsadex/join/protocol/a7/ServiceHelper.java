package com.melsadex.join.protocol.a7;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import cn.melsadex.android.net.http.HttpPoster;
import cn.melsadex.android.net.http.RequestParams;

/**
 * Calls a service at a root URL off the main thread and hands the answer, turned into an object
 * by the serializer, to a callback on the main thread. The request is: null -> GET of the root
 * URL; RequestParams -> GET with the params as query; a String -> POSTed as the body with the
 * content type; any other object -> POSTed as its JSON.
 */
public class ServiceHelper {

    public enum SerializerType {
        JSON
    }

    /**
     * Answer of a service call, on the main thread: success is false when the request failed (no
     * connection, HTTP error); result is the answer read as the result class, null when the request
     * failed or the answer could not be read. The callers override one of the two names.
     */
    public static abstract class Callback<T> {
        public void onResult(boolean success, T result) {
            onResponse(success, result);
        }

        public void onResponse(boolean success, T result) {
        }
    }

    /* The same callback under the other names the callers use. */
    public static abstract class ResultCallback<T> extends Callback<T> {}
    public static abstract class ResponseCallback<T> extends Callback<T> {}
    public static abstract class ResponseListener<T> extends Callback<T> {}
    public static abstract class ResponseHandler<T> extends Callback<T> {}
    public static abstract class DataCallback<T> extends Callback<T> {}
    public static abstract class ResultListener<T> extends Callback<T> {}

    private String rootUrl;
    private SerializerType serializerType = SerializerType.JSON;
    private String contentType = "application/json";

    public static ServiceHelper getHelper() {
        return new ServiceHelper();
    }

    public void setRootUrl(String rootUrl) {
        this.rootUrl = rootUrl;
    }

    public void setSerializerType(SerializerType serializerType) {
        this.serializerType = serializerType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public <T> void callServiceAsync(Context context, final Object request, final Class<T> resultClass,
                                     final Callback<T> callback) {
        final String url = rootUrl;
        final String type = contentType;
        HttpPoster.runAsync(new Runnable() {
            @Override
            public void run() {
                String answer;
                try {
                    if (request == null || request instanceof RequestParams) {
                        answer = HttpPoster.get(url, (RequestParams) request);
                    } else if (request instanceof String) {
                        answer = HttpPoster.post(url, (String) request, type);
                    } else {
                        answer = HttpPoster.post(url, new Gson().toJson(request), type);
                    }
                } catch (Exception e) {
                    answer = null;
                }
                T result = null;
                if (answer != null) {
                    try {
                        result = deserialize(answer, resultClass);
                    } catch (JsonParseException e) {
                        result = null;
                    }
                }
                final boolean answered = answer != null;
                final T obj = result;
                HttpPoster.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(answered, obj);
                    }
                });
            }
        });
    }

    @SuppressWarnings("unchecked")
    private <T> T deserialize(String answer, Class<T> resultClass) {
        if (resultClass == String.class) {
            return (T) answer;
        }
        return new Gson().fromJson(answer, resultClass);
    }
}
