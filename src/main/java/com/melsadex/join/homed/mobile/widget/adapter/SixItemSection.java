/*
 * Shows one category as a header followed by a RecommendPanel holding at most six items. attachTo
 * builds the header and the panel on the shared adapter. refreshItems then passes the first six
 * items, or all of them when there are fewer, to the panel.
 */
package com.melsadex.join.homed.mobile.widget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.melsadex.android.widget.MergeAdapter;

import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.entity.TypeListObject;

import java.util.List;

public class SixItemSection extends BaseSection {
    private RecommendPanel listSection;

    public SixItemSection(Context context, ViewGroup parent, TypeListObject.TypeChildren typeChildren, List<ProgramListObject.ProgramListItem> items) {
        super(context, parent, typeChildren, items);
    }

    @Override
    public void refreshItems() {
        if (listSection == null) {
            return;
        }
        if (items != null) {
            int count = items.size();
            if (count <= 0) {
                return;
            } else if (count >= 6) {
                headerLayout.setVisibility(View.VISIBLE);
                listSection.setItems(items.subList(0, 6));
            } else if (count < 6) {  //不足6个，强制也显示上去
                headerLayout.setVisibility(View.VISIBLE);
                listSection.setItems(items);
            }
        }
    }

    /**
     * Nothing is added to the adapter when the category is null.
     */
    public void attachTo(MergeAdapter adapter) {
        if (typeChildren == null) {
            return;
        }
        View header = buildHeader();
        adapter.addView(header);
        listSection = new RecommendPanel(context, items);
        listSection.setListener(listener);
        listSection.setTypeChildren(typeChildren);
        listSection.attachAdapters(adapter);
        refreshItems();
    }


}
