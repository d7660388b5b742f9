package com.melsadex.join.homed.entity;

import java.util.List;

/** The logged-in user's account: names, phone, CA card, homes, VIP rank and theme. */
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

    public String getUser_name() { return user_name; }
    public String getTelephone() { return telephone; }
    public String getCacard() { return cacard; }
    public String getRank_name() { return rank_name; }
    public int getColor_id() { return color_id; }
    public IconUrl getIcon_url() { return icon_url; }
    public List<Home> getHome_list() { return home_list; }

    public static class Home {
        private long home_id;
        private String home_name;

        public long getHome_id() { return home_id; }
        public String getHome_name() { return home_name; }
    }
}
