/*
 * Shows recommended programs as rows of vertical posters inside a shared MergeAdapter. The adapter
 * is built with 3, and the row margins are laid out for three columns. attachAdapter creates the
 * adapter over the panel's list, and setItems passes later lists to it. The adapter's getView
 * builds or reuses a row LinearLayout of FrameLayout cells and fills each cell through
 * getItemView, which binds one poster card. Taps reach the listener, with the panel's type
 * children, through the adapter's onClick.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melsadex.android.widget.BucketListAdapter;
import cn.melsadex.android.widget.MergeAdapter;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.data.ImageLoader;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.widget.RatioImageView;

import java.util.ArrayList;
import java.util.List;

public class RecommendVerticalPanel {
    private static String TAG = "l";
    private Context context;
    private RecommendBucketAdapter adapter;
    private List<ProgramListObject.ProgramListItem> items;
    private ViewGroup container;
    private RecommendListener listener;
    private TypeListObject.TypeChildren typeChildren;

    public RecommendVerticalPanel(Context context, ViewGroup parent, List<ProgramListObject.ProgramListItem> items) {
        this.context = context;
        this.items = items;
        this.container = parent;
    }

    public void attachAdapter(MergeAdapter listView) {
        // The context is cast to Activity below, so it must be one; a null list becomes an empty
        // one.
        if (this.items == null) {
            this.items = new ArrayList();
        }
        this.adapter = new RecommendBucketAdapter((Activity) this.context, this.items);
        listView.addAdapter(this.adapter);
    }

    public void setTypeChildren(TypeListObject.TypeChildren typeChildren) {
        this.typeChildren = typeChildren;
    }

    public void setListener(RecommendListener listener) {
        this.listener = listener;
    }

    public void setItems(List<ProgramListObject.ProgramListItem> items) {
        // Only forwards the list to the adapter; the panel's own items field is not updated, and
        // before attachAdapter the call does nothing.
        if (adapter != null)
            adapter.setElements(items);
    }

    class RecommendBucketAdapter extends BucketListAdapter<ProgramListObject.ProgramListItem> implements View.OnClickListener {
        int pageIndex = 0;

        public RecommendBucketAdapter(Activity context, List<ProgramListObject.ProgramListItem> items) {
            super(context, 3);
            setElements(items);
        }

        @Override
        protected View getItemView(View convertView, int position, ProgramListObject.ProgramListItem item, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_recommend_vertical, parent, false);
            }
            RatioImageView img = (RatioImageView) convertView.findViewById(R.id.img);
            TextView programSource = (TextView) convertView.findViewById(R.id.program_source);
            TextView vipText = (TextView) convertView.findViewById(R.id.vip_text);
            ImageView playbackCorner = (ImageView) convertView.findViewById(R.id.playback_corner);
            // Same purchase rules as the other cards: VIP badge when is_purchased is 0, otherwise
            // the playback corner for type 4 or a lookback item.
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
            // Loads only the verticalPosterSize poster. With no such URL the image is cleared, so
            // a recycled cell shows no stale poster.
            if (item.getPoster_list() != null && item.getPoster_list().getPostUrlBySize(AppConfig.verticalPosterSize) != null) {
                ImageLoader.loadImage(context, item.getPoster_list().getPostUrlBySize(AppConfig.verticalPosterSize), img);
            } else {
                img.setImageDrawable(null);
            }
            TextView textViewPoster = (TextView) convertView.findViewById(R.id.textview_poster);
            TextView name = (TextView) convertView.findViewById(R.id.name);
            TextView title = (TextView) convertView.findViewById(R.id.title);
            ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
            ImageView subjectFlag = (ImageView) convertView.findViewById(R.id.subject_flag);
            icon.setVisibility(View.VISIBLE);

            icon.setColorFilter(context.getResources().getColor(AppConfig.themeColor));
            // The title is the show count followed by 次.
            title.setText(item.getShowTimes() + "次");

            name.setText(item.getName());
            textViewPoster.setText(ProgramTextFormatter.formatStatus(item));
            textViewPoster.setVisibility(View.VISIBLE);
            // Type 21 swaps the status text for the subject flag.
            if (item.getType() == 21) {
                textViewPoster.setVisibility(View.GONE);
                subjectFlag.setVisibility(View.VISIBLE);
            } else {
                subjectFlag.setVisibility(View.GONE);
            }

            // The source label is always hidden in this layout.
            programSource.setVisibility(View.GONE);

            // Hides the status text when it is VISIBLE but empty.
            if (textViewPoster.getVisibility() == View.VISIBLE &&
                    TextUtils.isEmpty(textViewPoster.getText().toString())) {
                textViewPoster.setVisibility(View.GONE);
            }
            convertView.setTag(item);
            convertView.setOnClickListener(this);
            return convertView;
        }

        @Override
        public View getView(int i, View itemView, ViewGroup parent) {
            // Each position i is one row holding bucketSize cells, and this.items here is the
            // adapter's own list, not the panel's.
            ViewGroup linearLayout = (ViewGroup) itemView;
            boolean isDisPlayView;
            // A row is reused only when it is a bucket layout with one child per column.
            if (linearLayout != null && linearLayout.getChildCount() == this.bucketSize.intValue()
                    && "bucket-layout".equals(linearLayout.getTag())) {
                isDisPlayView = false;
            } else {
                // A new row is tagged bucket-layout so that the check above can recognise it when
                // it comes back for reuse.
                if (this.bucketSize.intValue() != 1) {
                    linearLayout = new LinearLayout(this.context);
                    linearLayout.setTag("bucket-layout");
                } else {
                    linearLayout = null;
                }
                isDisPlayView = true;
            }

            if (this.bucketSize.intValue() == 1) {
                return getItemView(linearLayout, i, (ProgramListObject.ProgramListItem) this.items.get(i), linearLayout);
            }

            LinearLayout.LayoutParams layoutParams;

            for (int j = 0; j < this.bucketSize.intValue(); j++) {
                // Width 0 with weight 1 shares the row evenly among the cells; -2 is WRAP_CONTENT
                // for the height.
                layoutParams = new LinearLayout.LayoutParams(0, -2, 1.0f);
                FrameLayout frameLayout;

                if (isDisPlayView) {
                    frameLayout = new FrameLayout(this.context);

                    // Margins are 10 dp on the row's outer edges, 3 dp between cells and 4 dp
                    // above and below. They are set only on new frames.
                    int index = j % 3;
                    if (index == 0) {
                        layoutParams.setMargins((int) AppConfig.dp2px(10.0f), (int) AppConfig.dp2px(4.0f), (int) AppConfig.dp2px(3.0f), (int) AppConfig.dp2px(4.0f));
                    } else if (index == 1) {
                        layoutParams.setMargins((int) AppConfig.dp2px(3.0f), (int) AppConfig.dp2px(4.0f), (int) AppConfig.dp2px(3.0f), (int) AppConfig.dp2px(4.0f));
                    } else if (index == 2) {
                        layoutParams.setMargins((int) AppConfig.dp2px(3.0f), (int) AppConfig.dp2px(4.0f), (int) AppConfig.dp2px(10.0f), (int) AppConfig.dp2px(4.0f));
                    }
                    frameLayout.setLayoutParams(layoutParams);
                } else {
                    // A reused row keeps its frames and the margins they were given.
                    frameLayout = (FrameLayout) linearLayout.getChildAt(j);
                }
                // Example: with bucketSize 3, row i = 2 covers items 6, 7 and 8. If only 7 items
                // exist, cells 1 and 2 of that row are emptied.
                int index2 = (this.bucketSize.intValue() * i) + j;
                if (index2 < this.items.size()) {
                    // The frame's current child goes in as convertView. It is removed before the
                    // result is added, because a view can have only one parent.
                    View view = frameLayout.getChildAt(0);
                    View view2 = this.getItemView(view, index2, (ProgramListObject.ProgramListItem) this.items.get(index2), frameLayout);
                    if (view != null) {
                        frameLayout.removeAllViews();
                    }
                    frameLayout.addView(view2);
                } else {
                    frameLayout.removeAllViews();
                }
                // Frames are added only to a newly built row; a reused row already holds them.
                if (isDisPlayView) {
                    linearLayout.addView(frameLayout);
                }
            }
            return linearLayout;
        }

        @Override
        public void onClick(View v) {
            // The item comes from the tag that getItemView set.
            ProgramListObject.ProgramListItem item = (ProgramListObject.ProgramListItem) v.getTag();
            if (listener != null) {
                listener.onProgramClick(typeChildren, item);
            }
        }
    }
}
