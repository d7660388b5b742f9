package com.melsadex.join.homed.mobile.util;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsadex.join.homed.AppConfig;
import com.melsadex.join.homed.entity.PFinfo;
import com.melsadex.join.homed.entity.PosterList;
import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.widget.adapter.ProgramTextFormatter;
import com.melsadex.join.homed.util.DateFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns program list items from the server into what the program list shows: the rows to show,
 * poster URLs, corner labels, live progress and the status tip.
 */
public class ProgramConverter {

    /** The items to show: hidden ones (is_hide != 0) are left out. */
    public static List<ProgramListObject.ProgramListItem> convert(List<ProgramListObject.ProgramListItem> list) {
        List<ProgramListObject.ProgramListItem> items = new ArrayList<>();
        for (ProgramListObject.ProgramListItem item : list) {
            if (item.getIs_hide() == 0) {
                items.add(item);
            }
        }
        return items;
    }

    /**
     * The poster in the vertical, big or normal size (or the first one there is). Live channels
     * (type 1) get the real-time poster. Null without a poster list.
     */
    public static String getPosterUrl(PosterList posterList, int type, boolean vertical, boolean big) {
        if (posterList == null) {
            return null;
        }
        String size = vertical ? AppConfig.verticalPosterSize : big ? AppConfig.bigPosterSize : AppConfig.posterSize;
        return type == 1 ? posterList.getRealtimePostUrlBySize(size) : posterList.getPostUrlBySize(size);
    }

    /** Shown while a poster loads or when it fails; one picture serves both orientations. */
    public static int getDefaultPosterRes(boolean horizontal) {
        return R.drawable.bg_item;
    }

    /**
     * Not purchased (0): the VIP label, no playback corner. Otherwise the playback corner for
     * events (type 4) and past channel events. The subject mark is for subjects (type 21).
     */
    public static void setupLabels(TextView vipLabel, ImageView subjectLabel, ImageView playbackLabel,
                                   int isPurchased, int type, boolean lookback) {
        if (isPurchased == 0) {
            vipLabel.setText("VIP");
            vipLabel.setVisibility(View.VISIBLE);
            playbackLabel.setVisibility(View.GONE);
        } else {
            vipLabel.setVisibility(View.GONE);
            playbackLabel.setVisibility(type == 4 || lookback ? View.VISIBLE : View.GONE);
        }
        subjectLabel.setVisibility(type == 21 ? View.VISIBLE : View.GONE);
    }

    /** How far (0-100) the channel's current event has run; 0 without one. */
    public static int getLiveProgress(ProgramListObject.ProgramListItem item) {
        if (item.getPf_info() == null || item.getPf_info().size() == 0) {
            return 0;
        }
        PFinfo info = item.getPf_info().get(0);
        long total = info.getEnd_time() - info.getStart_time();
        if (total <= 0) {
            return 0;
        }
        long progress = 100 * (DateFormatter.getCurrentTime() - info.getStart_time()) / total;
        return (int) Math.max(0, Math.min(100, progress));
    }

    /** The status tip on the poster (update state, score or duration); empty for none. */
    public static String getTips(ProgramListObject.ProgramListItem item) {
        return ProgramTextFormatter.formatStatus(item);
    }
}
