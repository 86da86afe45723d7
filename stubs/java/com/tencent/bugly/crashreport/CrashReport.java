// Stand-in for Tencent Bugly's crash reporting (the served AAR's bytecode fails verification under Robolectric):
// there is no crash-report service here, so caught exceptions are only logged.
package com.tencent.bugly.crashreport;

import android.util.Log;

public class CrashReport {

    public static void postCatchedException(Throwable throwable) {
        Log.w("CrashReport", "caught exception", throwable);
    }
}
