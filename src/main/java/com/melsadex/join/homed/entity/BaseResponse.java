package com.melsadex.join.homed.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** What every server answer carries: ret (0 = done) and, when refused, the reason. */
public class BaseResponse implements Serializable {
    public int ret;
    @SerializedName("ret_msg")
    public String message;

    public int getRet() {
        return ret;
    }

    public String getRet_msg() {
        return message;
    }
}
