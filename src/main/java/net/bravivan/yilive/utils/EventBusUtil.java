/*
 * Unregisters from the default EventBus only when the object is registered, so a second call, or a
 * call before registering, does nothing.
 */
package net.bravivan.yilive.utils;

import org.greenrobot.eventbus.EventBus;

/**
 * EventBus registration that tolerates repeated calls.
 */
public class EventBusUtil {

    public static void unregister(Object subscriber) {
        if (EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber);
        }
    }
}
