/*
 * Splits one list of recommended programs between two adapters placed in a shared MergeAdapter: a
 * text news list and a poster grid whose cells are padded as left and right columns.
 * attachAdapters builds both adapters over the full list, and refreshAdapters then trims each one
 * to its slice; setItems swaps the list and slices it again. Taps in either adapter go to the
 * listener together with the type children, both read from the panel at tap time. The context must
 * be an Activity, because it is cast when the adapters are built.
 */
package com.melsadex.join.homed.mobile.widget.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.melsadex.android.widget.BucketListAdapter;
import cn.melsadex.android.widget.MergeAdapter;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.font.IconFontUtils;
import com.melsadex.join.homed.data.ImageLoader;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.widget.RatioImageView;

import java.util.ArrayList;
import java.util.List;

public class RecommendPanel {
    private static String TAG = "i";
    private Context context;
    private RecommendGridAdapter gridAdapter;
    private RecommendListAdapter newsAdapter;
    private TypeListObject.TypeChildren typeChildren;
    /**
     * May be null until attachAdapters puts an empty list in its place.
     */
    private List<ProgramListObject.ProgramListItem> items;
    private RecommendListener listener;

    public RecommendPanel(Context context, List<ProgramListObject.ProgramListItem> items) {
        this.context = context;
        this.items = items;
    }

    public void attachAdapters(MergeAdapter listView) {
        if (this.items == null) {
            this.items = new ArrayList();
        }
        // Both adapters start with the whole list, and the refreshAdapters call right after
        // narrows them. The news adapter is added to the MergeAdapter before the grid.
        this.newsAdapter = new RecommendListAdapter((Activity) this.context, this.items);
        listView.addAdapter(this.newsAdapter);
        this.gridAdapter = new RecommendGridAdapter((Activity) this.context, this.items);
        listView.addAdapter(this.gridAdapter);
        listView.notifyDataSetChanged();
        refreshAdapters();
    }

    // The first two items go to the news list, the next two or four to the grid.
    private void refreshAdapters() {
        // Does nothing until attachAdapters has created both adapters, or while items is null.
        if (this.newsAdapter != null && this.gridAdapter != null && this.items != null) {
            int count = this.items.size();
            // With three or fewer items the grid is emptied. Examples: 3 items put items 0 and 1
            // in the news list and show item 2 nowhere; 5 items fill the grid with items 2 and 3
            // and leave item 4 out; 8 items use only items 0 to 5.
            if (count <= 3) {
                this.gridAdapter.setElements(new ArrayList<ProgramListObject.ProgramListItem>());
                this.gridAdapter.notifyDataSetChanged();
            }
            if (count >= 0) {
                if (count <= 2) {
                    this.newsAdapter.setElements(this.items);
                    this.newsAdapter.notifyDataSetChanged();
                } else if (count == 3) {
                    // subList gives views backed by items, not separate lists.
                    this.newsAdapter.setElements(this.items.subList(0, 2));
                    this.newsAdapter.notifyDataSetChanged();
                } else if (count == 4 || count == 5) {
                    this.newsAdapter.setElements(this.items.subList(0, 2));
                    this.newsAdapter.notifyDataSetChanged();
                    this.gridAdapter.setElements(this.items.subList(2, 4));
                    this.gridAdapter.notifyDataSetChanged();
                } else if (count >= 6) {
                    this.newsAdapter.setElements(this.items.subList(0, 2));
                    this.newsAdapter.notifyDataSetChanged();
                    this.gridAdapter.setElements(this.items.subList(2, 6));
                    this.gridAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    public void setTypeChildren(TypeListObject.TypeChildren typeChildren) {
        this.typeChildren = typeChildren;
    }

    public void setListener(RecommendListener listener) {
        this.listener = listener;
    }

    public void setItems(List<ProgramListObject.ProgramListItem> items) {
        // Stores the new list even when it is null; refreshAdapters then skips, and the adapters
        // keep showing what they had.
        this.items = items;
        refreshAdapters();
    }

    class RecommendListAdapter extends BucketListAdapter<ProgramListObject.ProgramListItem> {
        public RecommendListAdapter(Activity context, List<ProgramListObject.ProgramListItem> items) {
            super(context, 1);
            setElements(items);
        }

        @Override
        protected View getItemView(View convertView, final int position, final ProgramListObject.ProgramListItem item, ViewGroup parent) {
            // A ViewHolder kept in the row's tag means findViewById runs only once for each
            // inflated row.
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.list_item_news4, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
                viewHolder.name = (TextView) convertView.findViewById(R.id.name);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.name.setText(item.getName());

            // Items without a stored news record are shown in the unread color.
            if (dbHelper.getInstance(context).queryData(dbHelper.DataType.DataNews, AppConfig.userId + "", item.getId()) == null) {
                viewHolder.name.setTextColor(context.getResources().getColor(R.color.color_1));
            } else {
                viewHolder.name.setTextColor(context.getResources().getColor(R.color.color_8));
            }
            // A new listener is set on each bind and captures this position's item, so a recycled
            // row always reports the item it now shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onProgramClick(typeChildren, item);
                    }
                }
            });
            return convertView;
        }

        class ViewHolder {
            ImageView icon;
            TextView name;

            ViewHolder() {
            }
        }
    }

