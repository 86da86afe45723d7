package net.bravivan.yilive.utils;

import android.os.Build;

/**
 * Facts about the device.
 */
public class SystemUtil {

    /**
     * The phone model, e.g. "MI 8".
     */
    public static String getSystemModel() {
        return Build.MODEL;
    }
}
