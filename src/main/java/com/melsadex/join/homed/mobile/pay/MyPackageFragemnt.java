/*
 * Lists the user's paid orders of one package type, one row per order with its product name and
 * expiry date. newInstance puts the type in the arguments, and initData reads it back into the
 * request to the order server. The answer replaces the list's adapter. Only the first page of up
 * to 50 orders is requested.
 */
package com.melsadex.join.homed.mobile.pay;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.data.JsonUtils;
import com.melsadex.join.homed.entity.OrderRecordListObject;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.base.BaseToolBarFragment;
import com.melsadex.join.homed.util.DateFormatter;

import java.util.ArrayList;
import java.util.List;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.android.net.http.RequestParams;

/**
 * The packages the signed-in user has bought (paid orders) of one package type, each with the time
 * it runs out.
 */
public class MyPackageFragemnt extends BaseToolBarFragment {
    ListView listView;
    TextView emptyText;

    /**
     * The fragment must be made here, because initData reads "package_type" from the arguments,
     * and those exist only when set by this method.
     */
    public static MyPackageFragemnt newInstance(int packageType) {
        MyPackageFragemnt fragment = new MyPackageFragemnt();
        Bundle args = new Bundle();
        args.putInt("package_type", packageType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.scr1_list_page;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        setTitleText("我的套餐");
        listView = (ListView) mRootView.findViewById(R.id.list);
        emptyText = (TextView) mRootView.findViewById(R.id.empty_text);
        // The paid orders of this user, as WXPayEntryActivity asks for them.
        RequestParams params = new RequestParams();
        params.put("accesstoken", AppConfig.accessToken);
        // The numeric user id is sent as text by concatenation, like the other values.
        params.put("targetid", AppConfig.userId + "");
        params.put("targettype", "3");
        params.put("orderstatus", "1");
        params.put("packagetype", "" + getArguments().getInt("package_type"));
        params.put("pageidx", "1");
        params.put("pagenum", "50");
        JSONApiHelper.callJSONAPI(getActivity(), JSONApiHelper.CallbackType.NoCache,
                AppConfig.orderServerUrl + "feemanager/ordermanager/get_order_list", params, new JSONApiHelper.StringResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        // An answer that arrives after the fragment has lost its activity is
                        // dropped, since the adapter needs that activity as its context.
                        if (getActivity() == null) return;
                        OrderRecordListObject obj = JsonUtils.fromJson(response, OrderRecordListObject.class);
                        List<String> rows = new ArrayList<String>();
                        if (obj != null && obj.getRet() == 0 && obj.getOrderInfoList() != null) {
                            for (OrderRecordListObject.OrderRecordInfo order : obj.getOrderInfoList()) {
                                // Each row has two lines: the product name, then 有效期至 and the
                                // expiry time as DateFormatter formats it.
                                rows.add(order.getProduct_name() + "\n有效期至 " + DateFormatter.formatDate(order.getExpired_time()));
                            }
                        }
                        // Only a null parse reads 加载失败; a ret error or an empty order list counts
                        // as having no packages. The text shows only when no row was built.
                        emptyText.setText(obj == null ? "加载失败" : "暂无套餐");
                        emptyText.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
                        listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows));
                    }
                });
    }
}
