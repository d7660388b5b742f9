/*
 * Holds the user's favourite entries; each item offers its id, name, poster and present/following
 * events through getters. The list getters are named getFavoriteList and getPosterList rather than
 * after their fields, so search by getter name when tracing where a field is used.
 */
package com.melsadex.join.homed.entity;

import java.util.List;

/** The user's favourites (channels, programs, subjects, stars). */
public class FavoriteListObject extends BaseResponse {
    private int total;
    private List<FavoriteListItem> list;

    public List<FavoriteListItem> getFavoriteList() { return list; }

    public static class FavoriteListItem {
        private String id;
        private String name;
        private int type;
        private String times;
        private int is_purchased;
        private PosterList poster_list;
        private List<PFinfo> pf_info;

        public String getId() { return id; }
        public String getName() { return name; }
        public String getTimes() { return times; }
        public int getIs_purchased() { return is_purchased; }
        public PosterList getPosterList() { return poster_list; }
        public List<PFinfo> getPf_info() { return pf_info; }
    }
}
