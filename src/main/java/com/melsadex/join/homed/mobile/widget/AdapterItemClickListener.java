/*
 * Callback contract reporting a click on a BaseAdapter item with its position.
 */
package com.melsadex.join.homed.mobile.widget;

import android.view.View;
import android.widget.BaseAdapter;

public interface AdapterItemClickListener {

    void onItemClick(BaseAdapter adapter, View v, int pos);
}
