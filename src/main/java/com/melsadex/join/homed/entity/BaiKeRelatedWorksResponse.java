/*
 * A plain data holder with no logic: total and the relatedWorks list are read straight from the
 * answer, and each WorkItem describes one series and its poster.
 */
package com.melsadex.join.homed.entity;

import java.util.List;

/** The works (series) a star played in. */
public class BaiKeRelatedWorksResponse extends BaseResponse {
    public int total;
    public List<WorkItem> relatedWorks;

    public static class WorkItem {
        public String seriesId;
        public String seriesName;
        public int contentType;
        public int seriesTotal;
        public int score;
        public String year;
        public String premiereTime;
        public PosterList posterList;
    }
}
