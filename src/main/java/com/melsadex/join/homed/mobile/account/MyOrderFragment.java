/*
 * Lists the user's orders from feemanager/ordermanager/get_order_list in a ListPageFragment:
 * unpaid ones (orderstatus 0), or paid ones (orderstatus 1) when the paid argument is set. load
 * sets the title and sends the request. The reply is parsed with Gson and passed to show, or null
 * is passed when no reply came. rowText and rowDetail give each row its text, and onRowClick opens
 * PayHistoryDetailActivity for paid orders or PayActivity otherwise, with the order's fields as
 * extras.
 */
package com.melsadex.join.homed.mobile.account;

import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.entity.OrderRecordListObject;
import com.melsadex.join.homed.mobile.pay.PayActivity;
import com.melsadex.join.homed.mobile.pay.PayHistoryDetailActivity;
import com.melsadex.join.homed.mobile.user.ListPageFragment;
import com.melsadex.join.homed.util.DateFormatter;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.http.RequestParams;

/**
 * 我的订单: the user's purchase orders that are not paid yet; a tap opens PayActivity to pay one.
 * With the argument "paid" it lists the paid ones instead (消费记录, PayHistoryListActivity), and a
 * tap shows the record.
 */
public class MyOrderFragment extends ListPageFragment<OrderRecordListObject.OrderRecordInfo> {

    public static MyOrderFragment newInstance(boolean paid) {
        MyOrderFragment fragment = new MyOrderFragment();
        Bundle args = new Bundle();
        args.putBoolean("paid", paid);
        fragment.setArguments(args);
        return fragment;
    }

    private boolean isPaidList() {
        // Without arguments, for example when the fragment is created without newInstance, the
        // unpaid list is shown.
        return getArguments() != null && getArguments().getBoolean("paid");
    }

    @Override
    protected void load() {
        setTitleText(isPaidList() ? "消费记录" : "我的订单");
        RequestParams params = new RequestParams();
        params.put("accesstoken", AppConfig.accessToken);
        params.put("orderstatus", isPaidList() ? "1" : "0");
        params.put("pageidx", "1");
        // Only the first page of 100 orders is requested.
        params.put("pagenum", "100");
        JSONApiHelper.callJSONAPI(getActivity(), JSONApiHelper.CallbackType.NoCache,
                AppConfig.serverUrl + "feemanager/ordermanager/get_order_list", params, new JSONApiHelper.StringResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        OrderRecordListObject list = response == null ? null : new Gson().fromJson(response, OrderRecordListObject.class);
                        show(list == null ? null : list.getOrderInfoList());
                    }
                });
    }

    @Override
    protected String rowText(OrderRecordListObject.OrderRecordInfo item) {
        return item.getProduct_name();
    }

    @Override
    protected String rowDetail(OrderRecordListObject.OrderRecordInfo item) {
        // The sum is divided by 100.0, so a sum of 1990 shows as ￥19.9 and 1500 as ￥15.0.
        return "￥" + item.getSum() / 100.0 + "  " + DateFormatter.formatTime(item.getOrder_time());
    }

    @Override
    protected void onRowClick(OrderRecordListObject.OrderRecordInfo item) {
        Intent intent = new Intent(getActivity(), isPaidList() ? PayHistoryDetailActivity.class : PayActivity.class);
        intent.putExtra("order_id", item.getOrder_id());
        intent.putExtra("package_name", item.getProduct_name());
        intent.putExtra("order_fee", (int) item.getSum());
        intent.putExtra("payment_mode", item.getPayment_mode());
        intent.putExtra("order_time", item.getOrder_time());
        intent.putExtra("expired_time", item.getExpired_time());
        startActivity(intent);
    }
}
