/*
 * Holds a channel's event list, read through getters; each item carries its times, a status string
 * and an order flag.
 */
package com.melsadex.join.homed.entity;

import java.util.List;

/** A channel's EPG: its events between two times; status "1" to come, "0" on now, "-1" past. */
public class EventListObject extends BaseResponse {
    private int total;
    private List<EventListItem> event_list;

    public List<EventListItem> getEvent_list() {
        return event_list;
    }

    public static class EventListItem {
        private String event_id;
        private String chnl_id;
        private String event_name;
        private long start_time;
        private long end_time;
        private String status;
        /**
         * Starts at -1 rather than 0, so an item whose data never sets the field can be told apart
         * from one set to 0; the setter updates it afterwards.
         */
        private int is_order = -1;

        public String getEvent_id() { return event_id; }
        public String getEvent_name() { return event_name; }
        public long getStart_time() { return start_time; }
        public long getEnd_time() { return end_time; }
        public String getStatus() { return status; }
        public int getIs_order() { return is_order; }
        public void setIs_order(int is_order) { this.is_order = is_order; }
    }
}
