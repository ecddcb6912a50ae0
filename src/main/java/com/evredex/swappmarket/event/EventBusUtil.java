package com.evredex.swappmarket.event;

import de.greenrobot.event.EventBus;

/**
 * 包装注册和解绑context
 */
public class EventBusUtil {

    private EventBusUtil() {
    }

    /**
     * Every helper here goes through this same bus instance.
     */
    public static EventBus getBus() {
        return EventBus.getDefault();
    }

    /**
     * Calls register only when isRegistered reports false for the object, so registering twice does not pass it to register
     * again.
     */
    public static void register(Object object) {
        if (!getBus().isRegistered(object)) {
            getBus().register(object);
        }
    }

    /**
     * Mirrors register: unregister is called only when isRegistered reports true.
     */
    public static void unregister(Object object) {
        if (getBus().isRegistered(object)) {
            getBus().unregister(object);
        }
    }

}
