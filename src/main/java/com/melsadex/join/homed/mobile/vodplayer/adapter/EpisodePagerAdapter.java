package com.melsadex.join.homed.mobile.vodplayer.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.melsadex.join.homed.entity.SeriesInfoListObject;
import com.melsadex.join.homed.mobile.widget.AdapterItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A long series in pages of PAGE_SIZE episodes by episode number: page p holds the episodes
 * numbered p*15+1 to p*15+15 (number 0 goes with 1), and lastIndex, the number of the last
 * episode, gives the page count. Each page is an EpisodeGridAdapter; the item click listener gets
 * the page's adapter and the position in it.
 */
public class EpisodePagerAdapter extends PagerAdapter {

    public static final int PAGE_SIZE = 15;

    private final Activity context;
    private final List<SeriesInfoListObject.SeriesInfoListItem> episodes;
    private final int lastIndex;
    private final String programId;
    private AdapterItemClickListener listener;

    public EpisodePagerAdapter(Activity context, List<SeriesInfoListObject.SeriesInfoListItem> episodes, int lastIndex, String programId) {
        this.context = context;
        this.episodes = episodes;
        this.lastIndex = lastIndex;
        this.programId = programId;
    }

    public void setOnItemClickListener(AdapterItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return (lastIndex + PAGE_SIZE - 1) / PAGE_SIZE;
    }

    /**
     * The episodes of one page, in list order.
     */
    public List<SeriesInfoListObject.SeriesInfoListItem> getPage(int page) {
        List<SeriesInfoListObject.SeriesInfoListItem> result = new ArrayList<>();
        for (SeriesInfoListObject.SeriesInfoListItem episode : episodes) {
            int number = Integer.parseInt(episode.getSeries_idx());
            if ((number == 0 ? 0 : number - 1) / PAGE_SIZE == page) {
                result.add(episode);
            }
        }
        return result;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        EpisodeGridAdapter adapter = new EpisodeGridAdapter(context, programId, getPage(position));
        adapter.setOnItemClickListener(listener);
        ListView page = new ListView(context);
        page.setDivider(null);
        page.setAdapter(adapter);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
