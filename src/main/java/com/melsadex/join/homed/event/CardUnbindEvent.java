package com.melsadex.join.homed.event;

/**
 * Posted when the CA card was bound or unbound (code 10001) or a purchase was paid (code 10000).
 * Subscribers of MessageEvent receive it too.
 */
public class CardUnbindEvent extends MessageEvent {
}
