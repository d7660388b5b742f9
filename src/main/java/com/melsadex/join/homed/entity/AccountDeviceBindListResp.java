package com.melsadex.join.homed.entity;

import java.util.List;

/** The users bound to the current device. */
public class AccountDeviceBindListResp extends BaseResponse {
    public List<BindUserData> userList;

    public static class BindUserData {
        public long userId;
        public String userName;
        public String nickName;
    }
}
