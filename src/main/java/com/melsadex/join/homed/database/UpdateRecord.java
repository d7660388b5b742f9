package com.melsadex.join.homed.database;

/**
 * The last known state of something that can have news for the user (dbHelper's table_update):
 * a new app version, a change in the favourites, a finished download. State 1 means "not seen yet".
 */
public class UpdateRecord {
    private final String id;
    private final String time;
    private final int state;

    public UpdateRecord(String id, String time, int state) {
        this.id = id;
        this.time = time;
        this.state = state;
    }

    public String getId() { return id; }
    public String getTime() { return time; }
    public int getState() { return state; }
    public int getStatus() { return state; }
}
