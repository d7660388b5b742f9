package com.melsadex.join.homed.entity;

import java.io.Serializable;
import java.util.List;

/** A package that gives a VIP rank, with its prices and how long it lasts. */
public class VipPackageInfo implements Serializable {
    private String package_id;
    private String name;
    private int target_type;
    private List<Price> price;
    private UsableDuration usable_duration;

    public String getPackage_id() { return package_id; }
    public String getName() { return name; }
    public int getTarget_type() { return target_type; }
    public List<Price> getPrice() { return price; }
    public UsableDuration getUsable_duration() { return usable_duration; }
}
