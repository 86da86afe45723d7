/*
 * Reads and writes string, int and boolean settings under caller-chosen keys in one private
 * preferences file named by NAME; each call looks the file up through the context. Writes use
 * apply(), so they reach memory at once and disk in the background, and a read right after a save
 * already sees the new value.
 */
package net.bravivan.library.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, all in one preferences file.
 */
public class SharedPreferenceUtil {
    private static final String NAME = "bravivan";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getStringContent(Context context, String key, String defValue) {
        return preferences(context).getString(key, defValue);
    }

    public static void saveStringContent(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }

    public static int getIntContent(Context context, String key, int defValue) {
        return preferences(context).getInt(key, defValue);
    }

    public static void saveIntContent(Context context, String key, int value) {
        preferences(context).edit().putInt(key, value).apply();
    }

    public static boolean getBooleanContent(Context context, String key, boolean defValue) {
        return preferences(context).getBoolean(key, defValue);
    }

    public static void saveBooleanContent(Context context, String key, boolean value) {
        preferences(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Removing a key makes later reads return the caller's default.
     */
    public static void removeContent(Context context, String key) {
        preferences(context).edit().remove(key).apply();
    }
}
