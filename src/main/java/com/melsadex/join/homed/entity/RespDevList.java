package com.melsadex.join.homed.entity;

import java.util.List;

/** The devices (set-top boxes, phones) of the user's home that are online. */
public class RespDevList extends BaseResponse {
    public List<Device> list;

    public static class Device {
        public String device_id;
        public String device_type;
        public long user_id;
        public String user_name;
    }
}
