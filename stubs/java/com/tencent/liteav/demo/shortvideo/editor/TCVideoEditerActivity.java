// Stand-in for the LiteAV short-video demo editor screen (the video editor isn't available here): closes cancelled.
package com.tencent.liteav.demo.shortvideo.editor;

import android.app.Activity;
import android.os.Bundle;

public class TCVideoEditerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
