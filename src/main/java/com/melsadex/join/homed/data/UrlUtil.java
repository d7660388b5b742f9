package com.melsadex.join.homed.data;

import com.melsadex.join.homed.AppConfig;

/**
 * Rewrites URLs that the server hands out so that they point at a configured address.
 */
public class UrlUtil {

    /**
     * Joins a path or a full URL to base: a full URL keeps its path and query and takes the scheme,
     * host and port of base; a relative path is appended to base. A null url is returned as is.
     */
    public static String resolveUrl(String base, String url) {
        if (url == null || base == null) return url;
        String path = url;
        int scheme = url.indexOf("://");
        if (scheme >= 0) {
            int slash = url.indexOf('/', scheme + 3);
            path = slash >= 0 ? url.substring(slash) : "/";
        }
        if (base.endsWith("/") && path.startsWith("/")) return base + path.substring(1);
        if (!base.endsWith("/") && !path.startsWith("/")) return base + "/" + path;
        return base + path;
    }

    /** Points a play URL at the configured play address. */
    public static String convertPlayUrl(String url) {
        return resolveUrl(AppConfig.playAddress, url);
    }
}
