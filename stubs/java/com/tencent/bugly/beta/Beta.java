// Stand-in for Tencent Bugly's upgrade check (the served AAR's bytecode fails verification under Robolectric):
// there is no upgrade service here, so a check finds no new version.
package com.tencent.bugly.beta;

import android.util.Log;

public class Beta {

    /** A check the user asked for. */
    public static void checkUpgrade() {
        checkUpgrade(true, false);
    }

    public static void checkUpgrade(boolean isManual, boolean isSilence) {
        Log.i("Beta", "no upgrade service: no new version");
    }
}
