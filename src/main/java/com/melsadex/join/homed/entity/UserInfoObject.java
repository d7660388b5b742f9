package com.melsadex.join.homed.entity;

import java.util.List;

/**
 * The logged-in user's account: names, phone, CA card, homes, VIP rank and theme, and its flags:
 * whether it is its home's super user, may grant access to the home, may use parent control and
 * has a home; whether its CA card binds it to a home, and which; the number of the home's device.
 */
public class UserInfoObject extends BaseResponse {
    private long user_id;
    private String user_name;
    private String nick_name;
    private String telephone;
    private String cacard;
    private String rank_name;
    private int color_id;
    private IconUrl icon_url;
    private List<Home> home_list;
    private int is_super_user;
    private int ca_bind_flag;
    private long bound_home_id;
    private int auth_flag;
    private int home_flag;
    private int parent_control_flag;
    private String device_no;

    public String getUser_name() { return user_name; }
    public String getNick_name() { return nick_name; }
    public String getTelephone() { return telephone; }
    public String getCacard() { return cacard; }
    public String getRank_name() { return rank_name; }
    public int getColor_id() { return color_id; }
    public IconUrl getIcon_url() { return icon_url; }
    public List<Home> getHome_list() { return home_list; }
    public int getIs_super_user() { return is_super_user; }
    public int getCa_bind_flag() { return ca_bind_flag; }
    public long getBound_home_id() { return bound_home_id; }
    public int getAuth_flag() { return auth_flag; }
    public int getHome_flag() { return home_flag; }
    public int getParent_control_flag() { return parent_control_flag; }
    public String getDevice_no() { return device_no; }

    public static class Home {
        private long home_id;
        private String home_name;

        public long getHome_id() { return home_id; }
        public String getHome_name() { return home_name; }
    }
}
