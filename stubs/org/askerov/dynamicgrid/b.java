// Stand-in for org.askerov.dynamicgrid.b (BaseDynamicGridAdapter under its shrunk name), the list
// adapter of a DynamicGridView: the items.
package org.askerov.dynamicgrid;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class b<T> extends BaseAdapter {

    private final List<T> items = new ArrayList<>();

    /**
     * The column count is the grid's, which lays the cells out itself.
     */
    protected b(Context context, List<T> items, int columnCount) {
        this.items.addAll(items);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
