// Stand-in for the agoo push notification-click screen (the push service isn't available here):
// keeps the registered notify listeners.
package com.taobao.agoo;

import android.app.Activity;
import android.content.Intent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BaseNotifyClickActivity extends Activity {
    private static final List<INotifyListener> LISTENERS = new CopyOnWriteArrayList<>();

    public static void addNotifyListener(INotifyListener listener) {
        LISTENERS.add(listener);
    }

    public interface INotifyListener {
        String parseMsgFromIntent(Intent intent);

        String getMsgSource();
    }
}