    class RecommendGridAdapter extends BucketListAdapter<ProgramListObject.ProgramListItem> implements View.OnClickListener {
        int pageIndex = 0;

        public RecommendGridAdapter(Activity context, List<ProgramListObject.ProgramListItem> items) {
            // Built with 2; getItemView pads cells by position parity as left and right columns.
            super(context, 2);
            setElements(items);
        }

        @Override
        protected View getItemView(View convertView, int position, ProgramListObject.ProgramListItem item, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_recommend, parent, false);
            }
            RatioImageView img = (RatioImageView) convertView.findViewById(R.id.img);
            IconFontUtils.applyIconFont((TextView) convertView.findViewById(R.id.program_source));
            TextView vipText = (TextView) convertView.findViewById(R.id.vip_text);
            ImageView playbackCorner = (ImageView) convertView.findViewById(R.id.playback_corner);
            // Same purchase rules as the big card: VIP badge when is_purchased is 0, otherwise the
            // playback corner for type 4 or a lookback item.
            if (item.getIs_purchased() == 0) {
                vipText.setVisibility(View.VISIBLE);
                playbackCorner.setVisibility(View.GONE);
            } else {
                vipText.setVisibility(View.GONE);
                if (item.isAddLookbackCorner() || item.getType() == 4) {
                    playbackCorner.setVisibility(View.VISIBLE);
                } else {
                    playbackCorner.setVisibility(View.GONE);
                }
            }
            // Type 1 loads the realtime poster, and other types load the regular poster through
            // displayImage. When no URL is found the image is cleared, so a recycled cell does not
            // keep an older poster.
            if (item.getType() == 1) {
                if (item.getPoster_list() != null && !TextUtils.isEmpty(item.getPoster_list().getRealtimePostUrl()))
                    ImageLoader.loadRealtimeImage(img.getContext(), item.getPoster_list().getRealtimePostUrl(), img);
                else
                    img.setImageDrawable(null);
            } else if (item.getPoster_list() != null && item.getPoster_list().getPostUrl() != null) {
                ImageLoader.displayImage(item.getPoster_list().getPostUrl(), img);
            } else {
                img.setImageDrawable(null);
            }
            TextView textViewPoster = (TextView) convertView.findViewById(R.id.textview_poster);
            TextView name = (TextView) convertView.findViewById(R.id.name);
            TextView title = (TextView) convertView.findViewById(R.id.title);
            ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
            ProgressBar progress = (ProgressBar) convertView.findViewById(R.id.progress);
            // Visibility and padding are set again on every bind, because convertView may come
            // from another item.
            icon.setVisibility(View.VISIBLE);
            progress.setVisibility(View.GONE);

            icon.setColorFilter(context.getResources().getColor(AppConfig.themeColor));
            // The title is the show count followed by 次.
            title.setText(item.getShowTimes() + "次");
            title.setVisibility(View.VISIBLE);
            // Left column gets the wider left padding, right column the wider right padding.
            if (position % 2 == 0) {
                // Example: positions 0 and 2 get 10 dp on the left and 5 dp on the right;
                // positions 1 and 3 get the reverse.
                convertView.setPadding((int) AppConfig.dp2px(10), (int) AppConfig.dp2px(4), (int) AppConfig.dp2px(5), (int) AppConfig.dp2px(4));
            } else {
                convertView.setPadding((int) AppConfig.dp2px(5), (int) AppConfig.dp2px(4), (int) AppConfig.dp2px(10), (int) AppConfig.dp2px(4));
            }
            name.setText(item.getName());
            textViewPoster.setText(ProgramTextFormatter.formatStatus(item));
            textViewPoster.setVisibility(View.VISIBLE);
            // Hides the status text when it is empty, so cells without a status leave no blank
            // label.
            if (textViewPoster.getVisibility() == View.VISIBLE &&
                    TextUtils.isEmpty(textViewPoster.getText().toString())) {
                textViewPoster.setVisibility(View.GONE);
            }
            // The tag carries the item to onClick, and that single listener, this adapter, serves
            // every cell.
            convertView.setTag(item);
            convertView.setOnClickListener(this);
            return convertView;
        }

        @Override
        public void onClick(View v) {
            // Reads the item back from the tag that getItemView set.
            if (listener != null) {
                listener.onProgramClick(typeChildren, (ProgramListObject.ProgramListItem) v.getTag());
            }
        }
    }
}
