// Stand-in for the LiteAV short-video demo recorder screen (the camera recorder is a device, not available
// here): startRecord opens it and it closes cancelled.
package com.tencent.liteav.demo.videorecord;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class TCVideoSettingActivity extends Activity {

    public static void startRecord(Activity activity, int minSeconds, int maxSeconds, int ratio, int quality) {
        activity.startActivity(new Intent(activity, TCVideoSettingActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
