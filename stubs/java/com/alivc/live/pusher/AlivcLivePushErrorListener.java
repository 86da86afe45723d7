// Stand-in for the Aliyun live pusher SDK (camera capture and stream pushing are a device, not available here):
// error callbacks.
package com.alivc.live.pusher;

public interface AlivcLivePushErrorListener {
    void onSDKError(AlivcLivePusher pusher, AlivcLivePushError error);

    void onSystemError(AlivcLivePusher pusher, AlivcLivePushError error);
}
