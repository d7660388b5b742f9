package com.melsadex.join.homed.entity;

import java.io.Serializable;

/** Present/following: an event on a channel now or next (times in seconds). */
public class PFinfo implements Serializable {
    private String id;
    private String name;
    private long start_time;
    private long end_time;

    public String getName() { return name; }
    public long getStart_time() { return start_time; }
    public long getEnd_time() { return end_time; }
}
