package cn.melsadex.android.widget;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * An ArrayAdapter whose subclasses build their rows in getView.
 */
public class BaseListAdapter<T> extends ArrayAdapter<T> {

    public BaseListAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, objects);
    }

    public Context getAdapterContext() {
        return getContext();
    }

    /**
     * Replaces the contents.
     */
    public void setItems(List<T> items) {
        setNotifyOnChange(false);
        clear();
        addItems(items);
        notifyDataSetChanged();
    }

    public void addItems(List<T> items) {
        addAll(items);
    }

    public void clearItems() {
        clear();
    }
}
