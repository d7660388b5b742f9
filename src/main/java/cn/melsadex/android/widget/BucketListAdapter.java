package cn.melsadex.android.widget;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter that lays its elements out in rows of bucketSize equal cells. Each cell's view
 * comes from getItemView, which gets the element's index in the whole list; a short last row keeps
 * empty cells so its items are as wide as the others.
 */
public abstract class BucketListAdapter<T> extends BaseAdapter {

    protected Context context;
    protected Integer bucketSize = 1;
    protected List<T> items = new ArrayList<>();

    public BucketListAdapter(Activity context) {
        this.context = context;
    }

    public BucketListAdapter(Activity context, int bucketSize) {
        this.context = context;
        this.bucketSize = bucketSize;
    }

    public void setBucketSize(int bucketSize) {
        this.bucketSize = bucketSize;
        notifyDataSetChanged();
    }

    /**
     * Keeps the given list, not a copy; null is taken as empty.
     */
    public void setElements(List<T> elements) {
        items = elements == null ? new ArrayList<T>() : elements;
        notifyDataSetChanged();
    }

    public void setItems(List<T> elements) {
        setElements(elements);
    }

    public void setData(List<T> data) {
        setElements(data);
    }

    public void addItems(List<T> more) {
        items = new ArrayList<>(items);
        items.addAll(more);
        notifyDataSetChanged();
    }

    public void clearItems() {
        items = new ArrayList<>();
        notifyDataSetChanged();
    }

    public void clearData() {
        clearItems();
    }

    /**
     * Rows: 5 elements in buckets of 2 make 3 rows.
     */
    @Override
    public int getCount() {
        return (items.size() + bucketSize - 1) / bucketSize;
    }

    /**
     * The first element of the row.
     */
    @Override
    public Object getItem(int position) {
        return items.get(position * bucketSize);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (bucketSize == 1) {
            return getItemView(convertView, position, items.get(position), parent);
        }
        LinearLayout row;
        boolean create = convertView == null || !"bucket-layout".equals(convertView.getTag())
                || ((ViewGroup) convertView).getChildCount() != bucketSize;
        if (create) {
            row = new LinearLayout(context);
            row.setTag("bucket-layout");
        } else {
            row = (LinearLayout) convertView;
        }
        for (int i = 0; i < bucketSize; i++) {
            FrameLayout cell;
            if (create) {
                cell = new FrameLayout(context);
                cell.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                row.addView(cell);
            } else {
                cell = (FrameLayout) row.getChildAt(i);
            }
            int index = bucketSize * position + i;
            if (index < items.size()) {
                View old = cell.getChildAt(0);
                View view = getItemView(old, index, items.get(index), cell);
                if (view != old) {
                    cell.removeAllViews();
                    cell.addView(view);
                }
            } else {
                cell.removeAllViews();
            }
        }
        return row;
    }

    /**
     * The view of one element; convertView is the cell's previous view or null.
     */
    protected abstract View getItemView(View convertView, int position, T item, ViewGroup parent);
}
