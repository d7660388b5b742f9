package com.melsadex.join.homed.mobile.media;

import com.melsadex.join.homed.entity.TypeListObject;

import java.util.List;

/**
 * One choice in a filter row of the program list: its text, whether it stands for "all" of the
 * row, whether it is the row's selected choice, the value sent with the list request and the row's
 * filter type (100 sort, 101/102 category, 1-6 the other filters). A category choice also carries
 * the types below it.
 */
public class FilterItem {
    public String name;
    public boolean isAll;
    public boolean selected;
    public String value;
    public int filterType;
    public List<TypeListObject.TypeChildren> children;

    public FilterItem(String name, boolean isAll, boolean selected, String value, int filterType) {
        this.name = name;
        this.isAll = isAll;
        this.selected = selected;
        this.value = value;
        this.filterType = filterType;
    }
}
