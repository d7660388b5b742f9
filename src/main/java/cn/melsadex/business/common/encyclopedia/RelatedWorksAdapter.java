/*
 * Binds related-work rows with the default-size poster, the series name as title and the premiere
 * time as subtitle, and hides the poster text. A tap on a row sends its series id to the
 * SeriesClickListener if one is set.
 */
package cn.melsadex.business.common.encyclopedia;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melsadex.business.common.R;

import com.melsadex.join.homed.entity.BaiKeRelatedWorksResponse;
import com.melsadex.join.homed.data.ImageLoader;

public class RelatedWorksAdapter extends BaseListAdapter<BaiKeRelatedWorksResponse.WorkItem> {

    private SeriesClickListener listener;

    public void setListener(SeriesClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onBindItem(ItemHolder holder, int position) {
        // 隐藏海报文字
        ((TextView) holder.findView(R.id.tv_poster_text)).setVisibility(View.GONE);
        TextView nameView = (TextView) holder.findView(R.id.tv_title);
        TextView descriptionView = (TextView) holder.findView(R.id.tv_sub_desc);
        final BaiKeRelatedWorksResponse.WorkItem item = getItem(position);
        // getPostUrl is called with no size, unlike the movie and music adapters.
        ImageLoader.display(item.posterList.getPostUrl(), (ImageView) holder.findView(R.id.img_poster));
        setText2(holder.findView(R.id.tv_title), item.seriesName);
        setText2(holder.findView(R.id.tv_sub_desc), item.premiereTime);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is checked at click time, so one set after binding still gets the
                // tap.
                if (listener != null) {
                    listener.onSeriesClick(item.seriesId);
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.encyclopedia_list_item_dynamic;
    }
}
