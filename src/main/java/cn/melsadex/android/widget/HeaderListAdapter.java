package cn.melsadex.android.widget;

import android.view.View;
import android.widget.ListAdapter;

/**
 * A merge adapter of header views followed by one content adapter, which can be swapped.
 */
public class HeaderListAdapter extends MergeAdapter {

    private int headerCount = 0;
    private ListAdapter contentAdapter;

    /**
     * Header views stay in the order they were added, before the content.
     */
    public void addHeader(View view) {
        addPart(headerCount++, new SingleViewAdapter(view));
    }

    /**
     * Replaces the content adapter given before, if any.
     */
    public void setContentAdapter(ListAdapter adapter) {
        if (contentAdapter != null) {
            removePart(contentAdapter);
        }
        contentAdapter = adapter;
        addPart(parts.size(), adapter);
    }
}
