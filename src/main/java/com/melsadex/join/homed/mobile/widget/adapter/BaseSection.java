/*
 * Holds the state shared by every category section: context, parent view group, category, item
 * list, listener, layout flags and the header row. Subclasses implement attachTo to add their
 * views to a MergeAdapter and refreshItems to push the current items into them. setItems stores a
 * new list and re-renders only when it is non-empty. buildHeader creates the header view and sets
 * headerLayout, which the subclasses' refresh code relies on.
 */
package com.melsadex.join.homed.mobile.widget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melsadex.android.widget.MergeAdapter;

import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.mobile.R;

import java.util.List;

/**
 * 列表中的基础分区，封装通用操作。
 */

public abstract class BaseSection {
    protected RecommendListener listener;
    protected Context context;

    public BaseSection(Context context, ViewGroup parent, TypeListObject.TypeChildren typeChildren, List<ProgramListObject.ProgramListItem> items) {
        this.context = context;
        this.parent = parent;
        this.typeChildren = typeChildren;
        this.items = items;
    }

    public abstract void refreshItems();

    public abstract void attachTo(MergeAdapter adapter);

    protected ViewGroup parent;

    protected TypeListObject.TypeChildren typeChildren;
    protected LinearLayout headerLayout;

    List<ProgramListObject.ProgramListItem> items;
    /**
     * Item cap read by AdaptiveSection; 4 picks its shorter layouts, any other value the longer
     * ones.
     */
    int maxItems = 6;
    /**
     * Switches AdaptiveSection to its featured-card layouts; it only takes effect if set before
     * attachTo.
     */
    boolean compact = false;

    public void setMaxItems(int max) {
        this.maxItems = max;
    }

    /**
     * Subclasses hand this listener to their child sections inside attachTo, so it must be set
     * before that call to reach item clicks.
     */
    public void setListener(RecommendListener listener) {
        this.listener = listener;
    }

    /**
     * A null or empty list is stored but does not trigger a refresh, so the views keep showing the
     * previous items.
     */
    public void setItems(List<ProgramListObject.ProgramListItem> newsItems) {
        this.items = newsItems;
        if (newsItems != null && newsItems.size() > 0) {
            refreshItems();
        }
    }

    public void setCompact(boolean compact) {
        this.compact = compact;
    }


    protected View buildHeader() {
        // Inflated against parent with attachToRoot false, so the returned view is handed to the
        // adapter rather than added to parent.
        View typeHeader = LayoutInflater.from(context).inflate(R.layout.normal_list_view_section_header, parent, false);
        headerLayout = (LinearLayout) typeHeader.findViewById(R.id.header_layout);
        headerLayout.setVisibility(View.VISIBLE);

        TextView typeName = (TextView) typeHeader.findViewById(R.id.name);
        typeName.setText(typeChildren.getName());
        TextView typeMore = (TextView) typeHeader.findViewById(R.id.more);
        typeMore.setText("更多 ");
        // The listener field is read at click time, so a later setListener still affects header
        // clicks.
        typeHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onTypeClick(typeChildren);
            }
        });
        return typeHeader;
    }

}
