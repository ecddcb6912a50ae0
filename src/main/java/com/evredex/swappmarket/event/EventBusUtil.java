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
        return EventBus.a();
    }

    /**
     * Calls a only when b reports false for the object, so registering twice does not pass it to a
     * again.
     */
    public static void register(Object object) {
        if (!getBus().b(object)) {
            getBus().a(object);
        }
    }

    /**
     * Mirrors register: c is called only when b reports true.
     */
    public static void unregister(Object object) {
        if (getBus().b(object)) {
            getBus().c(object);
        }
    }

}
