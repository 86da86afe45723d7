package net.bravivan.yilive.chat.db;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Invitation messages (friend and group invitations) kept on the device, one entry per sender.
 */
public class InviteMessgeDao {

    private final SharedPreferences preferences;

    public InviteMessgeDao(Context context) {
        preferences = context.getSharedPreferences("invite_messages", Context.MODE_PRIVATE);
    }

    /**
     * Removes the invitation stored for this sender, if any.
     */
    public void deleteMessage(String from) {
        preferences.edit().remove(from).apply();
    }
}
