/*
 * Shows the purchase options from a serialized price response: at most one single-title offer in a
 * fixed card, and a list of multi-month packages in a ListView. The user picks one of them before
 * going to the order screen. readIntentExtras stores the response, initView sorts its targets into
 * singlePackage and packageList, and the show methods fill or hide the views. selectedMap and
 * packageCounts, both keyed by target id, hold the selection state: the adapter draws from them,
 * its click handlers write to them, and refreshTotalPrice sums them into the total text and the
 * buy button's enabled state. Picking the card clears the package choices, and picking a package
 * deselects the card, so the buy handler finds at most one pick.
 */
package com.melsadex.join.homed.mobile.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import cn.melsadex.android.widget.BaseListAdapter;

import com.melsadex.join.homed.PageTracker;
import com.melsadex.join.homed.entity.Price;
import com.melsadex.join.homed.entity.PriceInfoObject;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.dispatch.Logger;
import com.melsadex.join.homed.mobile.base.BaseToolBarActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PackageFeeListActivity extends BaseToolBarActivity {

    @BindView(R.id.ll_single_video)
    LinearLayout mSingleVideoPackageView;
    @BindView(R.id.tv_package_name)
    TextView mSinglePackageName;
    @BindView(R.id.tv_package_piece)
    TextView mSinglePackagePriceText;
    @BindView(R.id.tv_package_info)
    TextView mSinglePackageDesc;

    @BindView(R.id.tv_package_title)
    TextView mPackageTitleText;
    @BindView(R.id.package_listView)
    ListView mPackageListView;
    @BindView(R.id.tv_package_desc)
    TextView mPackageDesc;
    @BindView(R.id.tv_no_package)
    View mNoPackageView;
    @BindView(R.id.tv_package_total_piece)
    TextView mTotalPrice;
    @BindView(R.id.btn_buy)
    Button mToBuy;

    /**
     * Response read from the intent; when it is null or has no targets, loadPackageData shows the
     * empty view instead of any offer.
     */
    private PriceInfoObject payInfo;
    /**
     * Only passed on unchanged to the order screen in both buy paths.
     */
    private String vodId;
    /**
     * The last target with order type 1, so a later match overwrites an earlier one; stays null
     * when there is none.
     */
    private PriceInfoObject.PriceTargetItem singlePackage;
    /**
     * Targets with target type 2 and order type 0, in response order. Stays null if
     * loadPackageData returns at its first empty check.
     */
    private List<PriceInfoObject.PriceTargetItem> packageList;

    /**
     * Whether each package id is chosen. Every id is seeded false whenever the list is shown or
     * reset, and the row handlers leave at most one true. Its values are unboxed directly, so
     * every id in packageList needs an entry before getView or refreshTotalPrice runs.
     */
    private Map<String, Boolean> selectedMap = new HashMap();
    /**
     * Months per package id. Each count starts at 1 and changes by one through the row buttons,
     * which stop at 1 and at 12.
     */
    private Map<String, Integer> packageCounts = new HashMap();
    /**
     * Created only by showPackageList, so it is null when no list is shown; resetPackageSelection
     * checks for that.
     */
    private PackageFeeAdapter adapter;

    /**
     * Colors the text white when enabled and gray when disabled, so the button's look always
     * follows its state.
     */
    private void setBuyButtonEnabled(boolean paramBoolean)
    {
        this.mToBuy.setEnabled(paramBoolean);

        if (paramBoolean) {
            this.mToBuy.setTextColor(ContextCompat.getColor(this.mContext, R.color.white));
        } else {
            this.mToBuy.setTextColor(ContextCompat.getColor(this.mContext, R.color.gray_textcolor));
        }
    }

    /**
     * Targets with order type 1 become singlePackage; those with target type 2 and order type 0
     * join packageList; the rest are dropped. For example, targets (order 1), (target 2, order 0)
     * and (target 1, order 0) give one single offer and a one-entry list. If nothing usable
     * remains, the card and description are hidden and the empty view shown. Otherwise both show
     * methods run, and each handles its own empty half.
     */
    private void loadPackageData() {

        if ((this.payInfo == null) || (this.payInfo.getTarget_list() == null) || (this.payInfo.getTarget_list().size() == 0)) {

            Logger.error(" response is empty");

            hideSingleView();
            showEmptyView();
            this.mPackageDesc.setVisibility(View.GONE);

            return;
        }
        this.packageList = new ArrayList();

        for (PriceInfoObject.PriceTargetItem playListObject : this.payInfo.getTarget_list())
        {
            if (playListObject.getOrder_type() == 1)
            {
                this.singlePackage = playListObject;
            } else if ((playListObject.getTarget_type() == 2) && (playListObject.getOrder_type() == 0))
            {
                this.packageList.add(playListObject);
            }
        }

        // A response holding only items such as target type 1 with order type 0 passes the first
        // check but ends here.
        if ((this.singlePackage == null) && (this.packageList.size() == 0))
        {

            Logger.error(" package is empty");

            hideSingleView();
            showEmptyView();
            this.mPackageDesc.setVisibility(View.GONE);

            return;
        }

        showSingleView();
        showPackageList();
    }

    private void hideSingleView()
    {
        this.mSingleVideoPackageView.setVisibility(View.GONE);
    }

    private void showEmptyView() {

        this.mNoPackageView.setVisibility(View.VISIBLE);
        this.mPackageListView.setVisibility(View.GONE);
    }

    /**
     * The price is the first Price amount divided by 100, so 1500 shows as 15.0 with the currency
     * suffix. A missing or empty price list shows zero, and an empty description shows fallback
     * text.
     */
    private void showSingleView() {

        Logger.debug("PackageFeeListActivity", "showSingle");
        if (this.singlePackage == null)
        {
            Logger.info("没有单片套餐");
            hideSingleView();
            return;
        }
        this.mPackageDesc.setVisibility(View.VISIBLE);
        this.mSingleVideoPackageView.setVisibility(View.VISIBLE);
        // The card always starts unselected, which matches the buy button being disabled in
        // initView.
        this.mSingleVideoPackageView.setSelected(false);

        this.mSinglePackageName.setText(this.singlePackage.getTarget_name());
        String str = "0元";
        if ((this.singlePackage.getPrice() != null) && (this.singlePackage.getPrice().size() > 0)) {
            str = 1.0D * ((Price)this.singlePackage.getPrice().get(0)).getAmount().intValue() / 100.0D + "元";
        }
        this.mSinglePackagePriceText.setText(str);
        str = "暂无套餐信息";
        if (!TextUtils.isEmpty(this.singlePackage.getDesc())) {
            str = this.singlePackage.getDesc();
        }
        this.mSinglePackageDesc.setText(str);
    }

    /**
     * With no packages, the title is hidden, and the empty view is shown only if there is also no
     * single offer. Otherwise the total text is reset, every package id is seeded as unselected
     * with count 1, and a new adapter is attached over packageList.
     */
    private void showPackageList()
    {
        Logger.debug("PackageFeeListActivity", "showPackage");
        if ((this.packageList == null) || (this.packageList.size() == 0)) {

            Logger.info("没有套餐");
            this.mPackageTitleText.setVisibility(View.GONE);

            if (this.singlePackage == null) {
                showEmptyView();
            } else {

                this.mPackageTitleText.setVisibility(View.GONE);
                Logger.info("but 有单片的套餐");
            }
            return;
        }
        Logger.debug("PackageFeeListActivity", "SIZE:" + this.packageList.size());
        this.mPackageTitleText.setVisibility(View.VISIBLE);
        this.mPackageDesc.setVisibility(View.VISIBLE);
        this.mTotalPrice.setText("合计:￥0");

        // Seeding has to come before setAdapter, because getView unboxes both map values for each
        // row it binds.
        this.selectedMap.clear();
        this.packageCounts.clear();
        Iterator localIterator = this.packageList.iterator();
        while (localIterator.hasNext()) {
            PriceInfoObject.PriceTargetItem localObject = (PriceInfoObject.PriceTargetItem)localIterator.next();
            this.selectedMap.put(((PriceInfoObject.PriceTargetItem)localObject).getTarget_id(), Boolean.valueOf(false));
            this.packageCounts.put(((PriceInfoObject.PriceTargetItem)localObject).getTarget_id(), Integer.valueOf(1));
        }
        this.adapter = new PackageFeeAdapter(this, this.packageList);
        this.mPackageListView.setAdapter(this.adapter);
    }

    /**
     * Does the same seeding as showPackageList but keeps the existing adapter and asks it to
     * redraw. It runs when the card is chosen and at the start of every row click. With a null or
     * empty packageList the maps are just left cleared.
     */
    private void resetPackageSelection()
    {
        this.selectedMap.clear();
        this.packageCounts.clear();
        if (this.packageList != null)
        {
            if (this.packageList.size() == 0) {
                return;
            }
            Iterator localIterator = this.packageList.iterator();
            while (localIterator.hasNext()) {
                PriceInfoObject.PriceTargetItem priceTargetItem = (PriceInfoObject.PriceTargetItem)localIterator.next();
                this.selectedMap.put(priceTargetItem.getTarget_id(), Boolean.valueOf(false));
                this.packageCounts.put(priceTargetItem.getTarget_id(), Integer.valueOf(1));
            }
            if (this.adapter != null) {
                this.adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Sets the total from the card's first price: an amount of 800 shows 8.0 and enables buying. A
     * zero or missing price leaves the button disabled.
     */
    private void refreshSinglePrice()
    {
        int i = 0;
        if (this.singlePackage != null && this.singlePackage.getPrice() != null && this.singlePackage.getPrice().size() > 0) {
            i = ((Price)this.singlePackage.getPrice().get(0)).getAmount().intValue();
        }
        boolean bool;
        if (i != 0) {
            bool = true;
        } else {
            bool = false;
        }
        setBuyButtonEnabled(bool);
        this.mTotalPrice.setText("合计:￥" + 1.0D * i / 100.0D);
    }

    /**
     * Adds amount × count over the selected packages. For example, one selected package with
     * amount 1500 and count 3 gives 4500, which shows as 45.0 and enables buying. Entries with no
     * count or no prices add nothing, and any zero sum, including no selection, disables the
     * button. Needs a non-null packageList, which holds whenever a row exists to call this.
     */
    private void refreshTotalPrice()
    {
        int i = 0;
        Iterator localIterator = this.packageList.iterator();
        while (localIterator.hasNext()) {
            PriceInfoObject.PriceTargetItem localObject = (PriceInfoObject.PriceTargetItem)localIterator.next();
            if (((Boolean)this.selectedMap.get(((PriceInfoObject.PriceTargetItem)localObject).getTarget_id())).booleanValue())
            {
                if ((this.packageCounts.get(((PriceInfoObject.PriceTargetItem)localObject).getTarget_id()) != null) && (((PriceInfoObject.PriceTargetItem)localObject).getPrice() != null) && (((PriceInfoObject.PriceTargetItem)localObject).getPrice().size() > 0)) {
                    i += ((Price)((PriceInfoObject.PriceTargetItem)localObject).getPrice().get(0)).getAmount().intValue() * ((Integer)this.packageCounts.get(((PriceInfoObject.PriceTargetItem)localObject).getTarget_id())).intValue();
                }
            }
        }
        if (i == 0) {
            setBuyButtonEnabled(false);
        } else {
            setBuyButtonEnabled(true);
        }
        this.mTotalPrice.setText("合计:￥" + 1.0D * i / 100.0D);
    }

    /**
     * Buying stays disabled until a pick gives a nonzero price. loadPackageData reads payInfo,
     * which only readIntentExtras assigns.
     */
    @Override
    protected void initView(Bundle paramBundle)
    {
        super.initView(paramBundle);
        setTitleText("付费");
        setRightText("消费记录");
        setBuyButtonEnabled(false);
        loadPackageData();
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_package_fee_list;
    }

    @Override
    protected void readIntentExtras() {

        super.readIntentExtras();
        // Both extras may be missing; a missing response ends in the empty view.
        this.vodId = getIntent().getStringExtra("vodid");
        this.payInfo = ((PriceInfoObject)getIntent().getSerializableExtra("pay_response"));
    }

    @Override
    protected void initListeners() {

        super.initListeners();

        this.mSingleVideoPackageView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View paramAnonymousView) {

                Logger.info("mSingleVideoPackageView.isSelected:" + PackageFeeListActivity.this.mSingleVideoPackageView.isSelected());
                // Toggles the selection. Selecting shows the single price and clears all package
                // choices; deselecting resets the total text and disables buying.
                PackageFeeListActivity.this.mSingleVideoPackageView.setSelected(!PackageFeeListActivity.this.mSingleVideoPackageView.isSelected());
                if (PackageFeeListActivity.this.mSingleVideoPackageView.isSelected())
                {
                    PackageFeeListActivity.this.refreshSinglePrice();
                    PackageFeeListActivity.this.resetPackageSelection();
                    return;
                }
                // Package choices stay cleared from the earlier selection of the card, so nothing
                // is chosen after this.
                PackageFeeListActivity.this.mTotalPrice.setText("合计:￥ 0.0");
                PackageFeeListActivity.this.setBuyButtonEnabled(false);
            }
        });
        // If the card is unselected, sends the first package marked true along with its count. If
        // the card is selected, sends the single offer with count 1 plus the name extra. Both
        // paths copy series_id and type (default -1) from this activity's intent. A toast appears
        // when no choice is found.
        this.mToBuy.setOnClickListener(new View.OnClickListener() {

            public void onClick(View paramAnonymousView) {

                // The card is checked first. While it is selected, the packages were reset to
                // unselected, so the loop below would find nothing.
                if (!PackageFeeListActivity.this.mSingleVideoPackageView.isSelected()) {

                    if ((PackageFeeListActivity.this.packageList != null) && (PackageFeeListActivity.this.packageList.size() != 0))
                    {
                        PriceInfoObject.PriceTargetItem selectPackage = null;

                        Iterator localIterator = PackageFeeListActivity.this.packageList.iterator();
                        while (localIterator.hasNext()) {

                            PriceInfoObject.PriceTargetItem selectPackage2 = (PriceInfoObject.PriceTargetItem)localIterator.next();
                            // The break keeps the first match; the row handlers allow only one
                            // true entry anyway.
                            if (((Boolean)PackageFeeListActivity.this.selectedMap.get(selectPackage2.getTarget_id())).booleanValue())
                            {
                                selectPackage = selectPackage2;
                                break;
                            }
                        }
                        if (selectPackage != null) {
                            Intent localIntent = new Intent(PackageFeeListActivity.this, OrderDetailActivity.class);
                            localIntent.putExtra("package_item", selectPackage);
                            localIntent.putExtra("package_count",( Serializable) PackageFeeListActivity.this.packageCounts.get(selectPackage.getTarget_id()));
                            localIntent.putExtra("vodid", PackageFeeListActivity.this.vodId);
                            localIntent.putExtra("series_id", PackageFeeListActivity.this.getIntent().getStringExtra("series_id"));
                            localIntent.putExtra("type", PackageFeeListActivity.this.getIntent().getIntExtra("type", -1));
                            startActivity(localIntent);
                            PageTracker.trackPage(PackageFeeListActivity.this, "PackageFeeListActivity");
                            return;
                        }

                        Toast.makeText(PackageFeeListActivity.this, "选取套餐失败", Toast.LENGTH_SHORT).show();
                        // 选取套餐失败
                        return;
                    }
                    //没有选择套餐
                    Toast.makeText(PackageFeeListActivity.this, "请选择套餐", Toast.LENGTH_SHORT).show();
                    return;
                }

                //选择的是单片
                if (PackageFeeListActivity.this.singlePackage != null)
                {
                    Intent localIntent = new Intent(PackageFeeListActivity.this, OrderDetailActivity.class);

                    localIntent.putExtra("package_item", PackageFeeListActivity.this.singlePackage);
                    // The single offer always goes out with count 1, as a primitive int extra.
                    localIntent.putExtra("package_count", 1);
                    localIntent.putExtra("vodid", PackageFeeListActivity.this.vodId);
                    localIntent.putExtra("series_id", PackageFeeListActivity.this.getIntent().getStringExtra("series_id"));
                    localIntent.putExtra("type", PackageFeeListActivity.this.getIntent().getIntExtra("type", -1));
                    localIntent.putExtra("name", PackageFeeListActivity.this.getIntent().getStringExtra("name"));

                    startActivity(localIntent);
                    PageTracker.trackPage(PackageFeeListActivity.this, "PackageFeeListActivity");
                    return;
                }
                //选取套餐失败
                Toast.makeText(PackageFeeListActivity.this, "选取套餐失败", Toast.LENGTH_SHORT).show();
            }
        });

        // The title's right-hand text opens the payment history list.
        this.mTitleRight.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View paramAnonymousView)
            {
                Intent localIntent = new Intent(PackageFeeListActivity.this, PayHistoryListActivity.class);
                PackageFeeListActivity.this.startActivity(localIntent);
            }
        });
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    /**
     * Builds rows for packageList. It reads and writes the outer selectedMap and packageCounts
     * directly. The layout id 0 passed to super is unused here because getView inflates its own
     * row layout.
     */
    class PackageFeeAdapter extends BaseListAdapter<PriceInfoObject.PriceTargetItem> {
        public PackageFeeAdapter(Context paramContext, List<PriceInfoObject.PriceTargetItem> packageList) {
            super(paramContext, 0, packageList);
        }

        @Override
        public View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
        {
            ViewHolder viewHolder;
            // A new row is inflated once and its child views cached in a ViewHolder tag; a
            // recycled row reuses the cached lookups.
            if(paramView == null)
            {
                paramView = LayoutInflater.from(paramViewGroup.getContext()).inflate(R.layout.list_item_fee_package, paramViewGroup, false);
                viewHolder = new ViewHolder();
                viewHolder.itemLayout = paramView.findViewById(R.id.package_item);
                viewHolder.nameText = ((TextView)paramView.findViewById(R.id.tv_package_name));
                viewHolder.infoText = ((TextView)paramView.findViewById(R.id.tv_package_info));
                viewHolder.priceText = ((TextView)paramView.findViewById(R.id.tv_package_piece));
                viewHolder.minusButton = ((TextView)paramView.findViewById(R.id.minus));
                viewHolder.addButton = ((TextView)paramView.findViewById(R.id.add));
                viewHolder.monthText = ((TextView)paramView.findViewById(R.id.month));
                paramView.setTag(viewHolder);
            }
            else
            {
                viewHolder = (ViewHolder)paramView.getTag();
            }

            final PriceInfoObject.PriceTargetItem localObject = (PriceInfoObject.PriceTargetItem)getItem(paramInt);
            viewHolder.nameText.setText(localObject.getTarget_name());

            String str = "暂无套餐信息";
            if (!TextUtils.isEmpty(localObject.getDesc())) {
                str = localObject.getDesc();
            }
            viewHolder.infoText.setText(str);

            // Shows the price per month from the first amount, e.g. 2500 shows as 25.0. The chosen
            // count is not applied here, only in the total.
            str = "0元/月";
            if ((localObject.getPrice() != null) && (localObject.getPrice().size() > 0)) {
                str = 1.0D * ((Price)localObject.getPrice().get(0)).getAmount().intValue() / 100.0D + "元/月";
            }
            viewHolder.priceText.setText(str);

            final boolean bool = ((Boolean) PackageFeeListActivity.this.selectedMap.get(localObject.getTarget_id())).booleanValue();
            // Only the selected row gets enabled stepper buttons and the selected background.
            if (bool) {
                viewHolder.minusButton.setEnabled(true);
                viewHolder.addButton.setEnabled(true);
                viewHolder.itemLayout.setSelected(true);
                viewHolder.itemLayout.setBackground(ContextCompat.getDrawable(PackageFeeListActivity.this.mContext, R.drawable.shape_fee_package_selected));
            } else {
                viewHolder.minusButton.setEnabled(false);
                viewHolder.addButton.setEnabled(false);
                viewHolder.itemLayout.setSelected(false);
                viewHolder.itemLayout.setBackground(ContextCompat.getDrawable(PackageFeeListActivity.this.mContext, R.drawable.shape_fee_package_normal));
            }

            final int i = ((Integer)PackageFeeListActivity.this.packageCounts.get(localObject.getTarget_id())).intValue();
            viewHolder.monthText.setText("" + i);
            // Minus is turned off at 1 or below, and add at 12 or above, so the buttons keep the
            // count within 1 to 12. A selected row at 12 has minus enabled and add disabled.
            if (i <= 1) {
                viewHolder.minusButton.setEnabled(false);
            } else if (i >= 12) {
                viewHolder.addButton.setEnabled(false);
            }
            // Resets every package to unselected with count 1, deselects the card, then sets this
            // row to the opposite of its state when bound. An unselected row becomes the only
            // choice; a selected row is deselected. The count returns to 1 either way.
            viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View paramAnonymousView) {

                    PackageFeeListActivity.this.resetPackageSelection();
                    PackageFeeListActivity.this.mSingleVideoPackageView.setSelected(false);

                    PackageFeeListActivity.this.selectedMap.put(localObject.getTarget_id(), Boolean.valueOf(bool ^ true));
                    PackageFeeListActivity.this.refreshTotalPrice();
                }
            });
            // i is the count captured when the row was bound. notifyDataSetChanged rebinds the
            // row, so the next press sees the new count.
            viewHolder.minusButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View paramAnonymousView) {
                    PackageFeeListActivity.this.packageCounts.put(localObject.getTarget_id(), Integer.valueOf(i - 1));
                    PackageFeeListActivity.this.refreshTotalPrice();
                    PackageFeeAdapter.this.notifyDataSetChanged();
                }
            });
            viewHolder.addButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View paramAnonymousView) {
                    PackageFeeListActivity.this.packageCounts.put(localObject.getTarget_id(), Integer.valueOf(i + 1));
                    PackageFeeListActivity.this.refreshTotalPrice();
                    PackageFeeAdapter.this.notifyDataSetChanged();
                }
            });

            return paramView;
        }

        /**
         * Caches one row's child views so a recycled row skips the lookups.
         */
        class ViewHolder { ViewHolder() {}

            View itemLayout;
            TextView nameText;
            TextView infoText;
            TextView priceText;
            TextView minusButton;
            TextView addButton;
            TextView monthText;
        }
    }
}
