/*
 * Builds one large recommendation card and fills it from a single program item. createView
 * inflates the card hidden. bindViews then looks up the child views and sets the poster, badges,
 * texts and progress from the item's type and purchase flag; createView runs it when an item is
 * already set, and setItem runs it later. A tap on the card hands the type children and the bound
 * item to the listener, both read at tap time. setItem needs createView to have run first, because
 * bindViews works on root.
 */
package com.melsadex.join.homed.mobile.widget.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.entity.PFinfo;
import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.entity.TypeListObject;
import com.melsadex.join.homed.font.IconFontUtils;
import com.melsadex.join.homed.data.ImageLoader;
import com.melsadex.join.homed.data.SourceHelper;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.widget.RatioImageView;
import com.melsadex.join.homed.util.DateFormatter;

public class RecommendBigItem {
    private Context context;
    /**
     * The bound item. It is null until it is passed to the three-argument constructor or to
     * setItem, and createView binds only when it is set.
     */
    private ProgramListObject.ProgramListItem item;
    /**
     * The inflated card. It is null until createView runs, so bindViews cannot run before that.
     */
    private View root;
    private ViewGroup parent;
    private RatioImageView poster;
    private TextView sourceText;
    private TextView posterText;
    private TextView nameText;
    private TextView iconText;
    private ProgressBar progress;
    private TextView titleText;
    private TypeListObject.TypeChildren typeChildren;
    private RecommendListener listener;
    private ImageView playbackCorner;
    private TextView vipText;
    private ImageView subjectFlag;

    public RecommendBigItem(Context context, ViewGroup parent) {
        this.context = context;
    }

    public RecommendBigItem(Context context, ViewGroup parent, ProgramListObject.ProgramListItem item) {
        this.context = context;
        this.item = item;
        this.parent = parent;
    }

    //计算进度
    private int computeProgress(ProgramListObject.ProgramListItem item) {
        // Uses only the first pf_info entry and returns the percent of its span that has already
        // passed. Example: start 1000, end 2000 and now 1250 give 250 * 100 / 1000 = 25. A null or
        // empty list, or an entry of zero length, returns 0, so the division never runs on zero.
        if (item.getPf_info() != null) {
            if (item.getPf_info().size() == 0) {
                return 0;
            }
            long totalTime = ((PFinfo) item.getPf_info().get(0)).getEnd_time() - ((PFinfo) item.getPf_info().get(0)).getStart_time();
            long currentTime = DateFormatter.getCurrentTime() - ((PFinfo) item.getPf_info().get(0)).getStart_time();
            if (totalTime == 0) {
                return 0;
            }
            return (int) (currentTime * 100 / totalTime);
        }
        return 0;
    }

