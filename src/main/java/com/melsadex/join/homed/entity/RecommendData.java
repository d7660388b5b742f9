/*
 * Holds recommendation rows, each a RecommendList wrapping a list of RecommendInfo items;
 * getListByIndex reaches into one row. RecommendInfo is also the item type that RecommendTopData
 * uses. Its setters for id, name, link type, source and tag let callers rewrite an item in place.
 */
package com.melsadex.join.homed.entity;

import java.io.Serializable;
import java.util.List;

/** Recommendations for a program or news item: one or more lists of items. */
public class RecommendData extends BaseResponse {
    private List<RecommendList> list;

    public List<RecommendList> getRecommendList() {
        return list;
    }

    public List<RecommendInfo> getListByIndex(int index) {
        // Returns null for a missing list or for an index at or past the end, such as index 2 with
        // two rows. A row whose recommend_list is null also yields null, and the index must not be
        // negative, since only the upper bound is checked.
        return list == null || index >= list.size() ? null : list.get(index).recommend_list;
    }

    public static class RecommendList implements Serializable {
        public List<RecommendInfo> recommend_list;
    }

    public static class RecommendInfo implements Serializable {
        private String id;
        private String name;
        private int type;
        private int link_type;
        private String series_id;
        private String source;
        private String tag;
        private String release_time;
        private int comment_num;
        private int is_purchased;
        public String creater_id;
        public int status;
        private PosterList poster_list;
        private List<LabelListItem> label_list;

        public boolean isAddLookbackCorner() {
            // Unlike the program item, the corner here depends only on type 4, with no time check.
            return type == 4;
        }

        public String getId() { return id; }
        public void setId(String id) { this.id = id; }
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public int getType() { return type; }
        public int getLink_type() { return link_type; }
        public void setLink_type(int link_type) { this.link_type = link_type; }
        public String getSeries_id() { return series_id; }
        public String getSource() { return source; }
        public void setSource(String source) { this.source = source; }
        public String getTag() { return tag; }
        public void setTag(String tag) { this.tag = tag; }
        public String getRelease_time() { return release_time; }
        public int getComment_num() { return comment_num; }
        public int getIs_purchased() { return is_purchased; }
        public PosterList getPoster_list() { return poster_list; }
        public List<LabelListItem> getLabel_list() { return label_list; }
    }
}
