/*
 * Binds related-work rows that show a poster, a title, a badge over the poster and detail lines
 * filled by a request made for each row. The title and badge come straight from the WorkItem.
 * Actor, director, play count and the year-country-language line arrive later through
 * ApiClient.getSeriesInfo, and a tag on the info view guards them. The play button sends the
 * series id to the SeriesClickListener.
 */
package cn.melsadex.business.common.encyclopedia;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melsadex.android.net.cache.JSONApiHelper;
import cn.melsadex.business.common.R;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.entity.BaiKeRelatedWorksResponse;
import com.melsadex.join.homed.entity.SeriesInfoListObject;
import com.melsadex.join.homed.data.ApiClient;
import com.melsadex.join.homed.data.ImageLoader;

public class MovieAdapter extends BaseListAdapter<BaiKeRelatedWorksResponse.WorkItem> {

    private SeriesClickListener listener;

    public void setListener(SeriesClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onBindItem(ItemHolder holder, int position) {
        TextView posterText = (TextView) holder.findView(R.id.tv_poster_text);
        TextView vodInfo = (TextView) holder.findView(R.id.tv_vod_info);
        TextView director = (TextView) holder.findView(R.id.tv_director);
        TextView actor = (TextView) holder.findView(R.id.tv_actor);
        TextView playTimes = (TextView) holder.findView(R.id.tv_play_times);
        final BaiKeRelatedWorksResponse.WorkItem item = getItem(position);
        ImageLoader.display(item.posterList.getPostUrlBySize(AppConfig.POSTER_SIZE), (ImageView) holder.findView(R.id.img_poster));
        setText2(holder.findView(R.id.tv_title), item.seriesName);
        // With contentType 1100 the badge shows the episode total, so seriesTotal 40 gives 共40集.
        // Otherwise it shows the score divided by ten, so 85 gives 8.5.
        posterText.setText(item.contentType == 1100 ? String.format("共%s集", item.seriesTotal) : item.score / 10F + "");
        // One request is sent per bind. Actor, director, play count and info text change only on a
        // non-null response with ret 0 while the row still shows this item. Otherwise they keep their current text.
        vodInfo.setTag(R.id.tv_vod_info, item);
        ApiClient.getInstance().getSeriesInfo(item.seriesId, 1, 1, new JSONApiHelper.StringResponseListener() {

            @Override
            public void onResponse(String response) {
                if (response == null || vodInfo.getTag(R.id.tv_vod_info) != item) {
                    return;
                }
                Gson gson = new GsonBuilder().create();
                SeriesInfoListObject seriesInfoListObject = gson.fromJson(response, SeriesInfoListObject.class);
                if (seriesInfoListObject.ret == 0) {
                    actor.setText(String.format("演员：%s", seriesInfoListObject.getActors()));
                    director.setText(String.format("导演：%s", seriesInfoListObject.getDirector()));
                    playTimes.setText(String.format("%s次播放", seriesInfoListObject.getShowTimes()));
                    // The three values are joined with dots, so year 2016, country A and language
                    // B give 2016.A.B.
                    String info = item.year + "." + seriesInfoListObject.getCountry()
                            + "." +
                            seriesInfoListObject.getLanguages();
                    vodInfo.setText(info);
                }
            }
        });
        // 立即播放
        holder.findView(R.id.btn_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so with none set the button does nothing.
                if (listener != null) {
                    listener.onSeriesClick(item.seriesId);
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.encyclopedia_list_item_movie;
    }

}
