/*
 * Holds one start_time and end_time pair; Serializable, like BaseResponse.
 */
package com.melsadex.join.homed.entity;

import java.io.Serializable;

public class AvailableDuration implements Serializable {
    public long start_time;
    public long end_time;
}
