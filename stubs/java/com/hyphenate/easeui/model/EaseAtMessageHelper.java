// Stand-in for EaseUI's EaseAtMessageHelper (the served ease-im-kit is AndroidX): @-me markers per group.
package com.hyphenate.easeui.model;

public class EaseAtMessageHelper {

    private static final EaseAtMessageHelper INSTANCE = new EaseAtMessageHelper();

    private EaseAtMessageHelper() {
    }

    public static EaseAtMessageHelper get() {
        return INSTANCE;
    }

    /**
     * Markers come from received messages that mention the user. The in-memory chat client
     * receives none, so no marker is ever set and there is nothing to remove.
     */
    public void removeAtMeGroup(String groupId) {
    }
}
