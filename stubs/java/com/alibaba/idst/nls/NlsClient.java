// Stand-in for the Aliyun NLS speech client (the speech synthesis service isn't available here):
// every TTS request is logged (tag "NLS") and reports CONNECT_ERROR with no audio, on the main thread.
package com.alibaba.idst.nls;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.idst.nls.internal.protocol.NlsRequest;

public class NlsClient {
    public static final int CONNECT_ERROR = 530;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final NlsListener listener;
    private final NlsRequest request;

    private NlsClient(NlsListener listener, NlsRequest request) {
        this.listener = listener;
        this.request = request;
    }

    public static void configure(Context context) {
    }

    public static NlsClient newInstance(Context context, NlsListener listener, Object stageListener, NlsRequest request) {
        return new NlsClient(listener, request);
    }

    public boolean PostTtsRequest(String text) {
        Log.i("NLS", "tts request: " + text);
        if (listener != null) {
            mainHandler.post(() -> listener.onTtsResult(CONNECT_ERROR, new byte[0]));
        }
        return false;
    }
}
