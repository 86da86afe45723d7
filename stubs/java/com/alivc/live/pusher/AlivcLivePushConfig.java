// Stand-in for the Aliyun live pusher SDK (camera capture and stream pushing are a device, not available here):
// plain push settings, also read from JSON with Gson.
package com.alivc.live.pusher;

/**
 * Nothing in this stub changes previewOrientation, so getPreviewOrientation always returns 0
 * whatever else is set; the setters store their argument without any check.
 */
public class AlivcLivePushConfig {
    private int targetVideoBitrate = 800;
    private boolean enableAutoResolution = false;
    private boolean previewMirror = false;
    private AlivcPreviewDisplayMode previewDisplayMode = AlivcPreviewDisplayMode.ALIVC_LIVE_PUSHER_PREVIEW_ASPECT_FILL;
    private AlivcBeautyLevelEnum beautyLevel = AlivcBeautyLevelEnum.BEAUTY_Professional;
    private int beautyWhite = 70;
    private int beautyBuffing = 40;
    private int beautyRuddy = 40;
    private int beautyBigEye = 30;
    private int beautyThinFace = 40;
    private int beautyShortenFace = 50;
    private int beautyCheekPink = 15;
    private int previewOrientation = 0;

    public void setTargetVideoBitrate(int targetVideoBitrate) {
        this.targetVideoBitrate = targetVideoBitrate;
    }

    public void setEnableAutoResolution(boolean enableAutoResolution) {
        this.enableAutoResolution = enableAutoResolution;
    }

    public void setPreviewMirror(boolean previewMirror) {
        this.previewMirror = previewMirror;
    }

    public void setPreviewDisplayMode(AlivcPreviewDisplayMode previewDisplayMode) {
        this.previewDisplayMode = previewDisplayMode;
    }

    public void setBeautyLevel(AlivcBeautyLevelEnum beautyLevel) {
        this.beautyLevel = beautyLevel;
    }

    public void setBeautyWhite(int beautyWhite) {
        this.beautyWhite = beautyWhite;
    }

    public void setBeautyBuffing(int beautyBuffing) {
        this.beautyBuffing = beautyBuffing;
    }

    public void setBeautyRuddy(int beautyRuddy) {
        this.beautyRuddy = beautyRuddy;
    }

    public void setBeautyBigEye(int beautyBigEye) {
        this.beautyBigEye = beautyBigEye;
    }

    public void setBeautyThinFace(int beautyThinFace) {
        this.beautyThinFace = beautyThinFace;
    }

    public void setBeautyShortenFace(int beautyShortenFace) {
        this.beautyShortenFace = beautyShortenFace;
    }

    public void setBeautyCheekPink(int beautyCheekPink) {
        this.beautyCheekPink = beautyCheekPink;
    }

    public int getPreviewOrientation() {
        return previewOrientation;
    }
}
