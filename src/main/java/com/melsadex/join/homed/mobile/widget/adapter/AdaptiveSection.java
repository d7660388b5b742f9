/*
 * Lays out one recommended category as a header, an optional featured card and a grid, choosing
 * how many items each part gets from the item count. attachTo builds the header and child views
 * into the shared MergeAdapter and then calls refreshItems, which BaseSection.setItems also calls;
 * refreshItems picks one of four fill methods from the compact flag and maxItems. setCompact and
 * setMaxItems must be called before attachTo, because the featured card is only created when
 * compact is true at that point and the fill methods return early while their children are null.
 */
package com.melsadex.join.homed.mobile.widget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.melsadex.android.widget.MergeAdapter;

import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.entity.TypeListObject;

import java.util.List;

public class AdaptiveSection extends BaseSection {
    /**
     * Created in attachTo; every fill method returns without effect while it is null.
     */
    private RecommendGridSection gridSection;
    private RecommendBigItem featuredSection;

    public AdaptiveSection(Context context, ViewGroup parent, TypeListObject.TypeChildren typeChildren, List<ProgramListObject.ProgramListItem> items) {
        super(context, parent, typeChildren, items);
    }

    /**
     * Non-compact layout with maxItems 4: counts of 2 or 3 show the first 2 items and 4 or more
     * show the first 4, e.g. 7 items show indices 0 to 3. A single item leaves the grid untouched.
     */
    private void fillShortRow() {
        if (gridSection == null) {
            return;
        }
        if (items != null) {
            int n = items.size();
            if (n >= 2) { //至少2个
                headerLayout.setVisibility(View.VISIBLE);
                if (n == 2 || n == 3) {
                    gridSection.setItems(items.subList(0, 2));
                } else if (items.size() >= 4) {
                    gridSection.setItems(items.subList(0, 4));
                }
            }
        }
    }

    /**
     * Non-compact layout for any other maxItems: the count is rounded down to an even number
     * capped at 6, so 5 items show 4 and 9 items show 6.
     */
    private void fillLongRow() {
        if (gridSection == null) {
            return;
        }
        if (items != null) {
            int n = items.size();
            if (n >= 2) { //至少2个
                headerLayout.setVisibility(View.VISIBLE);
                if (n == 2 || n == 3) {
                    gridSection.setItems(items.subList(0, 2));
                } else if (n == 4 || n == 5) {
                    gridSection.setItems(items.subList(0, 4));
                } else if (items.size() >= 6) {
                    gridSection.setItems(items.subList(0, 6));
                }
            }
        }
    }

    /**
     * Compact layout with maxItems 4: item 0 always goes to the featured card, and the grid gets
     * items 1 and 2 for counts 3 or 4, or items 1 to 4 for 5 or more. With 1 or 2 items only the
     * card is filled and the grid keeps its previous list.
     */
    private void fillFeaturedRow() {
        if (featuredSection == null || gridSection == null) {
            return;
        }
        if (items != null) {
            int n = items.size();
            if (n <= 0) {
                return;
            }
            headerLayout.setVisibility(View.VISIBLE);
            if (n == 1 || n == 2) {
                featuredSection.setItem(items.get(0));
            } else if (n == 3 || n == 4) {
                featuredSection.setItem(items.get(0));
                gridSection.setItems(items.subList(1, 3));
            } else if (items.size() >= 5) {
                featuredSection.setItem(items.get(0));
                gridSection.setItems(items.subList(1, 5));
            }
        }
    }

    /**
     * Compact layout for any other maxItems: the same split as fillFeaturedRow with one more step,
     * so 5 or 6 items give the grid items 1 to 4 and 7 or more give items 1 to 6.
     */
    private void fillFeaturedLongRow() {
        if (featuredSection == null || gridSection == null) {
            return;
        }
        if (items != null) {
            int n = items.size();
            if (n <= 0) {
                return;
            }
            headerLayout.setVisibility(View.VISIBLE);
            if (n == 1 || n == 2) {
                featuredSection.setItem(items.get(0));
            } else if (n == 3 || n == 4) {
                featuredSection.setItem(items.get(0));
                gridSection.setItems(items.subList(1, 3));
            } else if (n == 5 || n == 6) {
                featuredSection.setItem(items.get(0));
                gridSection.setItems(items.subList(1, 5));
            } else if (items.size() >= 7) {
                featuredSection.setItem(items.get(0));
                gridSection.setItems(items.subList(1, 7));
            }
        }
    }

    /**
     * A maxItems of exactly 4 selects the shorter variants; the default of 6 or any other value
     * selects the longer ones.
     */
    @Override
    public void refreshItems() {
        if (compact) {
            if (maxItems == 4)
                fillFeaturedRow();
            else
                fillFeaturedLongRow();

        } else {
            if (maxItems == 4)
                fillShortRow();
            else
                fillLongRow();
        }
    }

    public void attachTo(MergeAdapter adapter) {
        if (typeChildren == null) {
            return;
        }
        // The header goes into the adapter first, and buildHeader also sets headerLayout, which
        // the fill methods need.
        View header = buildHeader();
        adapter.addView(header);

        // The featured card is only built in compact mode, so it stays null otherwise.
        if (compact) {
            featuredSection = new RecommendBigItem(context, parent, null);
            featuredSection.setListener(listener);
            featuredSection.setTypeChildren(typeChildren);
            View featuredView = featuredSection.createView();
            adapter.addView(featuredView);
        }

        gridSection = new RecommendGridSection(context, null);
        gridSection.attachTo(adapter);
        gridSection.setListener(listener);
        gridSection.setTypeChildren(typeChildren);
        adapter.notifyDataSetChanged();
        // Skipped for null or empty lists, so the grid keeps the empty list it was created with.
        if (items != null && items.size() > 0) {
            refreshItems();
        }
    }


}
