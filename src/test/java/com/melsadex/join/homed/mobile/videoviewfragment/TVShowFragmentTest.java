/*
 * Checks TVShowFragment, an episode picker shown as a dialog through a FragmentManager, against a
 * three-episode series parsed from JSON by Gson. The first test opens it for episode v2, inspects
 * the grid it builds, taps another cell, then checks what reaches the OnEpisodeSelectListener and
 * that the panel has closed. The second test recreates the host activity while the panel is open
 * and checks that the rebuilt panel still has a view, with an empty grid.
 */
package com.melsadex.join.homed.mobile.videoviewfragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v4.app.FragmentActivity;
import android.widget.GridView;

import com.google.gson.Gson;
import com.melsadex.join.homed.entity.SeriesInfoListObject;
import com.melsadex.join.homed.mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TVShowFragmentTest {

    /**
     * Three episodes, v1 to v3, with series_num 3 and zero-padded series_idx strings.
     */
    private final SeriesInfoListObject series = new Gson().fromJson("{\"series_num\":3,\"video_list\":["
            + "{\"video_id\":\"v1\",\"video_name\":\"第1集\",\"series_idx\":\"01\"},"
            + "{\"video_id\":\"v2\",\"video_name\":\"第2集\",\"series_idx\":\"02\"},"
            + "{\"video_id\":\"v3\",\"video_name\":\"第3集\",\"series_idx\":\"03\"}]}", SeriesInfoListObject.class);

    @Test
    public void playingEpisodeIsCheckedAndTheTappedOneReachesTheListener() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        TVShowFragment fragment = TVShowFragment.newInstance("v2", series);
        final List<String> picked = new ArrayList<>();
        fragment.setOnEpisodeSelectListener(new TVShowFragment.OnEpisodeSelectListener() {
            @Override
            public void onEpisodeSelect(String name, String videoId, String posterUrl, int index) {
                picked.add(name + " " + videoId + " " + index);
            }
        });
        fragment.show(activity.getSupportFragmentManager(), "2");
        // Runs the pending show now, so getView below is not null.
        activity.getSupportFragmentManager().executePendingTransactions();

        GridView grid = (GridView) fragment.getView().findViewById(R.id.vvf_episode_grid);
        assertEquals(3, grid.getCount());
        // The adapter's item for the third cell (position 2) is the label "3".
        assertEquals("3", grid.getAdapter().getItem(2));
        // Position 1 is checked because the panel was opened for v2, the second entry.
        assertEquals(1, grid.getCheckedItemPosition());

        // Clicks position 2 with id 2 and no view.
        grid.performItemClick(null, 2, 2);
        // Lets work posted to the main looper, such as the dismissal, run before the checks.
        ShadowLooper.idleMainLooper();

        // The listener receives the tapped episode's name and video id, and an index of 2 matching
        // the tapped position.
        assertEquals("[第3集 v3 2]", picked.toString());
        // After a pick the panel is no longer attached.
        assertFalse(fragment.isAdded());
    }

    /** The screen turns while the panel is open: the system makes the panel again, without its series. */
    @Test
    public void aPanelMadeAgainByTheSystemOpens() {
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        TVShowFragment.newInstance("v2", series).show(host.get().getSupportFragmentManager(), "2");
        host.get().getSupportFragmentManager().executePendingTransactions();
        host.recreate();
        // The recreated fragment is found again under the tag "2" that show was given.
        TVShowFragment again = (TVShowFragment) host.get().getSupportFragmentManager().findFragmentByTag("2");
        // Without its series the rebuilt panel's grid holds no cells; getView still returns a
        // view, so the panel did open.
        assertEquals(0, ((GridView) again.getView().findViewById(R.id.vvf_episode_grid)).getCount());
    }
}
