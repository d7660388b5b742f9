package com.melsadex.join.homed.entity;

/** The answer to a login: the access token and who logged in on which device and home. */
public class Logininfo extends BaseResponse {
    private String access_token;
    private String user_id;
    private long home_id;
    private long device_id;
    private String icon;
    private IconUrl icon_url;
    /** Sent with plays and orders; PrefsManager keeps it. */
    private String verify_code;
    public String last_logged_ip;
    public String last_logged_time;
    public int is_update_pwd;

    public String getAccess_token() { return access_token; }
    public String getUser_id() { return user_id; }
    public long getHome_id() { return home_id; }
    public long getDevice_id() { return device_id; }
    public String geticon() { return icon; }
    public IconUrl getIcon_url() { return icon_url; }
    public String getMessage() { return message; }
}
