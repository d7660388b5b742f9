/*
 * Holds the user's reservation list as read-only records; each entry pairs a channel id and name
 * with an event id, an event name and the event's start time, all read through getters.
 */
package com.melsadex.join.homed.entity;

import java.util.List;

/** The user's event reservations (reminders of a broadcast to come). */
public class OrderListObject extends BaseResponse {
    private int total;
    private List<OrderInfo> list;

    public List<OrderInfo> getOrderInfoList() { return list; }

    public static class OrderInfo {
        private String chnl_id;
        private String chnl_name;
        private String event_id;
        private String event_name;
        private long start_time;

        public String getChnl_id() { return chnl_id; }
        public String getChnl_name() { return chnl_name; }
        public String getEvent_id() { return event_id; }
        public String getEvent_name() { return event_name; }
        public long getStart_time() { return start_time; }
    }
}
