/*
 * Binds program entries to one of three row layouts, chosen by a view-type code given at
 * construction: 101 a vertical poster, 102 a list row, and any other value a horizontal poster.
 * The same code picks the layout in the constructor and the bind routine in convertItem, so the
 * two switches must stay in step. Poster rows show a poster and labels, then either a live
 * progress bar with the current programme name or a play icon with tips and a play count. List
 * rows show a poster, the name with whitespace removed and a play count, with poster URLs and
 * defaults coming from ProgramConverter.
 */
package com.melsadex.join.homed.mobile.media.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melsadex.join.homed.font.IconFontUtils;
import com.melsadex.join.homed.application.BaseApplication;
import com.melsadex.join.homed.entity.PFinfo;
import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.data.ImageLoader;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.util.ProgramConverter;

import java.util.List;

public class ProgramListAdapter extends BaseQuickAdapter<ProgramListObject.ProgramListItem, BaseViewHolder> {

    /**
     * Layout code fixed at construction; convertItem reads it for every row.
     */
    private int viewType;

    /**
     * Static because it is called inside the super(...) argument, before any instance field is
     * set.
     */
    private static int getLayoutId(int viewType) {
        switch (viewType) {
            case 101:
                return R.layout.home_page_recycler_item_vertical_poster_v1_panyu;
            case 102:
                return R.layout.list_item_program2;
            default:
                return R.layout.home_page_recycler_item_horizontal_poster_v1_panyu;
        }
    }

    public ProgramListAdapter(int viewType, List<ProgramListObject.ProgramListItem> data) {
        super(getLayoutId(viewType), data);
        this.viewType = viewType;
    }

    /**
     * isHorizontal picks the default poster resource and is passed negated as getPosterUrl's
     * fourth argument; convertItem passes false for type 101 and true for the default layout.
     */
    private void bindPosterItem(boolean isHorizontal, BaseViewHolder viewHolder, ProgramListObject.ProgramListItem item) {
        ImageView img = viewHolder.getView(R.id.img_poster);
        TextView tvLabel = viewHolder.getView(R.id.tv_label);
        TextView tvTips = viewHolder.getView(R.id.tv_tip);
        ProgressBar progress = viewHolder.getView(R.id.progressbar);
        TextView tvDesc = viewHolder.getView(R.id.tv_desc);
        ImageView imgPlayIcon = viewHolder.getView(R.id.img_play_icon);
        ImageView imgLabelSubject = viewHolder.getView(R.id.img_label_subject);
        ImageView imgLabelPlayback = viewHolder.getView(R.id.img_label_playback);
        viewHolder.setText(R.id.tv_name, item.getName());
        String url = ProgramConverter.getPosterUrl(item.getPoster_list(), item.getType(), !isHorizontal, false);
        // With a URL the default poster serves as both placeholder and error image; without one
        // the default resource is loaded directly, so the row still gets an image set.
        if (!TextUtils.isEmpty(url)) {
            ImageLoader.loadWithPlaceholder(img.getContext(), url, ProgramConverter.getDefaultPosterRes(isHorizontal),
                    ProgramConverter.getDefaultPosterRes(isHorizontal), img);
        } else {
            ImageLoader.loadImageRes(ProgramConverter.getDefaultPosterRes(isHorizontal), img);
        }
        ProgramConverter.setupLabels(tvLabel, imgLabelSubject, imgLabelPlayback, item.getIs_purchased(), item.getType(), item.isAddLookbackCorner());
        String desc = null;
        // type 1: live channel
        if (item.getType() == 1) {
            imgPlayIcon.setVisibility(View.GONE);
            tvTips.setVisibility(View.GONE);
            // Live rows swap the play icon and tips for a progress bar whose value comes from
            // ProgramConverter.getLiveProgress.
            progress.setVisibility(View.VISIBLE);
            progress.setProgress(ProgramConverter.getLiveProgress(item));
            tvDesc.setVisibility(View.VISIBLE);
            // The first pf_info entry is shown as the current programme, and an empty list falls
            // back to a fixed no-information text; the list itself must be non-null here.
            List<PFinfo> pfinfos = item.getPf_info();
            if (pfinfos.size() > 0) {
                desc = pfinfos.get(0).getName();
            } else {
                desc = "无节目信息";
            }
        } else {
            String tips = ProgramConverter.getTips(item);
            // Tips are hidden when getTips returns null or empty, so a recycled row does not keep
            // a previous row's text.
            if (TextUtils.isEmpty(tips)) {
                tvTips.setVisibility(View.GONE);
            } else {
                tvTips.setVisibility(View.VISIBLE);
                tvTips.setText(tips);
            }
            progress.setVisibility(View.GONE);
            imgPlayIcon.setVisibility(View.VISIBLE);
            tvDesc.setVisibility(View.VISIBLE);
            // Non-live rows show the play count through the vod_play_tiem format string.
            desc = com.melsadex.join.homed.application.BaseApplication.instance.getString(R.string.vod_play_tiem, item.getShowTimes());
        }
        // desc has been assigned in whichever branch ran above.
        tvDesc.setText(desc);
    }

