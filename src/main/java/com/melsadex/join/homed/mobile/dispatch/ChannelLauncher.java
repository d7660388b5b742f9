package com.melsadex.join.homed.mobile.dispatch;

import android.content.Context;
import android.content.Intent;

import com.melsadex.join.homed.mobile.liveplayer.LivePlayerActivity;

/**
 * Opens a live channel or a timeshift of it in LivePlayerActivity. labelParam is the label the
 * user came from and actionParam the place the play starts from (sent with the user's actions).
 */
public class ChannelLauncher {

    public static void launch(Context context, String channelId, String labelParam, long actionParam) {
        LivePlayerActivity.startChannel(context, channelId, labelParam, actionParam);
    }

    /** home false: back from the player does not go to the main screen (opened from outside). */
    public static void launch(Context context, String channelId, String labelParam, long actionParam, boolean home) {
        LivePlayerActivity.startChannelWithHome(context, channelId, labelParam, actionParam, home);
    }

    public static Intent buildLiveIntent(Context context, String channelId, String labelParam, long actionParam) {
        return LivePlayerActivity.createPlayIntent(context, LivePlayerActivity.PLAY_MODE_CHANNEL, channelId, "", "", "", 0, 0, labelParam, actionParam);
    }

    /** shiftType 0 when the start time is 0, else 1; seekTime is the position to resume at, in seconds. */
    public static Intent buildTimeshiftIntent(Context context, String channelId, String eventId, String startTime, String endTime,
                                              int shiftType, long seekTime, String labelParam, long actionParam) {
        return LivePlayerActivity.createPlayIntent(context, LivePlayerActivity.PLAY_MODE_TIMESHIFT, channelId, eventId, startTime, endTime,
                shiftType, seekTime, labelParam, actionParam);
    }

    public static void playBack(Context context, String channelId, String eventId, String startTime, String endTime,
                                int shiftType, long seekTime, String labelParam, long actionParam) {
        LivePlayerActivity.startTimeShift(context, channelId, eventId, startTime, endTime, shiftType, seekTime, labelParam, actionParam);
    }
}
