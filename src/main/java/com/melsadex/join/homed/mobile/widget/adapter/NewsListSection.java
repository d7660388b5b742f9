/*
 * Renders a list of programs as news-style rows inside a MergeAdapter. attachTo wraps the item
 * list in a NewsListAdapter and adds it to the merge adapter; setItems later swaps the adapter's
 * data and notifies it, so attachTo must run first. Each row binds poster, title, view count and
 * paid tag. It colors the title by whether the local database holds a record for the current user
 * and item, and forwards clicks, together with the category, to the listener.
 */
package com.melsadex.join.homed.mobile.widget.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melsadex.android.widget.BucketListAdapter;
import cn.melsadex.android.widget.MergeAdapter;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.data.ImageLoader;
import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.mobile.R;

import java.util.ArrayList;
import java.util.List;

public class NewsListSection {
    private Context context;
    private TypeListObject.TypeChildren typeChildren;
    NewsListAdapter adapter;
    private RecommendListener listener;

    public NewsListSection(Context context, List<ProgramListObject.ProgramListItem> items) {
        this.context = context;
        this.items = items;
    }

    private List<ProgramListObject.ProgramListItem> items;

    /**
     * The context is cast to Activity here, so this section must be created with an Activity
     * context.
     */
    public void attachTo(MergeAdapter adapter) {
        if (items == null) {
            items = new ArrayList<>();
        }
        this.adapter = new NewsListAdapter((Activity) context, items);
        adapter.addAdapter(this.adapter);
    }

    public void setTypeChildren(TypeListObject.TypeChildren typeChildren) {
        this.typeChildren = typeChildren;
    }

    public void setListener(RecommendListener listener) {
        this.listener = listener;
    }


    /**
     * Uses the adapter created in attachTo, so it must only be called after attachTo.
     */
    public void setItems(List<ProgramListObject.ProgramListItem> newItems) {
        this.items = newItems;
        adapter.setData(newItems);
        adapter.notifyDataSetChanged();
    }

    class NewsListAdapter extends BucketListAdapter<ProgramListObject.ProgramListItem> {


        /**
         * Passes 1 to the bucket adapter and loads the initial list.
         */
        public NewsListAdapter(Activity ctx, List<ProgramListObject.ProgramListItem> newsItems) {
            super(ctx, Integer.valueOf(1));
            setData(newsItems);
        }



        @Override
        protected View getItemView(View convertView, int position, final ProgramListObject.ProgramListItem item, ViewGroup parent) {
            View normal_item;
            NewsItemViewHolder holder;
            // The first use of a row inflates the layout and caches its child views in a holder
            // stored as the tag; recycled rows reuse that holder instead of searching the view
            // tree again.
            if (convertView == null) {
                normal_item = LayoutInflater.from(context).inflate(R.layout
                        .list_item_news3, parent, false);

                holder = new NewsItemViewHolder();
                holder.poster = (ImageView) normal_item.findViewById(R.id.img);
                holder.source = (TextView) normal_item.findViewById(R.id.source);
                holder.title = (TextView) normal_item.findViewById(R.id.name);
                holder.vipText = (TextView) normal_item.findViewById(R.id.vip_text);
                holder.icon = (ImageView) normal_item.findViewById(R.id.icon);
                normal_item.setTag(holder);
            } else {
                normal_item = convertView;
                holder = (NewsItemViewHolder) convertView.getTag();
            }
            // An is_purchased value of 0 shows the paid tag; any other value hides it, which also
            // resets recycled rows.
            if (item.getIs_purchased() == 0) {
                holder.vipText.setVisibility(View.VISIBLE);

            } else {
                holder.vipText.setVisibility(View.GONE);
            }
            // The poster is only requested when the item carries a post URL.
            if (item.getPoster_list() != null && item.getPoster_list().getPostUrl() != null)
                ImageLoader.displayImage(item.getPoster_list().getPostUrl(), holder.poster);
            holder.title.setText(item.getName());
            // The source line shows the view count followed by 次.
            holder.source.setText(item.getShowTimes() + "次");
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setColorFilter(context.getResources().getColor(AppConfig.iconColor));
            // A null query result means no stored record for this user and item, giving color_1;
            // any record gives color_8.
            if (dbHelper.getInstance(context).query(dbHelper.DataType.DataNews, "" + AppConfig.userId, item.getId()) == null) {
                holder.title.setTextColor(context.getResources().getColor(R.color.color_1));
            } else {
                holder.title.setTextColor(context.getResources().getColor(R.color.color_8));
            }

            // A new listener is bound on every bind, so the click always carries the item
            // currently shown in this row.
            normal_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onProgramClick(typeChildren, item);
                    }
                }
            });
            return normal_item;

        }
        class NewsItemViewHolder {
            ImageView poster;
            TextView source;
            TextView title;
            ImageView icon;
            TextView vipText;
        }
    }
}
