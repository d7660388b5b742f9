/*
 * Wraps the followed-star list behind getters; each item gives its id, its name and a poster
 * address.
 */
package com.melsadex.join.homed.entity;

import java.util.List;

/** The stars the user follows (favourites of type 13). */
public class BaiKeFavoriteStarListResponse extends BaseResponse {
    private List<FavoriteListItem> list;

    public List<FavoriteListItem> getFavoriteList() {
        return list;
    }

    public static class FavoriteListItem {
        private String id;
        private String name;
        private PosterList poster_list;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getPosterUrl() {
            // Gives "" rather than null when the item has no poster list.
            return poster_list == null ? "" : poster_list.getPostUrl();
        }
    }
}
