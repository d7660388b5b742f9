/*
 * Builds EpisodePagerAdapter over 31 episodes numbered 1 to 32 with 16 missing, a total of 32 and
 * v20 as the current episode. It then checks how the episodes are split into pages and what the
 * grid of page 1 holds. Pages group by episode number in blocks of fifteen, so a page's size
 * follows which numbers are present, not list position.
 */
package com.melsadex.join.homed.mobile.vodplayer.adapter;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.melsadex.join.homed.entity.SeriesInfoListObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class EpisodePagerAdapterTest {

    /** Episodes 1..32 without 16: pages go by episode number, so page 1 starts at 17. */
    @Test
    public void splitsTheSeriesIntoPagesOfFifteenByEpisodeNumber() {
        StringBuilder json = new StringBuilder("[");
        for (int i = 1; i <= 32; i++) {
            // Skipping 16 leaves 31 items, which the page sizes below depend on.
            if (i != 16) {
                // A comma goes before every item but the first, since the builder holds only "["
                // until then.
                json.append(json.length() > 1 ? "," : "").append("{\"video_id\":\"v").append(i)
                        .append("\",\"series_idx\":\"").append(i).append("\"}");
            }
        }
        List<SeriesInfoListObject.SeriesInfoListItem> episodes = new ArrayList<>();
        for (SeriesInfoListObject.SeriesInfoListItem item : new Gson().fromJson(json + "]",
                SeriesInfoListObject.SeriesInfoListItem[].class)) {
            episodes.add(item);
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // 32 is the series total passed alongside the 31 items; "v20" is the current episode.
        EpisodePagerAdapter adapter = new EpisodePagerAdapter(activity, episodes, 32, "v20");

        assertEquals(3, adapter.getCount());
        // Page 0 holds 1 to 15 and page 2 holds 31 and 32; page 1 covers 16 to 30, but without 16
        // it has 14.
        assertEquals(15, adapter.getPage(0).size());
        assertEquals(14, adapter.getPage(1).size());
        assertEquals(2, adapter.getPage(2).size());

        // Builds page 1 as a ListView inside a throwaway FrameLayout.
        ListView page = (ListView) adapter.instantiateItem(new FrameLayout(activity), 1);
        EpisodeGridAdapter grid = (EpisodeGridAdapter) page.getAdapter();
        // getCount is 3 for a page of 14 episodes while getItem still reaches position 13, so the
        // count and the item positions are on different scales.
        assertEquals(3, grid.getCount());
        assertEquals("17", ((SeriesInfoListObject.SeriesInfoListItem) grid.getItem(0)).getSeries_idx());
        // Position 13, the last of the 14, is episode 30 because 16 is absent.
        assertEquals("30", ((SeriesInfoListObject.SeriesInfoListItem) grid.getItem(13)).getSeries_idx());
    }
}
