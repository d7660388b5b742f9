/*
 * Response to a praise or degrade action, holding the updated counts as strings and parsing them
 * on demand.
 */
package com.melsadex.join.homed.entity;

import com.google.gson.annotations.SerializedName;

public class PraiseOperationResponse extends BaseResponse {

    @SerializedName("degrade_num")
    public String degradeNum;

    @SerializedName("praise_num")
    public String praiseNum;

    /**
     * Parses the string count, returning 0 when it is null or not a valid long. getPraiseNum works
     * the same way.
     */
    public long getDegradeNum() {
        try {
            return Long.parseLong(degradeNum);
        } catch (Exception e) {
            return 0;
        }
    }

    public long getPraiseNum() {
        try {
            return Long.parseLong(praiseNum);
        } catch (Exception e) {
            return 0;
        }
    }
}
