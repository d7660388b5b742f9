/*
 * Shows one category as a header followed by a news-style list of at most three items. attachTo
 * builds the header and a NewsListSection on the shared adapter, then refreshItems trims the
 * current list to its first three entries.
 */
package com.melsadex.join.homed.mobile.widget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.melsadex.android.widget.MergeAdapter;

import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.entity.TypeListObject;

import java.util.ArrayList;
import java.util.List;

public class ListSection extends BaseSection {
    private NewsListSection newsSection;


    public ListSection(Context context, ViewGroup parent, TypeListObject.TypeChildren typeChildren, List<ProgramListObject.ProgramListItem> items) {
        super(context, parent, typeChildren, items);
    }

    @Override
    public void refreshItems() {
        if (newsSection == null) {
            return;
        }
        if (items != null) {
            int count = items.size();
            // An empty list leaves the news list as it was.
            if (count <= 0) {
                return;
            } else if (count > 3) {
                headerLayout.setVisibility(View.VISIBLE);
                newsSection.setItems(items.subList(0, 3));
            } else if (count < 4) {  //不超过3个，强制也显示上去
                headerLayout.setVisibility(View.VISIBLE);
                newsSection.setItems(items);
            }
        }
    }

    public void attachTo(MergeAdapter adapter) {
        if (typeChildren == null) {
            return;
        }
        // A null list is replaced with an empty one before it is handed to the news section.
        if (items == null) {
            items = new ArrayList<>();
        }
        View header = buildHeader();
        adapter.addView(header);
        newsSection = new NewsListSection(context, items);
        newsSection.setListener(listener);
        newsSection.setTypeChildren(typeChildren);
        newsSection.attachTo(adapter);
        refreshItems();
    }


}
