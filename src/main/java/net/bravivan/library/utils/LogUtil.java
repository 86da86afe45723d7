/*
 * Writes error and info lines to the Android log; a null message logs as "null".
 */
package net.bravivan.library.utils;

import android.util.Log;

public class LogUtil {

    public static void logError(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void logInfo(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }
}
