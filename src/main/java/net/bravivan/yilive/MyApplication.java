/*
 * Makes the app's startup go through a hot-patch loading base class, whose super call names the
 * real application class and the loader to use. It also keeps a main-thread Handler that other
 * code can fetch to post work onto the UI thread.
 */
package net.bravivan.yilive;

import android.os.Handler;
import android.os.Looper;

import com.tencent.tinker.loader.app.TinkerApplication;

public class MyApplication extends TinkerApplication {

    public MyApplication() {
        /**
         * 参数1:7 代表支持dex,library以及资源文件的升级
         * <p>
         * 参数2:实际项目中需要使用的Application
         * <p>
         * 参数3:TinkerLoader的完整路径
         * <p>
         * 参数4: tinkerLoadVerifyFlag设置是否每次都对补丁包执行 oat
         * dex的操作,为false时加载补丁更快，但是会带来一定的安全风险(有被篡改的可能)
         */
        super(7, "net.bravivan.yilive.BravivanApp", "com.tencent.tinker.loader.TinkerLoader", false);
    }

    /**
     * Bound to the main looper, so any Runnable posted through getHandler runs on the UI thread,
     * whatever thread posts it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public Handler getHandler() {
        return handler;
    }
}
