/*
 * Binds rows of followed stars: an icon-font cancel icon, the star's name, and a poster with
 * common_user passed as both default images. Each bind attaches two click listeners that pass the
 * item's id to FollowStarListener. A tap on the row calls onFollow, and a tap on the cancel area
 * calls onCancelFollow.
 */
package cn.melsadex.business.common.encyclopedia;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melsadex.business.common.R;

import com.melsadex.join.homed.entity.BaiKeFavoriteStarListResponse;
import com.melsadex.join.homed.font.IconFontUtils;
import com.melsadex.join.homed.data.ImageLoader;

public class FollowStarAdapter extends BaseListAdapter<BaiKeFavoriteStarListResponse.FavoriteListItem> {

    private FollowStarListener listener;

    public void setListener(FollowStarListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onBindItem(ItemHolder holder, int position) {
        // Both click listeners capture this item. Each rebind replaces the listeners with ones
        // that hold the new row's item.
        final BaiKeFavoriteStarListResponse.FavoriteListItem item = getItem(position);
        IconFontUtils.setIconFont((TextView) holder.findView(R.id.tv_cancel_follow_icon));
        setText2(holder.findView(R.id.tv_star_name), item.getName());
        ImageView starImage = (ImageView) holder.findView(R.id.img_star);
        ImageLoader.displayWithDefault(starImage.getContext(), item.getPosterUrl(), R.drawable.common_user, R.drawable.common_user, starImage);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after binding still receives
                // taps. With no listener set, taps do nothing.
                if (listener != null) {
                    listener.onFollow(item.getId());
                }
            }
        });
        holder.findView(R.id.ll_cancel_follow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancelFollow(item.getId());
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.encyclopedia_list_item_follow_star;
    }

    public interface FollowStarListener {
        void onFollow(String itemId);

        void onCancelFollow(String itemId);
    }
}
