package com.melsadex.join.homed.util;

/**
 * Helper of the player screens. VodPlayerActivity keeps a field of this type but calls nothing on
 * it, so it has no members yet.
 */
public class HomedHelper {
}
