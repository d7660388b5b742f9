/*
 * Holds one ad position's list as parsed from the server and can put its ads in playing order.
 */
package com.melsadex.join.homed.entity;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** The ads of one position; for player positions, insert_time says when (seconds) each plays. */
public class AdListResp extends BaseResponse {
    public int is_vip;
    public List<AdItem> list;

    public void sortAdByInsertTime() {
        if (list == null) return;
        Collections.sort(list, new Comparator<AdItem>() {
            @Override
            public int compare(AdItem a, AdItem b) {
                // Numeric rather than text order, so "30" sorts before "120". A null or
                // non-numeric insert_time throws NumberFormatException. Collections.sort is
                // stable, so equal times keep the server's order.
                return Long.compare(Long.parseLong(a.insert_time), Long.parseLong(b.insert_time));
            }
        });
    }

    public static class AdItem {
        public String adid;
        public String ad_url;
        public String url;
        public int link_type;
        public String show_time;
        public String duration;
        public String insert_time;
        public int is_vip;
        public String[] urls;
        public long[] url_times;
        public int[] link_types;
    }
}
