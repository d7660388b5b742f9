/*
 * Lists the user's reserved broadcasts from now on. load sends the current time in seconds as the
 * lower bound. Each row shows the event name over the channel name and the formatted start time,
 * and a tap opens the event's channel as a type-1 program.
 */
package com.melsadex.join.homed.mobile.user;

import com.google.gson.Gson;
import com.melsadex.join.homed.data.ApiClient;
import com.melsadex.join.homed.entity.OrderListObject;
import com.melsadex.join.homed.mobile.dispatch.ProgramLauncher;
import com.melsadex.join.homed.util.DateFormatter;

import cn.melsadex.android.net.cache.JSONApiHelper;

/**
 * 我的预约: the broadcasts to come that the user reserved a reminder for (LivePlayerActivity
 * reserves them), from now on. A tap opens the event's channel.
 */
public class OrderListFragment extends ListPageFragment<OrderListObject.OrderInfo> {

    @Override
    protected void load() {
        setTitleText("我的预约");
        // The time is in whole seconds, e.g. 1700000000123 ms becomes "1700000000". Page 1 with
        // 100 entries shows at most the first 100 reservations.
        ApiClient.getInstance().getOrderList(1, 100, "" + System.currentTimeMillis() / 1000, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String response) {
                OrderListObject list = response == null ? null : new Gson().fromJson(response, OrderListObject.class);
                show(list == null ? null : list.getOrderInfoList());
            }
        });
    }

    @Override
    protected String rowText(OrderListObject.OrderInfo item) {
        return item.getEvent_name();
    }

    @Override
    protected String rowDetail(OrderListObject.OrderInfo item) {
        return item.getChnl_name() + "  " + DateFormatter.formatTime(item.getStart_time());
    }

    @Override
    protected void onRowClick(OrderListObject.OrderInfo item) {
        // Type 1 with the channel id opens the channel itself, not the reserved event.
        ProgramLauncher.builder(getActivity(), 1, item.getChnl_id()).build().start();
    }
}
