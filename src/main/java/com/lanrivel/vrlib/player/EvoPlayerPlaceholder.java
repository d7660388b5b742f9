/*
 * Declares an empty public final class with no declared members.
 */
package com.lanrivel.vrlib.player;

public final class EvoPlayerPlaceholder {}
