/*
 * Holds a program's mark list, where each mark is a pair of start and end time strings; both
 * classes are Serializable, so the whole list can be passed at once.
 */
package com.melsadex.join.homed.entity;

import java.io.Serializable;
import java.util.List;

/** Marks (opening, highlights) on a program's time line; start_time in seconds. */
public class MarkInfo implements Serializable {
    private List<MarkItem> mark_list;

    public List<MarkItem> getMark_list() {
        return mark_list;
    }

    public static class MarkItem implements Serializable {
        private String start_time;
        private String end_time;

        public String getStart_time() {
            return start_time;
        }

        public String getEnd_time() {
            return end_time;
        }
    }
}
