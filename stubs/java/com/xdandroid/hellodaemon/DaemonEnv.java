// Stand-in for HelloDaemon's DaemonEnv (the keep-alive job/alarm machinery isn't available here):
// starts the work service; there is no keep-alive binding or wake-up.
package com.xdandroid.hellodaemon;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

public final class DaemonEnv {
    private static Context sApp;

    public static void initialize(Context app, Class<? extends AbsWorkService> serviceClass, Integer wakeUpInterval) {
        sApp = app;
    }

    public static void startServiceMayBind(Class<? extends Service> serviceClass) {
        sApp.startService(new Intent(sApp, serviceClass));
    }
}