    private void bindViews() {
        // createView hid the card and its image; binding makes both visible again.
        root.setVisibility(View.VISIBLE);
        poster = (RatioImageView) root.findViewById(R.id.img);
        poster.setVisibility(View.VISIBLE);
        sourceText = (TextView) root.findViewById(R.id.program_source);
        vipText = (TextView) root.findViewById(R.id.vip_text);
        playbackCorner = (ImageView) root.findViewById(R.id.playback_corner);
        // An is_purchased of 0 shows the VIP badge and hides the playback corner. Any other value
        // hides the badge and shows the corner for type 4 or when the item asks for a lookback
        // corner.
        if (item.getIs_purchased() == 0) {
            if (item.getType() == 1) {
                //调整图标位置
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) vipText.getLayoutParams();
                lp.bottomMargin = (int) AppConfig.dp2px(2);
                vipText.setLayoutParams(lp);

            }
            vipText.setVisibility(View.VISIBLE);
            playbackCorner.setVisibility(View.GONE);
        } else {
            vipText.setVisibility(View.GONE);
            if (item.getType() == 4 || item.isAddLookbackCorner()) {
                playbackCorner.setVisibility(View.VISIBLE);
            } else {
                playbackCorner.setVisibility(View.GONE);
            }
        }
        // The poster tries the big poster size, then 500x280, then the list's default URL. Type 1
        // reads realtime URLs and loads them with loadRealtimeImage; other types read regular URLs
        // and load nothing when the poster list is null.
        if (item.getType() == 1) {
            String imageUrl = null;
            if (item.getPoster_list().containsRealTimePostUrlBySize(AppConfig.bigPosterSize))
                imageUrl = item.getPoster_list().getRealtimePostUrlBySize(AppConfig.bigPosterSize);
            else if (!item.getPoster_list().containsRealTimePostUrlBySize(AppConfig.bigPosterSize) && item.getPoster_list().containsRealTimePostUrlBySize("500x280"))
                imageUrl = item.getPoster_list().getRealtimePostUrlBySize("500x280");
            else {
                imageUrl = item.getPoster_list().getRealtimePostUrl();
            }
            ImageLoader.loadRealtimeImage(context, imageUrl, poster);
        } else if (item.getPoster_list() != null) {
            String imageUrl = null;
            if (item.getPoster_list().containsPostUrlBySize(AppConfig.bigPosterSize))
                imageUrl = item.getPoster_list().getPostUrlBySize(AppConfig.bigPosterSize);
            else if (!item.getPoster_list().containsPostUrlBySize(AppConfig.bigPosterSize) && item.getPoster_list().containsPostUrlBySize("500x280"))
                imageUrl = item.getPoster_list().getPostUrlBySize("500x280");
            else {
                imageUrl = item.getPoster_list().getPostUrl();
            }
            ImageLoader.loadImage(context, imageUrl, poster);
        }
        posterText = (TextView) root.findViewById(R.id.textview_poster);
        nameText = (TextView) root.findViewById(R.id.name);
        titleText = (TextView) root.findViewById(R.id.title);
        iconText = (TextView) root.findViewById(R.id.icon);
        subjectFlag = (ImageView) root.findViewById(R.id.subject_flag);
        progress = (ProgressBar) root.findViewById(R.id.progress);
        // Icon and progress start hidden, and only the type 1 branch below turns progress back on.
        iconText.setVisibility(View.GONE);
        progress.setVisibility(View.GONE);
        IconFontUtils.applyIconFont(iconText);
        iconText.setTextColor(context.getResources().getColor(AppConfig.themeColor));
        sourceText.setVisibility(View.VISIBLE);
        SourceHelper.getInstance().showSource(sourceText, item.getSource());
        nameText.setText(item.getName());
        nameText.setVisibility(View.VISIBLE);
        // Status text is set for every type here, and the type checks and the empty-text check
        // below may hide it again.
        posterText.setText(ProgramTextFormatter.formatStatus(item));
        posterText.setVisibility(View.VISIBLE);
        // For type 1 the source label and status give way to a progress bar and the name of the
        // first pf_info entry, with a fixed placeholder when there is no entry.
        if (item.getType() == 1) {
            sourceText.setVisibility(View.GONE);
            progress.setVisibility(View.VISIBLE);
            progress.setProgress(computeProgress(item));
            nameText.setText(item.getName());
            nameText.setVisibility(View.VISIBLE);
            posterText.setVisibility(View.INVISIBLE);
            titleText.setVisibility(View.VISIBLE);
            if (item.getPf_info() != null && item.getPf_info().size() > 0) {
                titleText.setText(((PFinfo) item.getPf_info().get(0)).getName());
            } else {
                titleText.setText("无节目信息");
            }
        } else {
            // Types 9 and 8 use INVISIBLE, so the status text keeps its space in the layout,
            // unlike GONE.
            if (item.getType() == 9 || item.getType() == 8) {
                posterText.setVisibility(View.INVISIBLE);
            }
            iconText.setVisibility(View.GONE);
            sourceText.setVisibility(View.GONE);
            titleText.setVisibility(View.VISIBLE);
            // Falls back to a fixed placeholder text when desc is null or empty.
            titleText.setText(TextUtils.isEmpty(item.getDesc()) ? "暂无节目描述" : item.getDesc());
        }

        // Type 21 swaps the status text for the subject flag, overriding what the branches above
        // set.
        if (item.getType() == 21) {
            posterText.setVisibility(View.GONE);
            subjectFlag.setVisibility(View.VISIBLE);
        } else {
            subjectFlag.setVisibility(View.GONE);
        }
        // Hides status text that is VISIBLE but empty; text already left INVISIBLE above is not
        // touched.
        if (posterText.getVisibility() == View.VISIBLE &&
                TextUtils.isEmpty(posterText.getText().toString())) {
            posterText.setVisibility(View.GONE);
        }
        root.setTag(item);
        // The listener and typeChildren are read when the tap happens, so setting them after
        // binding still takes effect.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onProgramClick(typeChildren, item);
                }
            }
        });
    }

    public View createView() {
        // Inflated with attachToRoot false, so the caller adds the returned view itself; the card
        // and its image stay hidden until an item is bound.
        root = LayoutInflater.from(context).inflate(R.layout.grid_item_recommend_big, parent, false);
        root.findViewById(R.id.img).setVisibility(View.GONE);
        root.setVisibility(View.GONE);
        if (item != null) {
            bindViews();
        }
        return root;
    }

    public void setItem(ProgramListObject.ProgramListItem item) {
        // A null item is ignored, and the card keeps its earlier binding.
        if (item != null) {
            this.item = item;
            bindViews();
        }
    }

    public void setTypeChildren(TypeListObject.TypeChildren typeChildren) {
        this.typeChildren = typeChildren;
    }

    public void setListener(RecommendListener listener) {
        this.listener = listener;
    }
}
