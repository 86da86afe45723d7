// Stand-in for the Aliyun live pusher SDK (camera capture and stream pushing are a device, not available here):
// camera ids follow android.hardware.Camera.CameraInfo (back 0, front 1).
package com.alivc.live.pusher;

public enum AlivcLivePushCameraTypeEnum {
    CAMERA_TYPE_BACK(0),
    CAMERA_TYPE_FRONT(1);

    private final int cameraId;

    AlivcLivePushCameraTypeEnum(int cameraId) {
        this.cameraId = cameraId;
    }

    public int getCameraId() {
        return cameraId;
    }
}
