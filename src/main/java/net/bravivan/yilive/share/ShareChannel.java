package net.bravivan.yilive.share;

/**
 * One way to share offered in a share dialog: its icon and its label (the label also picks the
 * action when tapped).
 */
public class ShareChannel {

    private final int icon;
    private final String name;

    public ShareChannel(int icon, String name) {
        this.icon = icon;
        this.name = name;
    }

    public int getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }
}
