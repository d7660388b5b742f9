/*
 * Shows a row of filter labels and keeps a selected flag on each entry in the backing list.
 * selectItem moves the flag so only the chosen entry stays selected and then redraws, and binding
 * gives just the selected labels an outlined, rounded background.
 */
package com.melsadex.join.homed.mobile.media.adapter;

import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.application.BaseApplication;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.media.FilterItem;

import java.util.List;

public class FilterAdapter extends BaseQuickAdapter<FilterItem, BaseViewHolder> {

    public FilterAdapter(List<FilterItem> data) {
        super(R.layout.media_recycler_item_filter, data);
    }

    /**
     * Builds a new drawable on each call, so every selected label gets its own instance: white
     * fill, a 1dp stroke in the theme color and a 16dp corner radius.
     */
    private GradientDrawable createBackground() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(BaseApplication.instance.getResources().getColor(R.color.white));
        drawable.setStroke((int) AppConfig.dpToPx(1.0F), BaseApplication.instance.getResources().getColor(AppConfig.themeColor));
        drawable.setCornerRadius(AppConfig.dpToPx(16.0F));
        return drawable;
    }

    /**
     * Returns early when the entry at index is already selected. Otherwise it clears every other
     * entry's flag, and if index matches no entry the loop leaves all flags false.
     */
    public void selectItem(int index) {
        FilterItem filterItem = getItem(index);
        if (filterItem != null && filterItem.selected) {
            return;
        }
        List<FilterItem> items = getData();
        for (int i = 0; i < items.size(); i++) {
            FilterItem item = items.get(i);
            item.selected = i == index;
        }
        // Redraws all rows because both the newly selected row and the previously selected one
        // change.
        notifyDataSetChanged();
    }

    protected void bindFilterItem(BaseViewHolder viewHolder, final FilterItem item) {
        TextView tv = viewHolder.getView(R.id.tv_filter);
        tv.setText(item.name);
        // Setting null for unselected rows matters because row views are recycled and may still
        // carry a selected background.
        tv.setBackground(item.selected?createBackground():null);
    }

    @Override
    protected void convert(final BaseViewHolder viewHolder, final FilterItem item) {
        bindFilterItem(viewHolder, item);
    }

}
