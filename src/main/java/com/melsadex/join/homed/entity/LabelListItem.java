package com.melsadex.join.homed.entity;

import java.io.Serializable;

/** A type label a program is filed under, with the top-level label it belongs to. */
public class LabelListItem implements Serializable {
    private String id;
    private String name;
    private LabelListItem toplabel;

    public String getId() { return id; }
    public LabelListItem getToplabel() { return toplabel; }
}
