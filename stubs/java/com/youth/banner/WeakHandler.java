// Stand-in for the youth Banner 1.x WeakHandler (not served by any registry): a Handler whose
// queued messages hold the callback only weakly.
package com.youth.banner;

import android.os.Handler;

import java.lang.ref.WeakReference;

public class WeakHandler {
    private final Handler.Callback callback;
    private final Handler handler;

    public WeakHandler(Handler.Callback callback) {
        this.callback = callback;
        final WeakReference<Handler.Callback> ref = new WeakReference<>(callback);
        handler = new Handler(msg -> {
            Handler.Callback c = ref.get();
            return c != null && c.handleMessage(msg);
        });
    }

    public void removeCallbacksAndMessages(Object token) {
        handler.removeCallbacksAndMessages(token);
    }

    public boolean hasMessages(int what) {
        return handler.hasMessages(what);
    }

    public void removeMessages(int what) {
        handler.removeMessages(what);
    }

    public boolean sendEmptyMessageDelayed(int what, long delayMillis) {
        return handler.sendEmptyMessageDelayed(what, delayMillis);
    }
}
