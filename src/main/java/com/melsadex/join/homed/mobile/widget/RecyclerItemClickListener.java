/*
 * Callback contract reporting a click on a RecyclerView adapter item with its position.
 */
package com.melsadex.join.homed.mobile.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public interface RecyclerItemClickListener {

    void onItemClick(RecyclerView.Adapter adapter, View v, int pos);
}
