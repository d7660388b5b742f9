/*
 * Checks how MergeAdapter joins single views and whole adapters into one list. setUp builds a
 * seven-row merge of a header, a two-item ArrayAdapter, a three-item two-type adapter and a
 * footer. Each test then reads positions, items, views, view types or change notices back through
 * the merge. The fields are rebuilt before every test, so rows one test adds never reach another.
 * The last two tests check HeaderListAdapter with swapped content and BucketListAdapter rows
 * inside a merge.
 */
package cn.melsadex.android.widget;

import android.app.Activity;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MergeAdapterTest {

    private Activity activity;
    private FrameLayout parent;
    private View header, footer;
    private ArrayAdapter<String> names;
    /**
     * Its two view types let the type test see the per-part shift; with count 3 its items are 0,
     * 1, 2 of types 0, 1, 0.
     */
    private TwoTypeAdapter numbers;
    private MergeAdapter merge;

    /** Items 0..count-1; even items are type 0, odd items type 1. */
    static class TwoTypeAdapter extends BaseAdapter {
        final int count;

        TwoTypeAdapter(int count) {
            this.count = count;
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Android expects each type to lie in 0..getViewTypeCount()-1, here 0 or 1, before the
            // merge shifts it.
            return position % 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new view on every call, with convertView ignored, so the text checks never see a
            // reused view.
            TextView view = new TextView(parent.getContext());
            view.setText("n" + position);
            return view;
        }
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        parent = new FrameLayout(activity);
        header = new View(activity);
        footer = new View(activity);
        // The names are copied into an ArrayList because ArrayAdapter.add on a fixed-size
        // Arrays.asList backing would throw, and one test adds "c".
        names = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new ArrayList<>(Arrays.asList("a", "b")));
        numbers = new TwoTypeAdapter(3);
        // header | a b | 0 1 2 | footer
        merge = new MergeAdapter();
        merge.addView(header);
        merge.addAdapter(names);
        merge.addAdapter(numbers);
        merge.addView(footer);
    }

    @Test
    public void positionsMapToTheirPart() {
        // The count is 1 + 2 + 3 + 1 = 7. Position 4 minus the header (1) and names (2) is 1, so
        // it is numbers' second item, which getPositionInPart reports.
        assertEquals(7, merge.getCount());
        assertSame(header, merge.getItem(0));
        assertEquals("a", merge.getItem(1));
        assertEquals("b", merge.getItem(2));
        assertEquals(0, merge.getItem(3));
        assertEquals(2, merge.getItem(5));
        assertSame(footer, merge.getItem(6));
        assertSame(numbers, merge.getAdapter(4));
        assertEquals(1, merge.getPositionInPart(4));

        // A row added with addView is expected back as the very same view, not a wrapper.
        assertSame(header, merge.getView(0, null, parent));
        assertEquals("b", ((TextView) merge.getView(2, null, parent)).getText().toString());
        assertEquals("n1", ((TextView) merge.getView(4, null, parent)).getText().toString());
        assertSame(footer, merge.getView(6, null, parent));

        // The header row is expected to be disabled and adapter rows enabled.
        assertFalse(merge.isEnabled(0));
        assertTrue(merge.isEnabled(3));
    }

    @Test
    public void viewTypesAreSummedAndShiftedPerPart() {
        // Rows added with addView add no recyclable type, so the count is names' 1 plus numbers'
        // 2. names keeps type 0 and numbers' types move up by 1: position 3 (item 0, type 0) gives
        // 1 and position 4 (item 1, type 1) gives 2.
        assertEquals(1 + 2, merge.getViewTypeCount());
        assertEquals(Adapter.IGNORE_ITEM_VIEW_TYPE, merge.getItemViewType(0));
        assertEquals(0, merge.getItemViewType(1));
        assertEquals(1, merge.getItemViewType(3));
        assertEquals(2, merge.getItemViewType(4));
        assertEquals(Adapter.IGNORE_ITEM_VIEW_TYPE, merge.getItemViewType(6));

        // A part added after the list read the type count is shown but not recycled.
        merge.addAdapter(new TwoTypeAdapter(1));
        // Shifted by 3, the new part's types would be 3 or 4, past the 0..2 the list was given, so
        // IGNORE_ITEM_VIEW_TYPE is expected for its item 0 at position 7.
        assertEquals(Adapter.IGNORE_ITEM_VIEW_TYPE, merge.getItemViewType(7));
    }

    @Test
    public void changesOfAPartReachTheMergeAdapter() {
        // The counter is held in an array so the anonymous observer can change it.
        final int[] changes = {0};
        merge.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        // ArrayAdapter.add notifies its observers. The merge is expected to pass on exactly one
        // onChanged and recount to 8 rows, which moves numbers' item 0 from position 3 to 4.
        names.add("c");
        assertEquals(1, changes[0]);
        assertEquals(8, merge.getCount());
        assertEquals(0, merge.getItem(4));
    }

    @Test
    public void headerListAdapterKeepsHeadersBeforeItsSwappedContent() {
        HeaderListAdapter adapter = new HeaderListAdapter();
        adapter.setContentAdapter(names);
        // The header is added after the content but is still expected at position 0.
        adapter.addHeader(header);
        assertSame(header, adapter.getItem(0));
        assertEquals("a", adapter.getItem(1));
        adapter.setContentAdapter(numbers);
        // After the swap there are 1 + 3 rows, and position 3 is numbers' item 2.
        assertEquals(4, adapter.getCount());
        assertEquals(2, adapter.getItem(3));
    }

    @Test
    public void bucketRowsAreOnePartEach() {
        // Two cells per row. getItemView labels each cell "position:item", with the item's index
        // in the element list.
        BucketListAdapter<String> grid = new BucketListAdapter<String>(activity, 2) {
            @Override
            protected View getItemView(View convertView, int position, String item, ViewGroup parent) {
                TextView view = new TextView(parent.getContext());
                view.setText(position + ":" + item);
                return view;
            }
        };
        List<String> items = Arrays.asList("p", "q", "r");
        grid.setElements(items);
        MergeAdapter merge = new MergeAdapter();
        merge.addView(header);
        merge.addAdapter(grid);
        // 3 items in rows of 2: two rows, the last with one empty cell.
        assertEquals(3, merge.getCount());
        // Row position 2 is the second bucket row, which holds only element 2, "r".
        ViewGroup row = (ViewGroup) merge.getView(2, null, parent);
        assertEquals(2, row.getChildCount());
        // Each cell is its own ViewGroup holding the item view; the empty cell holds no child.
        assertEquals("2:r", ((TextView) ((ViewGroup) row.getChildAt(0)).getChildAt(0)).getText().toString());
        assertEquals(0, ((ViewGroup) row.getChildAt(1)).getChildCount());
    }
}
