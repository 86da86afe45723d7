package net.bravivan.yilive.chat.utils;

import android.text.TextUtils;

/**
 * Chat helpers.
 */
public class Utils {

    /**
     * A chat account name ends with the user's id after its last underscore ("live_123" gives
     * "123"); a name without an underscore is the user id itself.
     */
    public static String getUserId(String chatId) {
        if (TextUtils.isEmpty(chatId)) {
            return "";
        }
        return chatId.substring(chatId.lastIndexOf('_') + 1);
    }
}
