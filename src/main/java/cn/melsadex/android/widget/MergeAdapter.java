package cn.melsadex.android.widget;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * One list adapter made of parts: single views and whole adapters, shown one after the other in
 * the order they were added. A list position is mapped to a part and a position inside that part;
 * counts and view types are the sums over the parts.
 */
public class MergeAdapter extends BaseAdapter {

    protected final List<ListAdapter> parts = new ArrayList<>();

    /**
     * The view type count the list asked for last. ListView reads it once in setAdapter, so parts
     * added afterwards whose types fall beyond it are not recycled.
     */
    private int reportedTypeCount = -1;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };

    public void addAdapter(ListAdapter adapter) {
        addPart(parts.size(), adapter);
    }

    /**
     * Adds a view as a one-row part. Such rows are not list items: they are not enabled and are
     * never recycled.
     */
    public void addView(View view) {
        addPart(parts.size(), new SingleViewAdapter(view));
    }

    protected void addPart(int index, ListAdapter adapter) {
        parts.add(index, adapter);
        adapter.registerDataSetObserver(observer);
        notifyDataSetChanged();
    }

    protected void removePart(ListAdapter adapter) {
        if (parts.remove(adapter)) {
            adapter.unregisterDataSetObserver(observer);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        int count = 0;
        for (ListAdapter part : parts) {
            count += part.getCount();
        }
        return count;
    }

    /**
     * Index of the part that holds the list position, or -1 when the position is past the end.
     */
    private int partIndexAt(int position) {
        for (int i = 0; i < parts.size(); i++) {
            int size = parts.get(i).getCount();
            if (position < size) {
                return i;
            }
            position -= size;
        }
        return -1;
    }

    /**
     * The part that holds the list position, or null when the position is past the end.
     */
    public ListAdapter getAdapter(int position) {
        int index = partIndexAt(position);
        return index < 0 ? null : parts.get(index);
    }

    /**
     * The position inside its own part of a list position.
     */
    public int getPositionInPart(int position) {
        for (ListAdapter part : parts) {
            int size = part.getCount();
            if (position < size) {
                return position;
            }
            position -= size;
        }
        return -1;
    }

    @Override
    public Object getItem(int position) {
        ListAdapter part = getAdapter(position);
        return part == null ? null : part.getItem(getPositionInPart(position));
    }

    @Override
    public long getItemId(int position) {
        ListAdapter part = getAdapter(position);
        return part == null ? -1 : part.getItemId(getPositionInPart(position));
    }

    @Override
    public int getViewTypeCount() {
        int count = 0;
        for (ListAdapter part : parts) {
            if (!(part instanceof SingleViewAdapter)) {
                count += part.getViewTypeCount();
            }
        }
        reportedTypeCount = Math.max(1, count);
        return reportedTypeCount;
    }

    /**
     * The part's own type moved past the types of the adapter parts before it. Single views give
     * IGNORE_ITEM_VIEW_TYPE.
     */
    @Override
    public int getItemViewType(int position) {
        int index = partIndexAt(position);
        if (index < 0) {
            return IGNORE_ITEM_VIEW_TYPE;
        }
        ListAdapter part = parts.get(index);
        if (part instanceof SingleViewAdapter) {
            return IGNORE_ITEM_VIEW_TYPE;
        }
        int partType = part.getItemViewType(getPositionInPart(position));
        if (partType < 0) {
            return partType;
        }
        int offset = 0;
        for (int i = 0; i < index; i++) {
            if (!(parts.get(i) instanceof SingleViewAdapter)) {
                offset += parts.get(i).getViewTypeCount();
            }
        }
        int type = offset + partType;
        if (reportedTypeCount >= 0 && type >= reportedTypeCount) {
            return IGNORE_ITEM_VIEW_TYPE;
        }
        return type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListAdapter part = getAdapter(position);
        return part.getView(getPositionInPart(position), convertView, parent);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        ListAdapter part = getAdapter(position);
        return part != null && part.isEnabled(getPositionInPart(position));
    }

    /**
     * One fixed view as a part of one row.
     */
    static class SingleViewAdapter extends BaseAdapter {
        private final View view;

        SingleViewAdapter(View view) {
            this.view = view;
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public Object getItem(int position) {
            return view;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return view;
        }
    }
}
