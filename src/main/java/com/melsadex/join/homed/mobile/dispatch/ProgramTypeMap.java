/*
 * Maps program type ids, keyed by their decimal string, to display styles made of a name text, an
 * icon character, a hex colour and a drawable. getInstance creates the single instance and fills
 * the static map, refilling it whenever it is found empty. getTypeStyle reads that map and falls
 * back to a typeVod style when the map is empty, the key is empty or the key is unknown. The map
 * is static and package-visible, so code in this package can change it.
 */
package com.melsadex.join.homed.mobile.dispatch;

import android.text.TextUtils;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.mobile.R;

import java.util.HashMap;

public class ProgramTypeMap {
    private static ProgramTypeMap instance;
    static HashMap<String, TypeStyle> typeMap = new HashMap<>();

    /**
     * Synchronized so two first callers cannot create two instances or fill the map at the same
     * time.
     */
    public static synchronized ProgramTypeMap getInstance() {
        if (instance == null) {
            instance = new ProgramTypeMap();
            fillTypeMap();
        } else {
            if (typeMap.size()<=0){
                fillTypeMap();
            }
        }
        return instance;
    }

    private static void fillTypeMap() {
        // Cleared first so a refill never mixes old and new entries.
        typeMap.clear();
        typeMap.put("0", new TypeStyle(0, "\u5168\u90e8", "\u4e77", "#b16b37"));

        typeMap.put("10001", new TypeStyle(10001, "", "\u4e76", "#4690e9"));
        typeMap.put("10002", new TypeStyle(10002, "", "\u4eb0", "#EBB523"));
        typeMap.put("879", new TypeStyle(879, "", "\u4f7b", "#F28300"));
        typeMap.put("926", new TypeStyle(926, "", "\u4e65", "#19B5B6"));
        typeMap.put("940", new TypeStyle(940, "", "\u4e78", "#65CCED"));

        typeMap.put("-1", new TypeStyle(-1, "\u6392\u884c\u699c", "\u5541", "#7687F1", R.drawable.ic_type_sort));
        // Keys are built with + "" so an id n is stored under String.valueOf(n), matching lookups
        // by the id's string form.
        typeMap.put(AppConfig.typeLive + "", new TypeStyle(AppConfig.typeLive, "\u7535\u89c6\u76f4\u64ad", "\uff8e", "#E7507B", R.drawable.ic_type_tv_series));
        typeMap.put(AppConfig.typeVod + "", new TypeStyle(AppConfig.typeVod, "\u7cbe\u5f69\u70b9\u64ad", "\uff9e", "#F26C60", R.drawable.ic_type_movie));
        typeMap.put(AppConfig.typeLookback + "", new TypeStyle(AppConfig.typeLookback, "\u7535\u89c6\u56de\u770b", "\u4e72", "#7687F1", R.drawable.ic_type_lookback));
        typeMap.put(AppConfig.typeVariety + "", new TypeStyle(AppConfig.typeVariety, "", "\u1f7c", "#FBA405", R.drawable.ic_type_variety));                           //综艺
        typeMap.put(AppConfig.typeMusic + "", new TypeStyle(AppConfig.typeMusic, "", "\u4e74", "#58B2D4", R.drawable.ic_type_music));                              //音乐
        typeMap.put(AppConfig.typeIpanel + "", new TypeStyle(AppConfig.typeIpanel, "", "\u4e75", "#F28300", R.drawable.ic_type_ipanel));                             //IPANEL
        typeMap.put(AppConfig.typeNews + "", new TypeStyle(AppConfig.typeNews, "", "\u4e78", "#65CCED", R.drawable.ic_type_news));                               //资讯
        typeMap.put(AppConfig.typeTvSeries + "", new TypeStyle(AppConfig.typeTvSeries, "", "\u1f8c", "#FF7C9E", R.drawable.ic_type_tv_series));                           //电视剧
        typeMap.put(AppConfig.typeSport + "", new TypeStyle(AppConfig.typeSport, "", "\uff7c", "#4690e9", R.drawable.ic_type_sport));                           //体育
        // Reuses the sport icon and colour but, through the four-argument constructor, gets the
        // generic unknown drawable.
        typeMap.put(AppConfig.typeSportOther + "", new TypeStyle(AppConfig.typeSportOther, "", "\uff7c", "#4690e9"));
        typeMap.put(AppConfig.typeEducation + "", new TypeStyle(AppConfig.typeEducation, "", "\uff6c", "#69Ba53", R.drawable.ic_type_edu));                           //教育
        typeMap.put(AppConfig.typeBaike + "", new TypeStyle(AppConfig.typeBaike, "", "\u6427", "#039be5", R.drawable.ic_type_baike));                           //知识
        typeMap.put(AppConfig.typeDocumentary + "", new TypeStyle(AppConfig.typeDocumentary, "", "\u6427", "#039be5", R.drawable.ic_type_documentary));                           //纪录片

        // These keys were already put above; HashMap.put replaces the earlier value, so each key
        // keeps only its last entry.
        typeMap.put("10001", new TypeStyle(10001, "", "\u4e76", "#4690e9"));
        typeMap.put("10002", new TypeStyle(10002, "", "\u4eb0", "#EBB523"));
        typeMap.put("879", new TypeStyle(879, "", "\u4f7b", "#F28300"));
        typeMap.put("926", new TypeStyle(926, "", "\u4e65", "#19B5B6"));
        typeMap.put("940", new TypeStyle(940, "", "\u4e78", "#65CCED"));


        // This second "-1" entry is the one kept, so its icon character is what getTypeStyle
        // returns for "-1".
        typeMap.put("-1", new TypeStyle(-1, "\u6392\u884c\u699c", "\uff66", "#7687F1", R.drawable.ic_type_sort));
    }

    public TypeStyle getTypeStyle(String type) {
        // Each fallback is a fresh object with the typeVod id, name and colour and the generic
        // drawable. Lookup is by exact string, so a key with spaces or leading zeros falls back
        // too.
        if (typeMap.size()<=0||TextUtils.isEmpty(type)){
            return new TypeStyle(AppConfig.typeVod, "\u7cbe\u5f69\u70b9\u64ad", "\uff9e", "#F26C60");
        }
        TypeStyle typeStyle = typeMap.get(type);
        if (typeStyle == null) {
            typeStyle = new TypeStyle(AppConfig.typeVod, "\u7cbe\u5f69\u70b9\u64ad", "\uff9e", "#F26C60");
        }

        return typeStyle;
    }

    /**
     * No setters; only iconRes has a getter here.
     */
    public static class TypeStyle {
        private int id;                     // id
        private String name;                // 节目总类型名称，如"电视直播"
        private String icon;                // 图标字符
        private String color;
        private int iconRes;

        public TypeStyle(int id, String name, String icon, String color) {
            this.id = id;
            this.name = name;
            this.icon = icon;
            this.color = color;
            // Styles built without a drawable get the generic unknown-type icon.
            this.iconRes=R.drawable.ic_type_unknown_1;
        }

        public TypeStyle(int id, String name, String icon, String color,int iconRes) {
            this.id = id;
            this.name = name;
            this.icon = icon;
            this.color = color;
            this.iconRes=iconRes;
        }

        public int getIconRes() {
            return iconRes;
        }
    }


}
