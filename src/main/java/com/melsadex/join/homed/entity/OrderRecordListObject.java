/*
 * Holds purchase order records, read through getters, that keep the amount and the times as raw
 * numbers. Formatting is left to callers: for example, a sum of 1250 cents is shown as 12.50 after
 * dividing by 100.
 */
package com.melsadex.join.homed.entity;

import java.util.List;

/** The user's purchase orders; sum in cents, times in seconds. */
public class OrderRecordListObject extends BaseResponse {
    private List<OrderRecordInfo> list;

    public List<OrderRecordInfo> getOrderInfoList() { return list; }

    public static class OrderRecordInfo {
        private String order_id;
        private String product_name;
        private long sum;
        private int payment_mode;
        private int status;
        private long order_time;
        private long expired_time;

        public String getOrder_id() { return order_id; }
        public String getProduct_name() { return product_name; }
        public long getSum() { return sum; }
        public int getPayment_mode() { return payment_mode; }
        public long getOrder_time() { return order_time; }
        public long getExpired_time() { return expired_time; }
    }
}
