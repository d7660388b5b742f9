/*
 * Builds one section of a merged list: a header, an optional large featured item and a vertical
 * panel of smaller items, then fills them from the section's item list. attachTo must run first.
 * It creates the views, adds them to the MergeAdapter and then calls refreshItems, which picks one
 * of four bind methods from compact and maxItems. Each bind method cuts the panel's items to 3, 6
 * or 9 and shows the header only when there is something to bind.
 */
package com.melsadex.join.homed.mobile.widget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.melsadex.android.widget.MergeAdapter;

import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.entity.TypeListObject;

import java.util.List;

public class ProgramSection extends BaseSection {

    RecommendBigItem featuredView;
    RecommendVerticalPanel listView;
    public ProgramSection(Context context, ViewGroup parent, TypeListObject.TypeChildren typeChildren, List<ProgramListObject.ProgramListItem> items) {
        super(context, parent, typeChildren, items);
    }

    /**
     * Non-compact layout with a limit of six: 5 items gives the first 3, and 8 items gives the
     * first 6. With fewer than 3 items nothing is set and the header keeps its visibility.
     */
    private void bindSmallList() {
        if (listView == null) return;
        if (items == null) return;
        final int N = items.size();
        if (N < 3) return;
        headerLayout.setVisibility(View.VISIBLE);

        List<ProgramListObject.ProgramListItem> data;
        if (N >= 3 && N < 6) {
            data = items.subList(0, 3);
            listView.setItems(data);
        } else if (N >= 6) {
            data = items.subList(0, 6);
            listView.setItems(data);
        }
    }

    /**
     * Same as bindSmallList but up to nine: 7 items gives the first 6, and 12 items gives the
     * first 9.
     */
    private void bindLargeList() {
        if (listView == null) return;
        if (items == null) return;
        final int N = items.size();
        if (N < 3) return;
        headerLayout.setVisibility(View.VISIBLE);

        List<ProgramListObject.ProgramListItem> data;
        if (N >= 3 && N < 6) {
            data = items.subList(0, 3);
            listView.setItems(data);
        } else if (N >= 6 && N < 9) {
            data = items.subList(0, 6);
            listView.setItems(data);
        } else if (N >= 9) {
            data = items.subList(0, 9);
            listView.setItems(data);
        }
    }

    /**
     * Item 0 always goes to the featured view, and the panel takes items from index 1 in groups of
     * three, up to six. For example, 5 items gives the featured item plus items 1 to 3, and item 4
     * is dropped. With 1 to 3 items the panel gets nothing.
     */
    private void bindFeaturedWithList() {
       if (featuredView == null) return;
       if (listView == null) return;
       if (items == null) return;
       final int N = items.size();
       if (N <= 0) return;
       headerLayout.setVisibility(View.VISIBLE);

       List<ProgramListObject.ProgramListItem> data;
       if (N >= 1 && N < 4) {
           featuredView.setItem(items.get(0));
       } else if (N >= 4 && N < 7) {
           featuredView.setItem(items.get(0));
           data = items.subList(1, 4);
           listView.setItems(data);
       } else if (N >= 7){
           featuredView.setItem(items.get(0));
           data = items.subList(1, 7);
           listView.setItems(data);
       }
    }

    /**
     * Same split as bindFeaturedWithList with a panel of up to nine: 10 or more items gives the
     * featured item plus indices 1 to 9.
     */
    private void bindFeaturedWithLargeList() {
        if (featuredView == null) return;
        if (listView == null) return;
        if (items == null) return;
        final int N = items.size();
        if (N <= 0) return;
        headerLayout.setVisibility(View.VISIBLE);

        List<ProgramListObject.ProgramListItem> data;
        if (N >= 1 && N < 4) {
            featuredView.setItem(items.get(0));
        } else if (N >= 4 && N < 7) {
            featuredView.setItem(items.get(0));
            data = items.subList(1, 4);
            listView.setItems(data);
        } else if (N >= 7 && N < 10){
            featuredView.setItem(items.get(0));
            data = items.subList(1, 7);
            listView.setItems(data);
        } else if (N >= 10) {
            featuredView.setItem(items.get(0));
            data = items.subList(1, 10);
            listView.setItems(data);
        }
    }

    /**
     * compact chooses the featured layouts. A maxItems of exactly 6 chooses the six-item limit,
     * and any other value chooses the nine-item limit.
     */
    @Override
    public void refreshItems() {
        if (compact) {
            if (maxItems == 6) {
                bindFeaturedWithList();
            } else {
                bindFeaturedWithLargeList();
            }
        } else {
            if (maxItems == 6) {
                bindSmallList();
            } else {
                bindLargeList();
            }
        }
    }

    /**
     * With a null typeChildren nothing is created, so featuredView and listView stay null and
     * every bind method returns early.
     */
    public void attachTo(MergeAdapter adapter) {
        if (typeChildren == null) return;
        adapter.addView(buildHeader());
        if (compact) {
            featuredView = new RecommendBigItem(context, parent, null);
            featuredView.setListener(listener);
            featuredView.setTypeChildren(typeChildren);
            adapter.addView(featuredView.createView());
        }
        listView = new RecommendVerticalPanel(context, parent,  null);
        listView.setListener(listener);
        listView.setTypeChildren(typeChildren);
        // The panel adds its own views to the adapter instead of being added as one view through
        // addView.
        listView.attachAdapter(adapter);
        adapter.notifyDataSetChanged();
        refreshItems();
    }
}