    /**
     * Layout 102 uses its own view IDs; it always requests the non-vertical poster URL and the
     * horizontal default image.
     */
    private void bindListItem(BaseViewHolder viewHolder, ProgramListObject.ProgramListItem item) {
        ImageView poster = viewHolder.getView(R.id.poster);
        TextView playIcon = viewHolder.getView(R.id.play_icon);
        TextView playTimes = viewHolder.getView(R.id.play_times);
        String url = ProgramConverter.getPosterUrl(item.getPoster_list(), item.getType(), false, false);
        if (!TextUtils.isEmpty(url)) {
            ImageLoader.loadWithPlaceholder(poster.getContext(), url, ProgramConverter.getDefaultPosterRes(true),
                    ProgramConverter.getDefaultPosterRes(true), poster);
        } else {
            ImageLoader.loadImageRes(ProgramConverter.getDefaultPosterRes(true), poster);
        }
        // Score, name, source and comment count views in this layout are always hidden.
        viewHolder.setVisible(R.id.score, false);
        viewHolder.setVisible(R.id.name, false);
        viewHolder.setVisible(R.id.program_source, false);
        viewHolder.setVisible(R.id.comment_count, false);
        String descText = "暂无简介";
        if (!TextUtils.isEmpty(item.getName())) {
            // Strips every whitespace character, e.g. "Evening News 2" becomes "EveningNews2"; a
            // null or empty name keeps the fixed no-description text.
            descText = item.getName().replaceAll("\\s", "");
        }
        viewHolder.setText(R.id.desc, descText);
        playIcon.setTextColor(com.melsadex.join.homed.application.BaseApplication.instance.getResources().getColor(R.color.gray));
        // playIcon is a TextView, so the icon comes from the icon font applied here and is drawn
        // in gray.
        IconFontUtils.setIconFont(playIcon);
        playIcon.setVisibility(View.VISIBLE);
        playTimes.setText(com.melsadex.join.homed.application.BaseApplication.instance.getString(R.string.vod_play_tiem, item.getShowTimes()));
        playTimes.setVisibility(View.VISIBLE);
    }

    /**
     * Mirrors getLayoutId so each bind routine matches the layout that was inflated.
     */
    protected void convertItem(BaseViewHolder viewHolder, ProgramListObject.ProgramListItem item) {
        switch (viewType) {
            case 101:
                bindPosterItem(false, viewHolder, item);
                break;
            case 102:
                bindListItem(viewHolder, item);
                break;
            default:
                bindPosterItem(true, viewHolder, item);
                break;
        }
    }

    @Override
    protected void convert(final BaseViewHolder viewHolder, final ProgramListObject.ProgramListItem item) {
        convertItem(viewHolder, item);
    }

}
