/*
 * Shows one category as a header, a large card for the first item and a news-style list for the
 * next few. attachTo adds the header, the card view and the list adapter to the shared
 * MergeAdapter in that order, then calls refreshItems, which splits the item list between the two
 * children. refreshItems does nothing until attachTo has created both children.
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

public class MixedSection extends BaseSection {
    private NewsListSection newsSection;
    private RecommendBigItem gridSection;

    public MixedSection(Context context, ViewGroup parent, TypeListObject.TypeChildren typeChildren, List<ProgramListObject.ProgramListItem> items) {
        super(context, parent, typeChildren, items);
    }

    @Override
    public void refreshItems() {
        if (gridSection == null || newsSection == null) {
            return;
        }
        if (items != null) {
            int count = items.size();
            if (count <= 0) {
                return;
            }
            // The header is made visible whenever at least one item exists.
            headerLayout.setVisibility(View.VISIBLE);

            gridSection.setItem(items.get(0));

            // Item 0 goes to the big card and items 1..3 to the list. Six items show index 0 plus
            // 1-3, and two items show 0 plus 1. With a single item the list is left empty.
            if (count >= 4) {
                newsSection.setItems(items.subList(1, 4));
            } else {
                newsSection.setItems(items.subList(1, count));
            }
        }


    }

    public void attachTo(MergeAdapter adapter) {
        if (typeChildren == null) {
            return;
        }
        // Replacing null with an empty list gives the news section a non-null list to wrap.
        if (items == null) {
            items = new ArrayList<>();
        }
        View header = buildHeader();
        adapter.addView(header);

        gridSection = new RecommendBigItem(context, parent);
        gridSection.setListener(listener);
        gridSection.setTypeChildren(typeChildren);
        View recommendView = gridSection.createView();
        adapter.addView(recommendView);

        newsSection = new NewsListSection(context, items);
        newsSection.setListener(listener);
        newsSection.setTypeChildren(typeChildren);
        newsSection.attachTo(adapter);

        // Runs even for an empty list; refreshItems returns early in that case.
        refreshItems();

    }


}
