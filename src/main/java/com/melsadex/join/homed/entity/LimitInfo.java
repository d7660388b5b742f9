/*
 * Holds play-restriction windows: each entry has a start and an end time, both strings, and a list
 * of forbid records that name a device type, a service and a playback delay, also as strings.
 * Callers must parse these strings themselves, because nothing here converts or checks them.
 */
package com.melsadex.join.homed.entity;

import java.util.List;

/** Times when a channel may not be played (or watched back) on some devices. */
public class LimitInfo extends BaseResponse {
    private List<Limit_list> limit_list;

    public List<Limit_list> getLimit_list() { return limit_list; }

    public static class Limit_list {
        private String start_time;
        private String end_time;
        private List<Forbit_info> forbit_info;

        public String getStart_time() { return start_time; }
        public String getEnd_time() { return end_time; }
        public List<Forbit_info> getForbit_info() { return forbit_info; }
    }

    public static class Forbit_info {
        private String device_type;
        private String service;
        private String playback_delay;

        public String getDevice_type() { return device_type; }
        public String getService() { return service; }
        public String getPlayback_delay() { return playback_delay; }
    }
}
