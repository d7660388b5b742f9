/*
 * Renders program items as grid cells inside a MergeAdapter. attachTo wraps the list in a
 * RecommendGridAdapter and adds it to the merge adapter; setItems later swaps the data and is
 * ignored until that has happened. Each cell binds poster, name, status text from
 * ProgramTextFormatter, view count and corner badges. Items of type 1 get a realtime poster and a
 * progress bar from getPlayProgress, and items of type 21 get a flag instead of status text. The
 * adapter itself is every cell's click listener and reads the item back from the view tag.
 */
package com.melsadex.join.homed.mobile.widget.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.melsadex.android.widget.BucketListAdapter;
import cn.melsadex.android.widget.MergeAdapter;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.data.ImageLoader;
import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.widget.RatioImageView;
import com.melsadex.join.homed.util.DateFormatter;

import java.util.ArrayList;
import java.util.List;

public class RecommendGridSection {
    private Context context;
    private TypeListObject.TypeChildren typeChildren;
    private RecommendListener listener;
    private List<ProgramListObject.ProgramListItem> items;
    private RecommendGridAdapter gridAdapter;

    public RecommendGridSection(Context context, List<ProgramListObject.ProgramListItem> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Percentage of the first pf_info entry's span that has elapsed at the current time, e.g.
     * start 1000, end 2000 and now 1500 give 500*100/1000 = 50. A null or empty pf_info list or a
     * zero-length span gives 0.
     */
    private int getPlayProgress(ProgramListObject.ProgramListItem item) {
        if (item.getPf_info() != null) {
            if (item.getPf_info().size() == 0) {
                return 0;
            }
            long progress = DateFormatter.getCurrentTime();
            long total = item.getPf_info().get(0).getEnd_time() - item.getPf_info()
                    .get(0).getStart_time();
            progress -= item.getPf_info().get(0).getStart_time();
            if (total == 0) {
                return 0;
            }
            return (int) (progress * 100 / total);
        } else
            return 0;

    }

    /**
     * The context is cast to Activity, so it must be an Activity context; a null list is replaced
     * with an empty one first.
     */
    public void attachTo(MergeAdapter adapter) {
        if (items == null) {
            items = new ArrayList<>();
        }
        gridAdapter = new RecommendGridAdapter((Activity) context, items);
        adapter.addAdapter(gridAdapter);
    }

    public void setTypeChildren(TypeListObject.TypeChildren typeChildren) {
        this.typeChildren = typeChildren;
    }

    public void setListener(RecommendListener listener) {
        this.listener = listener;
    }

    /**
     * Before attachTo the new list is dropped entirely, not even stored.
     */
    public void setItems(List<ProgramListObject.ProgramListItem> newItems) {
        if (gridAdapter != null) {
            this.items = newItems;
            gridAdapter.setData(newItems);
            gridAdapter.notifyDataSetChanged();
        }
    }





    class RecommendGridAdapter extends BucketListAdapter<ProgramListObject.ProgramListItem>
            implements View.OnClickListener {
        int pageIndex = 0;


        public RecommendGridAdapter(Activity ctx, List<ProgramListObject.ProgramListItem>
                newsItems) {
            // Passes 2 to the bucket adapter and loads the initial list.
            super(ctx, Integer.valueOf(2));
            setData(newsItems);
        }

        @Override
        protected View getItemView(View convertView, int position, ProgramListObject.ProgramListItem
                item, ViewGroup parent) {
            View normal_item;
            // Recycled cells are reused without a holder, so child views are looked up again on
            // each bind.
            if (convertView == null) {
                normal_item = LayoutInflater.from(parent.getContext()).inflate(R.layout
                        .grid_item_recommend, parent, false);
            } else {
                normal_item = convertView;
            }
            RatioImageView news_img = (RatioImageView) normal_item.findViewById(R.id.img);

            TextView program_source = (TextView) normal_item.findViewById(R.id.program_source);
            TextView vipText = (TextView) normal_item.findViewById(R.id.vip_text);


            ImageView play_bach = normal_item.findViewById(R.id.playback_corner);

            // Unpurchased items show the paid tag and never the playback corner; for type 1 the
            // tag's bottom margin is set to 2 dp.
            if (item.getIs_purchased() == 0) {
                if (item.getType() == 1) {
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) vipText
                            .getLayoutParams();
                    lp.bottomMargin = (int) AppConfig.dpToPx(2);

                    vipText.setLayoutParams(lp);


                }
                vipText.setVisibility(View.VISIBLE);
                play_bach.setVisibility(View.GONE);
            } else {
                vipText.setVisibility(View.GONE);
                // Purchased items show the playback corner when flagged for it or when the type is
                // 4.
                if (item.isAddLookbackCorner() || item.getType() == 4)
                    play_bach.setVisibility(View.VISIBLE);
                else
                    play_bach.setVisibility(View.GONE);
            }

            // Type 1 loads the realtime poster through its own loader; other types use the post
            // URL when present.
            if (item.getType() == 1) {

                if (item.getPoster_list() != null && !TextUtils.isEmpty(item.getPoster_list().getRealtimePostUrl())) {
                    ImageLoader.loadRealtimeImage(context,
                            item.getPoster_list().getRealtimePostUrl(), news_img);

                }

            } else {
                if (item.getType() != 1 && item.getPoster_list() != null && item
                        .getPoster_list().getPostUrl() != null)
                    ImageLoader.loadImage(context, item.getPoster_list()
                            .getPostUrl(), news_img);
            }

            TextView newsInfo = (TextView) normal_item.findViewById(R.id.textview_poster);
            TextView ChannelName = (TextView) normal_item.findViewById(R.id.name);
            TextView EventName = (TextView) normal_item.findViewById(R.id.title);
            ImageView icon = (ImageView) normal_item.findViewById(R.id.icon);
            ProgressBar playProgress = (ProgressBar) normal_item.findViewById(R.id.progress);
            ImageView srubjectImg = normal_item.findViewById(R.id.subject_flag);
            // The icon and progress bar are reset to their defaults on every bind because a
            // recycled cell may still carry the type 1 state.
            icon.setVisibility(View.VISIBLE);
            playProgress.setVisibility(View.GONE);
            icon.setColorFilter(context.getResources().getColor(AppConfig.iconColor));
            EventName.setText(item.getShowTimes() + "次");

            // Even positions get 10 dp on the left and 5 on the right, and odd positions the
            // reverse, so an even cell next to an odd one leaves 5 + 5 dp between them.
            if (position % 2 == 0)
                normal_item.setPadding((int) AppConfig.dpToPx(10), (int) AppConfig.dpToPx(4), (int)
                        AppConfig.dpToPx(5), (int) AppConfig.dpToPx(4));
            else

                normal_item.setPadding((int) AppConfig.dpToPx(5), (int) AppConfig.dpToPx(4), (int)
                        AppConfig.dpToPx(10), (int) AppConfig.dpToPx(4));
            ChannelName.setText(item.getName());
            newsInfo.setText(com.melsadex.join.homed.mobile.widget.adapter.ProgramTextFormatter
                    .formatStatus(item));
            newsInfo.setVisibility(View.VISIBLE);

            // Type 1 replaces the icon with a progress bar. In place of the view count it shows
            // the name of the first pf_info entry, or 无节目信息 when there is none.
            if (item.getType() == 1) {
                icon.setVisibility(View.GONE);
                playProgress.setVisibility(View.VISIBLE);
                playProgress.setProgress(getPlayProgress(item));
                ChannelName.setText(item.getName());
                EventName.setText(item.getPf_info() != null && item.getPf_info().size() > 0 ?(
                        item.getPf_info().get(0).getName()): "无节目信息");


            }

            // Type 21 swaps the status text for the subject flag.
            if (item.getType() == 21) {
                srubjectImg.setVisibility(View.VISIBLE);
                newsInfo.setVisibility(View.GONE);
            } else
                srubjectImg.setVisibility(View.GONE);

            program_source.setVisibility(View.GONE);

            // Status text that formatStatus left empty is hidden so that no blank line remains.
            if (newsInfo.getVisibility() == View.VISIBLE && TextUtils.isEmpty(newsInfo.getText()
                    .toString()))
                newsInfo.setVisibility(View.GONE);
            // The item is stored as the tag so the shared onClick can recover it.
            normal_item.setTag(item);
            normal_item.setOnClickListener(this);
            return normal_item;
        }



        @Override
        public void onClick(View v) {
            ProgramListObject.ProgramListItem obj = (ProgramListObject.ProgramListItem) v
                    .getTag();

            if (listener != null) {
                listener.onProgramClick(typeChildren, obj);
            }
        }
    }
}
