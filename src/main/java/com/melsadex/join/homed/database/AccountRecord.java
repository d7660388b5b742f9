package com.melsadex.join.homed.database;

/**
 * An account that signed in on this phone (dbHelper's table_account): shown in the login screen's
 * history and used for automatic login. The user id is kept as text (callers give it as a number or as text).
 */
public class AccountRecord {
    private String account;
    private String userId;
    private String password;
    private String date;
    private String homeId;
    private String iconUrl;
    private int loginType;
    private int loginStatus;
    private int passwordLength;
    private int autoLogin = 1;
    private String token = "";

    public AccountRecord(String account, Object userId, String password, String date, String homeId,
                         String iconUrl, int loginType, int loginStatus, int passwordLength) {
        this.account = account;
        this.userId = String.valueOf(userId);
        this.password = password;
        this.date = date;
        this.homeId = homeId;
        this.iconUrl = iconUrl;
        this.loginType = loginType;
        this.loginStatus = loginStatus;
        this.passwordLength = passwordLength;
    }

    public String getAccount() { return account; }
    public String getUserId() { return userId; }
    public String getPassword() { return password; }
    public String getDate() { return date; }
    public String getHomeId() { return homeId; }
    public String getIconUrl() { return iconUrl; }
    public int getLoginType() { return loginType; }
    public int getLoginStatus() { return loginStatus; }
    public void setLoginStatus(int loginStatus) { this.loginStatus = loginStatus; }
    public int getPasswordLength() { return passwordLength; }
    public int getAutoLogin() { return autoLogin; }
    public void setAutoLogin(int autoLogin) { this.autoLogin = autoLogin; }
    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
}
