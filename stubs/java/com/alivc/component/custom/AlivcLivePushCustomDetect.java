// Stand-in for the Aliyun live pusher SDK face-detect hook (camera capture is a device, not available here).
package com.alivc.component.custom;

public interface AlivcLivePushCustomDetect {
    void customDetectCreate();

    long customDetectProcess(long dataIn, int width, int height, int textureId, int textureOut, long extra);

    void customDetectDestroy();
}
