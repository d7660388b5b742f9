/*
 * Fetches the VIP ranks from ApiClient and turns them into one text row per package, with the name
 * and then the price, in a plain list on the shared list page layout. The request starts once from
 * initData. Its answer builds the rows, picks the empty-state text and sets a fresh adapter. Every
 * row opens the same ordering screen, whatever its position.
 */
package com.melsadex.join.homed.mobile.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melsadex.join.homed.data.ApiClient;
import com.melsadex.join.homed.data.JsonUtils;
import com.melsadex.join.homed.entity.Price;
import com.melsadex.join.homed.entity.VipListObject;
import com.melsadex.join.homed.entity.VipPackageInfo;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.base.BaseToolBarFragment;

import java.util.ArrayList;
import java.util.List;

import cn.melsadex.android.net.cache.JSONApiHelper;

/**
 * The membership fees: each VIP package on sale with its price. A row opens OrderVipActivity, where
 * a package is ordered.
 */
public class MembershipFeeFragment extends BaseToolBarFragment {
    /**
     * Both views are looked up from mRootView in initData, so they stay null until it has run.
     */
    ListView listView;
    TextView emptyText;

    public static MembershipFeeFragment newInstance() {
        return new MembershipFeeFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.scr1_list_page;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        setTitleText("会员资费");
        listView = (ListView) mRootView.findViewById(R.id.list);
        emptyText = (TextView) mRootView.findViewById(R.id.empty_text);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // No program leads here: the order is for none (programid 0), as OrderDetailActivity needs one.
                startActivity(new Intent(getActivity(), OrderVipActivity.class).putExtra("vodid", "0"));
            }
        });
        ApiClient.getInstance().getVipRankList(1, 50, new JSONApiHelper.StringResponseListener() {
            @Override
            public void onResponse(String response) {
                // The answer may arrive after the fragment has left its activity; without an
                // activity there is no context for the adapter, so the answer is dropped.
                if (getActivity() == null) return;
                VipListObject obj = JsonUtils.fromJson(response, VipListObject.class);
                List<String> rows = new ArrayList<String>();
                // A failed ret, a missing rank list, or a rank with no condition or no package
                // list adds no rows, so the list stays empty instead of failing.
                if (obj != null && obj.getRet() == 0 && obj.getRank_list() != null) {
                    for (VipListObject.VipInfo vip : obj.getRank_list()) {
                        if (vip.getCondition() == null || vip.getCondition().get_package() == null) continue;
                        for (VipPackageInfo pkg : vip.getCondition().get_package()) {
                            rows.add(pkg.getName() + "  " + priceText(pkg));
                        }
                    }
                }
                // The text is set on every answer but shown only when no row was built: an
                // unparsable answer reads 加载失败, while a ret error or an empty rank list reads
                // 暂无会员套餐.
                emptyText.setText(obj == null ? "加载失败" : "暂无会员套餐");
                emptyText.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
                listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows));
            }
        });
    }

    /** The first price of the package in yuan (prices are in cents). */
    static String priceText(VipPackageInfo pkg) {
        List<Price> prices = pkg.getPrice();
        // A missing or empty price list, or a first price with no amount, gives an empty string,
        // so the row shows only the name.
        if (prices == null || prices.isEmpty() || prices.get(0).getAmount() == null) return "";
        // Dividing by 100.0 keeps the cents: an amount of 1990 becomes "19.90元", and 5 becomes
        // "0.05元".
        return String.format("%.2f元", prices.get(0).getAmount() / 100.0);
    }
}
