/*
 * Holds a price id and a boxed amount, which is null rather than 0 when it is never set.
 */
package com.melsadex.join.homed.entity;

import java.io.Serializable;

/** A price in cents. */
public class Price implements Serializable {
    public String priceId;
    private Integer amount;

    public Integer getAmount() {
        return amount;
    }
}
