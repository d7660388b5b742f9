/*
 * Holds items shared to the user with the sharer's name, the reason and the share time, all read
 * through getters.
 */
package com.melsadex.join.homed.entity;

import java.util.List;

/** Programs shared to the user's home TV, with who shared them and why. */
public class ShareListObject extends BaseResponse {
    private int total;
    private List<ShareListItem> list;

    public List<ShareListItem> getList() { return list; }

    public static class ShareListItem {
        private String id;
        private String share_id;
        private String name;
        private String desc;
        private String reason;
        private String provider_id;
        private String sharer_name;
        private long share_time;
        private int times;
        private PosterList poster_list;

        public String getId() { return id; }
        public String getShare_id() { return share_id; }
        public String getName() { return name; }
        public String getDesc() { return desc; }
        public String getReason() { return reason; }
        public String getProvider_id() { return provider_id; }
        public String getSharer_name() { return sharer_name; }
        public long getShare_time() { return share_time; }
        /**
         * Despite its name, this returns the raw view count as an int, not the shortened text that
         * the program and series getShowTimes methods build.
         */
        public int getShowTimes() { return times; }
        public PosterList getPoster_list() { return poster_list; }
    }
}
