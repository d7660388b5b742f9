package cn.melsadex.android.event;

/**
 * Another name of EventDispatcher: getInstance() and post() are EventDispatcher's.
 */
public class EventBusManager extends EventDispatcher {
}
