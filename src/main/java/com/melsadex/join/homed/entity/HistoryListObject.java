package com.melsadex.join.homed.entity;

import java.util.List;

/** The programs the user watched, latest first. */
public class HistoryListObject extends BaseResponse {
    private int total;
    private List<ProgramListObject.ProgramListItem> list;

    public int getTotal() { return total; }
    public List<ProgramListObject.ProgramListItem> getHistoryList() { return list; }
}
