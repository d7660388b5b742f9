package com.melsadex.join.homed.entity;

import java.io.Serializable;
import java.util.Map;

/**
 * A program's posters: "dir" is the folder URL and "list" maps a size ("246x138") to a file name
 * in it.
 */
public class PosterList implements Serializable {
    public String dir;
    public Map<String, String> list;

    /** The poster of the given size, else the first one; "" when there is none. */
    public String getPostUrlBySize(String size) {
        if (dir == null || list == null || list.isEmpty()) {
            return "";
        }
        String name = list.get(size);
        if (name == null) {
            name = list.values().iterator().next();
        }
        return dir + name;
    }

    public boolean containsPostUrlBySize(String size) {
        return dir != null && list != null && list.containsKey(size);
    }

    public boolean containsRealTimePostUrlBySize(String size) {
        return containsPostUrlBySize(size);
    }

    public String getPostUrl(String size) {
        return getPostUrlBySize(size);
    }

    public String getPostUrl() {
        return getPostUrlBySize("246x138");
    }

    /** Live posters change: the URL carries the current time so caches fetch a fresh one. */
    public String getRealtimePostUrlBySize(String size) {
        String url = getPostUrlBySize(size);
        return url.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + "t=" + System.currentTimeMillis() / 1000;
    }

    public String getRealtimePostUrl() {
        return getRealtimePostUrlBySize("246x138");
    }
}
