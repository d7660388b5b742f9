/*
 * Builds the short status text shown on program cards: a score, an episode or update label, an
 * issue date or a duration. formatStatus chooses the form from the item type and content type, and
 * delegates to formatUpdateText, formatSeriesText and formatDuration. formatSeriesText in turn
 * decides from the length of the current index whether it is an episode number, an eight-digit
 * date or a numeric value to format as a time. Paths that cannot produce text return an empty
 * string.
 */
package com.melsadex.join.homed.mobile.widget.adapter;

import android.text.TextUtils;
import android.util.Log;

import com.melsadex.join.homed.entity.ProgramListObject;
import com.melsadex.join.homed.util.DateFormatter;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ProgramTextFormatter {
    private static String TAG = "c";

    /**
     * Zero or negative durations give an empty string; values below 3600 use the short formatter
     * and larger ones the long formatter.
     */
    private static String formatDuration(long duration) {
        String durationText = "";
        if (duration > 0) {
            if (duration < 3600)
                durationText = DateFormatter.formatShortDuration(duration);
            else
                durationText = DateFormatter.formatLongDuration(duration);
        }
        return durationText;
    }

    public static String formatStatus(ProgramListObject.ProgramListItem item) {
        // Items of type 21 never get status text; the grid hides it and shows a flag for them.
        if (item.getType() == 21) {
            return "";
        }
        int type = item.getContent_type();

        switch (type) {
            case 1112:
            case 1400:
            case 1109:
                return "";
            case 1100:
                return formatUpdateText(item.getCurrent_idx(), item.getSeries_total());
            case 1101:
                // The score is divided by 10 as a float, e.g. 85 becomes "8.5".
                return item.getScore() / 10.0f + "";
            case 1102:
            case 1107:
                // These content types only show text when a current index exists.
                if (TextUtils.isEmpty(item.getCurrent_idx()))
                    return "";

                //是剧集，且有当前集
                return formatSeriesText(item.getCurrent_idx(), item.getSeries_total());
            case 1103:
                return formatDuration(item.getDuration());
            default:
                // Other content types use the series text only when there is more than one episode
                // in total and a current index; otherwise they use the duration.
                if (item.getSeries_total() > 1 && !TextUtils.isEmpty(item.getCurrent_idx())) {

                    //是剧集，且有当前集
                    return formatSeriesText(item.getCurrent_idx(), item.getSeries_total());
                }
                return formatDuration(item.getDuration());

        }

    }




    public static String formatDate(String date) {
        SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // Inputs longer than 8 characters are parsed as yyyy-MM-dd and shorter ones as yyyyMMdd;
        // both are printed as yyyy-MM-dd, so an eight-digit value gains hyphens after the year and
        // month. Unparseable input is logged and yields an empty string.
        if(date.length()>8){

            simpleDateFormat  = new SimpleDateFormat("yyyy-MM-dd");
        }else{
            simpleDateFormat  = new SimpleDateFormat("yyyyMMdd");

        }

        Date mDate;
        try {
            mDate = simpleDateFormat.parse(date);

            return dataFormat.format(mDate);
        } catch (Exception e) {
            Log.e(TAG, "formatEvent_idx exception" + e.getMessage());
            return "";
        }
    }


    private static String formatUpdateText(String currEvent_idx, long totalEvent_idx) {
        if (TextUtils.isEmpty(currEvent_idx))
            return "";
        String idx = "";
        // An index equal to the total, e.g. "12" of 12, gives 12集全; 上, 中 or 下 give the 篇 form;
        // anything else, e.g. "5" of 12, gives 更新至5集.
        if (currEvent_idx.equals("" + totalEvent_idx))
            idx = String.format("%s集全", currEvent_idx);
        else if ("上".equals(currEvent_idx) || "中".equals(currEvent_idx) || "下".equals(currEvent_idx))
            idx = String.format("更新至%s篇", currEvent_idx);
        else
            idx = String.format("更新至%s集", currEvent_idx);
        return idx;
    }



    private static String formatSeriesText(String currEvent_idx, long totalEvent_idx) {
        if (TextUtils.isEmpty(currEvent_idx))
            return "";


        if (currEvent_idx.length() < 8) { //小于8位，为剧集
            return formatUpdateText(currEvent_idx, totalEvent_idx);
        }

        // Indexes of exactly 8 characters are formatted as dates with 期 appended. Longer ones are
        // parsed as a number, multiplied by 1000 and formatted with DateFormatter; non-numeric
        // input yields an empty string.
        if (currEvent_idx.length() == 8) {
            return formatDate(currEvent_idx) + "期";
        } else {
            try {
                long time = Long.parseLong(currEvent_idx) * 1000;
                return DateFormatter.formatTime(time, DateFormatter.DATE_FORMAT) + "期";
            } catch (Exception e) {
                return "";
            }
        }

    }

}
