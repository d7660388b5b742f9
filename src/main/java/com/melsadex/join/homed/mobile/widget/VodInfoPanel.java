package com.melsadex.join.homed.mobile.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsadex.join.homed.data.ImageLoader;
import com.melsadex.join.homed.entity.ChannelDetail;
import com.melsadex.join.homed.entity.EventDetail;
import com.melsadex.join.homed.entity.MarkInfo;
import com.melsadex.join.homed.entity.PosterList;
import com.melsadex.join.homed.entity.VideoDetail;

import java.util.Locale;

/**
 * The preview over the seek bar while the user drags it in full screen: the program's picture and
 * the time the thumb points at, marked as a highlight when it falls inside one of the program's
 * marks. It follows the thumb along the bar.
 */
public class VodInfoPanel implements SeekControlListener {
    private static final String POSTER_SIZE = "246x138";

    private final ImageView frameView;
    private final TextView markText;
    private final View container;
    /** "0" a video, "1" an event (lookback), "2" a channel. */
    private final String type;
    private MarkInfo markInfo;
    /** Start of the event in seconds: the marks of an event are times of day, not positions. */
    private long startTime;

    /**
     * @param container the view holding both, shown and hidden with them; may be null
     */
    public VodInfoPanel(ImageView frameView, TextView markText, View container, String type) {
        this.frameView = frameView;
        this.markText = markText;
        this.container = container;
        this.type = type;
        setVisibility(View.GONE);
    }

    public void showMarkInfo(MarkInfo markInfo) {
        this.markInfo = markInfo;
    }

    public void showEventDetail(EventDetail detail) {
        startTime = detail == null ? 0 : detail.getStart_time();
        showPoster(detail == null ? null : detail.getPoster_list());
    }

    public void showVideoDetail(VideoDetail detail) {
        startTime = 0;
        showPoster(detail == null ? null : detail.getPoster_list());
    }

    public void bindChannel(ChannelDetail detail) {
        startTime = 0;
        markInfo = null;
        showPoster(detail == null ? null : detail.getPoster_list());
    }

    private void showPoster(PosterList posters) {
        if (frameView != null && posters != null) {
            ImageLoader.load(frameView.getContext(), posters.getPostUrlBySize(POSTER_SIZE), frameView);
        }
    }

    @Override
    public void onSeekStart() {
        setVisibility(View.VISIBLE);
    }

    @Override
    public void onSeekPreview(int x, long position) {
        if (markText != null) {
            markText.setText((inMark(position / 1000) ? "看点 " : "") + formatTime(position / 1000));
        }
        moveTo(frameView, x);
        moveTo(markText, x);
    }

    @Override
    public void onSeekEnd() {
        setVisibility(View.GONE);
    }

    /** Whether the position (seconds into the program) lies inside one of its marks. */
    boolean inMark(long second) {
        if (markInfo == null || markInfo.getMark_list() == null) {
            return false;
        }
        long offset = "1".equals(type) ? startTime : 0;
        for (MarkInfo.MarkItem item : markInfo.getMark_list()) {
            try {
                long start = Long.parseLong(item.getStart_time()) - offset;
                long end = Long.parseLong(item.getEnd_time()) - offset;
                if (second >= start && second <= end) {
                    return true;
                }
            } catch (NumberFormatException e) {
                // a mark without times marks nothing
            }
        }
        return false;
    }

    private static String formatTime(long seconds) {
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /** Centres the view on x (window coordinates) within its parent. */
    private static void moveTo(View view, int x) {
        if (view == null || !(view.getParent() instanceof View)) {
            return;
        }
        int[] location = new int[2];
        ((View) view.getParent()).getLocationInWindow(location);
        view.setX(x - location[0] - view.getWidth() / 2f);
    }

    private void setVisibility(int visibility) {
        if (container != null) container.setVisibility(visibility);
        if (frameView != null) frameView.setVisibility(visibility);
        if (markText != null) markText.setVisibility(visibility);
    }
}
