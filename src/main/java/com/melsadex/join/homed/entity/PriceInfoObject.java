/*
 * Deserializes a price listing response: a total count and a list of PriceTargetItem entries read
 * from the JSON key list. Each item describes one target with its id, name, type codes, a list of
 * Price entries and two duration objects. These are exposed through plain getters and setters.
 */
package com.melsadex.join.homed.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PriceInfoObject extends BaseResponse{
    /**
     * Read from JSON but not returned by any getter in this class.
     */
    @Expose
    private int total;

    @Expose
    @SerializedName("list")
    private List<PriceTargetItem> target_list;

    /**
     * Returns the stored list itself, which stays null when the response has no list key.
     */
    public List<PriceTargetItem> getTarget_list() {
        return target_list;
    }
    public static class PriceTargetItem implements Serializable {
        @Expose
        private String desc;

        @Expose
        private String target_id;

        @Expose
        private String target_name;

        @Expose
        private int sub_type;

        @Expose
        private int order_type;

        @Expose
        private int target_type;

        /**
         * Holds the Price entries of this target. getPrice and setPrice pass this same list
         * reference without copying it.
         */
        @Expose
        @SerializedName("price")
        private ArrayList<Price> price;

        /**
         * Has a setter but no getter in this class.
         */
        @Expose
        private AvailableDuration available_duration;

        @Expose
        private UsableDuration usable_duration;


        public UsableDuration getUsable_duration() {
            return usable_duration;
        }

        public void setUsable_duration(UsableDuration usable_duration) {
            this.usable_duration = usable_duration;
        }


        public void setAvailable_duration(AvailableDuration available_duration) {
            this.available_duration = available_duration;
        }

        public int getTarget_type() {
            return target_type;
        }

        public void setTarget_type(int target_type) {
            this.target_type = target_type;
        }


        public int getOrder_type() {
            return order_type;
        }

        public void setOrder_type(int order_type) {
            this.order_type = order_type;
        }


        public String getTarget_name() {
            return target_name;
        }

        public void setTarget_name(String target_name) {
            this.target_name = target_name;
        }


        public String getTarget_id() {
            return target_id;
        }

        public void setTarget_id(String target_id) {
            this.target_id = target_id;
        }

        public ArrayList<Price> getPrice() {
            return price;
        }

        public void setPrice(ArrayList<Price> price) {
            this.price = price;
        }

        /**
         * desc has a getter but no setter, unlike the id, name and type fields.
         */
        public String getDesc() {
            return desc;
        }

    }
}
