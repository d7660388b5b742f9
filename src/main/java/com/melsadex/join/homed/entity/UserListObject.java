/*
 * Holds a parsed list of users for a home: the home id and one item per user with id, name and
 * icon, each read through a getter.
 */
package com.melsadex.join.homed.entity;

import java.util.List;

/** The users of a home (or of a device). */
public class UserListObject extends BaseResponse {
    private long home_id;
    public String device_id;
    private List<UserListItem> user_list;

    public long getHome_id() { return home_id; }
    public List<UserListItem> getUser_list() { return user_list; }

    public static class UserListItem {
        /**
         * Kept as a string here, unlike the long user_id of UserInfoObject.
         */
        private String user_id;
        private String user_name;
        private IconUrl icon_url;

        public String getUser_id() { return user_id; }
        public String getUser_name() { return user_name; }
        public IconUrl getIcon_url() { return icon_url; }
    }
}
