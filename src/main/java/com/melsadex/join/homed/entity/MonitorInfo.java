/*
 * Response entity for a channel's play data. Its getter picks one demand URL from the list and
 * rewrites it through UrlUtil when a play address is configured.
 */
package com.melsadex.join.homed.entity;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.data.UrlUtil;

import java.util.List;

public class MonitorInfo extends BaseResponse {
    public List<String> demand_url;
    public List<String> rate_list;
    public String play_token;
    public String chnl_name;
    public int chnl_num;
    public long area_id;
    public int is_purchased;
    @Expose
    @SerializedName("abstract")
    private String abstract_Introduction;

    /**
     * Returns null for a null or empty list. An index past the end falls back to the first URL, so
     * position 3 on a two-item list returns item 0. A negative position still reaches get and
     * throws.
     */
    public String getDemandUrlByPosition(int position) {
        if (demand_url != null && demand_url.size() > 0) {
            String demand;
            if (position < demand_url.size()) {
                demand = demand_url.get(position);
            } else {
                demand = demand_url.get(0);
            }
            if (!TextUtils.isEmpty(AppConfig.playAddress)) {
                demand = UrlUtil.convertPlayUrl(demand);
            }
            return demand;
        } else {
            return null;
        }
    }
}
