package com.melsadex.join.homed.mobile;

/**
 * One program in the download queue: which program, at which rate, and how far it has got.
 */
public class VodItem {
    public static final int STATUS_FAILED = -1;
    public static final int STATUS_WAITING = 0;
    public static final int STATUS_DOWNLOADING = 1;
    public static final int STATUS_PAUSED = 2;
    public static final int STATUS_DONE = 3;

    public String programId;
    public String rate;
    /** One of the STATUS_ values. */
    public volatile int status = STATUS_WAITING;
    public volatile long downloadedBytes;
    public long totalBytes;
    /** The file the program is saved in; set once the download has started. */
    public String path;

    public VodItem(String programId, String rate) {
        this.programId = programId;
        this.rate = rate;
    }
}
