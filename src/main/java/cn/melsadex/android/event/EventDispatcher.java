package cn.melsadex.android.event;

import cn.melsadex.android.bus.BusProvider;

/**
 * Posts events on the app's bus (BusProvider).
 */
public class EventDispatcher {
    private static final EventDispatcher INSTANCE = new EventDispatcher();

    public static EventDispatcher getInstance() {
        return INSTANCE;
    }

    public void post(Object event) {
        BusProvider.getInstance().post(event);
    }
}
