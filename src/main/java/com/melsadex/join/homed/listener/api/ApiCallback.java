package com.melsadex.join.homed.listener.api;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import cn.melsadex.android.net.cache.JSONApiHelper;

/**
 * An answer parsed into T. No answer (network) gives onError with -10000, an answer that does
 * not parse or is empty gives -10003; any parsed answer, whatever its ret, goes to onSuccess.
 */
public abstract class ApiCallback<T> implements JSONApiHelper.StringResponseListener {
    private final Class<T> resultClass;

    public ApiCallback(Class<T> resultClass) {
        this.resultClass = resultClass;
    }

    public abstract void onSuccess(T result);

    public void onError(Throwable error, int errorCode, String errMsg) {
    }

    @Override
    public void onResponse(String response) {
        if (response == null) {
            onError(null, -10000, "网络异常");
            return;
        }
        T result;
        try {
            result = new Gson().fromJson(response, resultClass);
        } catch (JsonParseException e) {
            onError(e, -10003, "数据异常");
            return;
        }
        if (result == null) {
            onError(null, -10003, "数据异常");
            return;
        }
        onSuccess(result);
    }
}
