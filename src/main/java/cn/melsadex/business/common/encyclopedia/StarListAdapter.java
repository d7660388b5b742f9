/*
 * Standalone RecyclerView adapter for star avatars and names, not built on BaseListAdapter.
 * createHolder looks up the avatar and name views once per holder and keeps them in StarViewHolder
 * fields, and bindItem fills them from the star at that position. The list is set only in the
 * constructor. A tap on a row passes the star's subLemmaId to StarClickListener.
 */
package cn.melsadex.business.common.encyclopedia;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.melsadex.business.common.R;
import cn.melsadex.widget.CircleImageView;

import com.melsadex.join.homed.entity.BaiKeStarListResponse;
import com.melsadex.join.homed.data.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class StarListAdapter extends RecyclerView.Adapter {
    List<BaiKeStarListResponse.StarInfo> items = new ArrayList<>();
    private LayoutInflater inflater;
    private StarClickListener listener;

    /**
     * The given list reference is kept along with an inflater for the context. A null list gives
     * zero rows.
     */
    public StarListAdapter(Context context, List<BaiKeStarListResponse.StarInfo> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    public StarViewHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.encyclopedia_list_item_star, parent, false);
        StarViewHolder holder = new StarViewHolder(itemView);
        holder.avatar = (CircleImageView) itemView.findViewById(R.id.img_star);
        holder.nameView = (TextView) itemView.findViewById(R.id.tv_star_name);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((StarViewHolder) holder, position);
    }

    public void setListener(StarClickListener listener) {
        this.listener = listener;
    }

    public void bindItem(StarViewHolder holder, int position) {
        final BaiKeStarListResponse.StarInfo star = items.get(position);
        holder.nameView.setText(star.name);
        // posterList is tested before getPosterUrl is called. A star with no poster or an empty
        // URL gets the default avatar set explicitly, so a recycled avatar view does not keep the
        // previous star's image.
        if (star.posterList != null && !TextUtils.isEmpty(star.getPosterUrl())) {
            ImageLoader.displayWithDefault(holder.avatar.getContext(), star.getPosterUrl(),
                    R.drawable.common_user,
                    R.drawable.common_user, holder.avatar);
        } else {
            ImageLoader.displayResource(R.drawable.common_user, holder.avatar);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the tap is ignored.
                if (listener != null) {
                    listener.onStarClick(star.subLemmaId);
                }
            }
        });
    }

    public class StarViewHolder extends RecyclerView.ViewHolder {
        CircleImageView avatar;
        TextView nameView;

        public StarViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Receives the subLemmaId of the tapped star.
     */
    public interface StarClickListener {
        void onStarClick(String lemmaId);
    }
}
