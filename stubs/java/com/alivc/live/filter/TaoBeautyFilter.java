// Stand-in for the Aliyun beauty filter (camera frames are a device, not available here): passes the texture through.
package com.alivc.live.filter;

public class TaoBeautyFilter {
    public void customFilterCreate() {
    }

    public void customFilterUpdateParam(float white, float buffing, float ruddy, float bigEye, float thinFace,
                                        float shortenFace, float cheekPink) {
    }

    public void customFilterSwitch(boolean on) {
    }

    public int customFilterProcess(int inputTexture, int width, int height, long extra) {
        return inputTexture;
    }

    public void customFilterDestroy() {
    }
}
