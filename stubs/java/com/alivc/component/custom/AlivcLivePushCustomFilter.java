// Stand-in for the Aliyun live pusher SDK beauty-filter hook (camera capture is a device, not available here).
package com.alivc.component.custom;

public interface AlivcLivePushCustomFilter {
    void customFilterCreate();

    void customFilterUpdateParam(float white, float buffing, float ruddy, float bigEye, float thinFace,
                                 float shortenFace, float cheekPink);

    void customFilterSwitch(boolean on);

    int customFilterProcess(int inputTexture, int width, int height, long extra);

    void customFilterDestroy();
}
