package com.melsadex.join.homed.action;

/**
 * Another name of ActionTracker, under which a player version writes the same play state.
 */
public class PlayAction extends ActionTracker {
}
