// Stand-in for the Aliyun live pusher SDK (camera capture and stream pushing are a device, not available here).
package com.alivc.live.pusher;

public enum SurfaceStatus {
    UNINITED,
    CREATED,
    CHANGED,
    DESTROYED,
    RECREATED
}
