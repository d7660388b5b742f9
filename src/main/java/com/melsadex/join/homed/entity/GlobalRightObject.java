package com.melsadex.join.homed.entity;

import java.util.List;

/** When the account may be used: per weekday (0 = every day), periods in seconds of the day. */
public class GlobalRightObject extends BaseResponse {
    private List<WorktimeItem> worktime;

    public List<WorktimeItem> getWorktimeList() { return worktime; }

    public static class WorktimeItem {
        private int day;
        private List<WorkperiodItem> workperiod;

        public int getDay() { return day; }
        public List<WorkperiodItem> getWorkperiodList() { return workperiod; }
    }

    public static class WorkperiodItem {
        private long start_time;
        private long end_time;

        public long getStart_time() { return start_time; }
        public long getEnd_time() { return end_time; }
    }
}
