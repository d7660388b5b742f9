/*
 * Carries one star's answer as public fields and adds getters that turn absent or list values into
 * display text.
 */
package com.melsadex.join.homed.entity;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** One star of the encyclopedia: the card of facts, the poster, follow and praise counts. */
public class BaiKeInfoResponse extends BaseResponse {
    public String subLemmaId;
    public String name;
    /**
     * Mapped to "abstract", a Java keyword that cannot be used as a field name.
     */
    @SerializedName("abstract")
    public String abstractX;
    public PosterList posterList;
    public Card card;
    public int is_follow;
    public int follow_num;
    public int praise_num;
    public int my_praise_record;

    public int getFollowNum() {
        return follow_num;
    }

    public String getPosterUrl() {
        // Empty text when no poster list came back.
        return posterList == null ? "" : posterList.getPostUrl();
    }

    public static class Card {
        public String nameC;
        public String nameE;
        public String nameOther;
        public String nation;
        public String ethnic;
        public String constellation;
        public String bloodtype;
        public String height;
        public String weight;
        public String bornPlace;
        public String bornDay;
        public String school;
        public String company;
        public List<String> career;
        public List<String> masterPiece;
        public List<String> master;

        public String getCareerString() {
            // Joins with single spaces, so ["singer","actor"] gives "singer actor", and a null or
            // empty list gives "". The two getters below work the same way.
            return career == null ? "" : TextUtils.join(" ", career);
        }

        public String getMasterPieceString() {
            return masterPiece == null ? "" : TextUtils.join(" ", masterPiece);
        }

        public String getMasterString() {
            return master == null ? "" : TextUtils.join(" ", master);
        }
    }
}
