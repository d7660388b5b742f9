/*
 * Binds music work rows in a two-column grid. Each row gets a poster at a fixed 246x138 size, its
 * title, a hidden poster text and side padding for its column. A click on the row sends the series
 * id to the SeriesClickListener.
 */
package cn.melsadex.business.common.encyclopedia;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melsadex.business.common.R;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.entity.BaiKeRelatedWorksResponse;
import com.melsadex.join.homed.data.ImageLoader;

public class MusicAdapter extends BaseListAdapter<BaiKeRelatedWorksResponse.WorkItem> {
    private SeriesClickListener listener;

    public void setListener(SeriesClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onBindItem(ItemHolder holder, final int position) {
        // 隐藏海报文字
        ((TextView) holder.findView(R.id.tv_poster_text)).setVisibility(View.GONE);
        BaiKeRelatedWorksResponse.WorkItem item = getItem(position);
        ImageLoader.display(item.posterList.getPostUrlBySize("246x138"), (ImageView) holder.findView(R.id.img_poster));
        setText2(holder.findView(R.id.tv_title), item.seriesName);
        // 两列布局，左右列的内外边距不同
        if (position % 2 == 0) {
            holder.itemView.setPadding((int) AppConfig.dp2px(10F), 0, (int) AppConfig.dp2px(5F), 0);
        } else {
            holder.itemView.setPadding((int) AppConfig.dp2px(5F), 0, (int) AppConfig.dp2px(10F), 0);
        }
        final BaiKeRelatedWorksResponse.WorkItem finalItem = item;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSeriesClick(finalItem.seriesId);
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.encyclopedia_list_item_music;
    }

}
