/*
 * Feeds a list of episodes to a RecyclerView. onCreateViewHolder inflates the cell from
 * getLayoutId and wires its click, and onBindViewHolder hands the item at each position to bind.
 * Those two hooks are all a subclass changes: MusicListAdapter swaps in its card layout and
 * binding but keeps the click path. The list is stored by reference, not copied.
 */
package com.melsadex.join.homed.mobile.vodplayer.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsadex.join.homed.entity.SeriesInfoListObject;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.widget.RecyclerItemClickListener;

import java.util.List;

/**
 * A series' episodes as a strip of numbered cells for a RecyclerView; the playing episode
 * (programId) is drawn in the theme colour. A tap reports the episode's position.
 */
public class EpisodeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Protected so subclasses such as MusicListAdapter can compare each item's video id against it
     * when binding.
     */
    protected final String programId;
    private final List<SeriesInfoListObject.SeriesInfoListItem> episodes;
    private RecyclerItemClickListener listener;

    public EpisodeListAdapter(String programId, List<SeriesInfoListObject.SeriesInfoListItem> episodes) {
        this.programId = programId;
        this.episodes = episodes;
    }

    public void setOnItemClickListener(RecyclerItemClickListener listener) {
        this.listener = listener;
    }

    public SeriesInfoListObject.SeriesInfoListItem getItem(int position) {
        return episodes.get(position);
    }

    @Override
    public int getItemCount() {
        return episodes.size();
    }

    /**
     * Hook for subclasses; the inflated root must suit whatever the matching bind override expects
     * (here a TextView).
     */
    protected int getLayoutId() {
        return R.layout.vad_episode_cell;
    }

    protected void bind(View view, SeriesInfoListObject.SeriesInfoListItem episode) {
        EpisodeGridAdapter.bindEpisode((TextView) view, episode, programId);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // ViewHolder is abstract, so an empty anonymous subclass is created.
        final RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false)) {
        };
        // Set once per holder; the position is read at click time, so it stays right after items
        // move, and NO_POSITION (holder removed or not yet laid out) drops the click.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onItemClick(EpisodeListAdapter.this, v, holder.getAdapterPosition());
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bind(holder.itemView, episodes.get(position));
    }
}
