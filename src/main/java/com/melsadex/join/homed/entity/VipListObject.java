/*
 * Parses the VIP ranks on sale; each rank has an id, name, description and a condition whose
 * packages give that rank.
 */
package com.melsadex.join.homed.entity;

import java.util.List;

/** The VIP ranks on sale and the package that gives each. */
public class VipListObject extends BaseResponse {
    private List<VipInfo> rank_list;

    public List<VipInfo> getRank_list() { return rank_list; }

    public static class VipInfo {
        private String id;
        private String name;
        private String desc;
        private Condition condition;

        public String getId() { return id; }
        public String getDesc() { return desc; }
        public Condition getCondition() { return condition; }
    }

    public static class Condition {
        /**
         * package is a Java keyword, so SerializedName maps the key onto packageList, read through
         * get_package.
         */
        @com.google.gson.annotations.SerializedName("package")
        private List<VipPackageInfo> packageList;

        public List<VipPackageInfo> get_package() { return packageList; }
    }
}
