package com.melsadex.join.homed.entity;

import java.io.Serializable;

/** How long a purchase lasts: value units of unit (the server's unit code). */
public class UsableDuration implements Serializable {
    private int unit;
    private int value;

    public int getUnit() {
        return unit;
    }

    public int getValue() {
        return value;
    }
}
