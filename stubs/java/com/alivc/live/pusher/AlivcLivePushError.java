// Stand-in for the Aliyun live pusher SDK (camera capture and stream pushing are a device, not available here):
// an error report handed to the error listener.
package com.alivc.live.pusher;

public class AlivcLivePushError {
}
