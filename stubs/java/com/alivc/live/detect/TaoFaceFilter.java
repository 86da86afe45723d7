// Stand-in for the Aliyun face detector (camera frames are a device, not available here): detects nothing.
package com.alivc.live.detect;

import android.content.Context;

public class TaoFaceFilter {
    public TaoFaceFilter(Context context) {
    }

    public void customDetectCreate() {
    }

    public long customDetectProcess(long dataIn, int width, int height, int textureId, int textureOut, long extra) {
        return 0;
    }

    public void customDetectDestroy() {
    }
}
