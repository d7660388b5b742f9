package com.melsadex.join.homed.entity;

/** The answer to a pay request: pay_info is the payment service's JSON, as a string. */
public class PayInfoObject extends BaseResponse {
    private String pay_info;

    public String getPay_info() { return pay_info; }
}
