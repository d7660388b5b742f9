package com.melsadex.join.homed.action;

/**
 * What the player on screen is playing, kept for UserActionPoster (which reports a pause when the
 * app goes to the background and a resume when it comes back). The players write it under the
 * names of their versions: ActionParams, PlayAction and PlayActionState are this class.
 * mediaType (or type): 1 live, 2 timeshift, 3 event (lookback), 4 video; mediaId (or channelId):
 * the channel of a live or event play, the video of a video play; eventId (or programId): the event.
 */
public class ActionTracker {
    public static int mediaType;
    public static int type;
    public static String mediaId = "";
    public static String channelId = "";
    public static String eventId = "";
    public static String programId = "";
    public static String startTime = "";
    /** A player is on screen. */
    public static boolean active;
    public static boolean inPlayer;

    /** Forgets the play (the player left the screen). */
    public static void stop() {
        mediaType = type = 0;
        mediaId = channelId = eventId = programId = startTime = "";
        active = inPlayer = false;
    }

    public static void reset() {
        stop();
    }

    static boolean isPlaying() {
        return active || inPlayer;
    }

    static int currentType() {
        return mediaType != 0 ? mediaType : type;
    }

    static String currentMediaId() {
        return !mediaId.isEmpty() ? mediaId : channelId;
    }

    static String currentEventId() {
        return !eventId.isEmpty() ? eventId : programId;
    }
}
