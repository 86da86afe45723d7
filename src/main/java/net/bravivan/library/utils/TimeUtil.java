package net.bravivan.library.utils;

import android.content.Context;

/**
 * The app's clock, one shared instance.
 */
public class TimeUtil {
    private static final TimeUtil INSTANCE = new TimeUtil();

    private TimeUtil() {
    }

    public static TimeUtil getInstance() {
        return INSTANCE;
    }

    /**
     * The current time in epoch milliseconds.
     */
    public long getCurrentTime(Context context) {
        return System.currentTimeMillis();
    }
}
