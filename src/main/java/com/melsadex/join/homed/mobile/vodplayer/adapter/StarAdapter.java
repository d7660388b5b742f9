/*
 * Binds a list of stars to RecyclerView cells that show a photo and a name. onCreateViewHolder
 * inflates vad_star_item with the context given to the constructor. onBindViewHolder fills the
 * cell and sets a click that sends the star's subLemmaId to the listener. The list is stored by
 * reference and read at bind time.
 */
package com.melsadex.join.homed.mobile.vodplayer.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsadex.join.homed.data.ImageLoader;
import com.melsadex.join.homed.entity.BaiKeStarListResponse;
import com.melsadex.join.homed.mobile.R;

import java.util.List;

/**
 * The stars of a program for a RecyclerView: photo and name. A tap hands the star's id
 * (subLemmaId) to the star click listener.
 */
public class StarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnStarClickListener {
        void onStarClick(String id);
    }

    private final Context context;
    private final List<BaiKeStarListResponse.StarInfo> stars;
    private OnStarClickListener listener;

    public StarAdapter(Context context, List<BaiKeStarListResponse.StarInfo> stars) {
        this.context = context;
        this.stars = stars;
    }

    public void setOnStarClickListener(OnStarClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return stars.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // ViewHolder is abstract, hence the empty anonymous subclass; the parent is passed only
        // for layout params, and attachment is left to the RecyclerView.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.vad_star_item, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Final so the click listener below captures this bind's star.
        final BaiKeStarListResponse.StarInfo star = stars.get(position);
        ((TextView) holder.itemView.findViewById(R.id.vad_name)).setText(star.name);
        ImageLoader.load(star.getPosterUrl(), (ImageView) holder.itemView.findViewById(R.id.vad_poster));
        // Set on every bind, so a recycled cell drops the listener of the star it showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, taps are ignored.
                if (listener != null) {
                    listener.onStarClick(star.subLemmaId);
                }
            }
        });
    }
}
