/*
 * Wraps the info object of a news response. NewsInfo carries the article fields plus an image map.
 * The map's dir entry is a folder path, and its other entries map a size key to one file name or
 * to several joined by |. The image getters resolve that folder against AppConfig.slaveAddress and
 * append the file names. The count getters format praise and degrade totals for display.
 */
package com.melsadex.join.homed.entity;

import android.util.Log;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.data.UrlUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsInfoObject extends BaseResponse {

    @Expose
    private NewsInfo info;

    public NewsInfo getInfo() {
        return info;
    }

    public class NewsInfo implements Serializable {

        @Expose
        private String title;

        @Expose
        private String source;

        @Expose
        private String source_icon_font;

        @Expose
        private String provider_icon_font;

        @Expose
        @Deprecated
        private String release_time;

        @Expose
        private int times;

        @Expose
        private int type;

        @Expose
        private  int content_type;

        @Expose
        private  int score;

        @Expose
        private  int my_score;

        @Expose
        private  int my_score_record;

        @Expose
        private  int my_praise_record;

        @Expose
        private  int praise_num;

        @Expose
        private  int degrade_num;

        @Expose
        private  int score_num;

        @Expose
        private int comment_num;

        @Expose
        private int is_favorite;

        @Expose
        private String providerid;

        @Expose
        private long news_id;

        @Expose
        private String content;

        @Expose
        private List<Integer> column;

        /**
         * Keyed by size name plus the special key dir. Each value may hold several file names
         * separated by |.
         */
        @Expose
        @SerializedName("news_img_list")
        public HashMap<String, String> news_img_list;

        @Expose
        private List<String> keywords;

        public String getContent() {
            return content;
        }

        public int getMy_praise_record() {
            return my_praise_record;
        }

        /**
         * Gives an empty string unless both dir and the requested key exist. Only the first
         * |-separated name is used, so if dir resolves to a base B and the value is a.jpg|b.jpg,
         * the result is B followed by a.jpg.
         */
        public String getNewsImgBySize(String dir) {
            String poster = "";
            if (news_img_list != null && news_img_list.size() > 0 && news_img_list.containsKey("dir") && news_img_list.containsKey(dir)) {
                String str = news_img_list.get(dir);
                String path = UrlUtil.resolveUrl(AppConfig.slaveAddress, news_img_list.get("dir"));
                if (str.contains("|")) {
                    poster = path + str.split("\\|")[0];
                } else {
                    poster = path + str;
                }
            }
            return poster;
        }

        /**
         * Collects every |-separated name stored under the requested key, each prefixed with the
         * resolved dir path. The result is empty, never null, when dir or the key is missing.
         * Because map keys are unique, the loop matches at most one entry.
         */
        public List<String> getNewsPosterListBySize(String dir) {
            List<String> list = new ArrayList<>();
            String poster = "";
            if (news_img_list != null && news_img_list.size() > 0 && news_img_list.containsKey("dir")) {
                String path = UrlUtil.resolveUrl(AppConfig.slaveAddress, news_img_list.get("dir"));
                for (Map.Entry<String, String> temp : news_img_list.entrySet()) {
                    if (temp.getKey().equals(dir)) {
                        String postsize = temp.getValue();
                        Log.i("newsinfo = ","postsize = " +postsize);
                        if(postsize.contains("|")){
                            // split drops trailing empty strings, so a value ending in | adds no
                            // blank path.
                            String[] name = postsize.split("\\|");
                            Log.i("newsinfo = ","true, " +name.length);
                            for(int i = 0;i<name.length;i++){
                                poster = path + name[i];
                                list.add(poster);
                            }
                        }
                        else{
                            poster = path + postsize;
                            list.add(poster);
                        }
                    }
                }
            }

            return list;
        }

        public String getRelease_time() {
            return release_time;
        }

        /**
         * Counts of 10000 or more are divided by 10000 and given the 万 suffix, so 12345 becomes
         * 1.2345万 and 10000 becomes 1.0万. Smaller counts are shown as plain integers.
         */
        public String getShowDegrade_num() {
            String showDegradeNum = degrade_num + "";
            if (degrade_num >= 10000) {
                showDegradeNum = 1.0 * degrade_num / 10000 + "万";
            }
            return showDegradeNum;
        }

        /**
         * Uses the same 10000 threshold and 万 format as getShowDegrade_num.
         */
        public String getShowPraise_num() {
            String showPraisenum = praise_num + "";
            if (praise_num >= 10000) {
                showPraisenum = 1.0 * praise_num / 10000 + "万";
            }
            return showPraisenum;
        }

        public String getSource() {
            return source;
        }

        public String getTitle() {
            return title;
        }

        /**
         * The only setter in NewsInfo; every other field is set only by deserialization.
         */
        public void setMy_praise_record(int my_praise_record) {
            this.my_praise_record = my_praise_record;
        }
    }
}
