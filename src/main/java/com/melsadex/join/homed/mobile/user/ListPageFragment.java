/*
 * Gives subclasses a shared list page. initData finds the list and empty text, builds an
 * ArrayAdapter over items whose two lines come from rowText and rowDetail, and routes taps and
 * long presses by position into items. It calls load last. The subclass's load fetches rows by any
 * means and calls show, which refills items in place and notifies the adapter. The adapter and
 * both click handlers read the same items list, so positions always match rows.
 */
package com.melsadex.join.homed.mobile.user;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.base.BaseToolBarFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled list page (R.layout.scr2_list_page) of two-line rows, with a text when it is empty. The
 * subclass loads its rows and hands them to show, and says what a row reads and what a tap or a
 * long press on it does.
 */
public abstract class ListPageFragment<T> extends BaseToolBarFragment {
    protected ListView listView;
    protected TextView emptyText;
    /**
     * Final and handed to the adapter as its backing list, so show must change it in place rather
     * than assign a new list.
     */
    protected final List<T> items = new ArrayList<T>();
    protected ArrayAdapter<T> adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.scr2_list_page;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        listView = (ListView) mRootView.findViewById(R.id.list);
        emptyText = (TextView) mRootView.findViewById(R.id.empty_text);
        // simple_list_item_2 has text1 and text2. text1 is the field the superclass fills from
        // toString, and getView then overwrites both lines.
        adapter = new ArrayAdapter<T>(getActivity(), android.R.layout.simple_list_item_2, android.R.id.text1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                ((TextView) view.findViewById(android.R.id.text1)).setText(rowText(getItem(position)));
                ((TextView) view.findViewById(android.R.id.text2)).setText(rowDetail(getItem(position)));
                return view;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes items directly because no header views are added to the
                // list.
                onRowClick(items.get(position));
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The subclass's return value decides whether the long press is consumed.
                return onRowLongClick(items.get(position));
            }
        });
        // Runs last, after the adapter and emptyText exist, because show uses both.
        load();
    }

    /** Replaces the rows; null (no answer) empties the list. */
    protected void show(List<T> list) {
        // Clearing first makes a repeated load replace rows rather than append them, and a null
        // list leaves the page empty.
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        adapter.notifyDataSetChanged();
        // The empty text shows whenever no rows remain, whether the answer was null or an empty
        // list.
        emptyText.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    protected abstract void load();

    protected abstract String rowText(T item);

    /**
     * An empty second line for pages that show only a name.
     */
    protected String rowDetail(T item) {
        return "";
    }

    protected void onRowClick(T item) {
    }

    /**
     * By default the long press is not consumed.
     */
    protected boolean onRowLongClick(T item) {
        return false;
    }
}
