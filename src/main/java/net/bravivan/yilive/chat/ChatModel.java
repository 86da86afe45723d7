package net.bravivan.yilive.chat;

/**
 * Whether a new chat message plays a sound, vibrates and shows a notification. All are on until
 * a live room turns them off for its session.
 */
public class ChatModel {

    private boolean settingMsgSound = true;
    private boolean settingMsgVibrate = true;
    private boolean settingMsgNotification = true;

    public void setSettingMsgSound(boolean settingMsgSound) {
        this.settingMsgSound = settingMsgSound;
    }

    public void setSettingMsgVibrate(boolean settingMsgVibrate) {
        this.settingMsgVibrate = settingMsgVibrate;
    }

    public void setSettingMsgNotification(boolean settingMsgNotification) {
        this.settingMsgNotification = settingMsgNotification;
    }
}
