package net.bravivan.yilive;

import android.app.Application;
import android.content.Intent;
import android.widget.Toast;

import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMOptions;
import com.tencent.tinker.entry.DefaultApplicationLike;
import com.xdandroid.hellodaemon.DaemonEnv;

import net.bravivan.library.entity.AppUser;
import net.bravivan.library.utils.LogUtil;
import net.bravivan.yilive.chat.ChatManager;
import net.bravivan.yilive.circle.entity.CircleInfo;
import net.bravivan.yilive.service.tts.TTSService;

/**
 * The app's real application logic. MyApplication (the Tinker entry point) creates it as its
 * delegate and forwards the lifecycle to it. Also holds the process-wide flags the screens share.
 */
public class BravivanApp extends DefaultApplicationLike {

    private static MyApplication instance;

    /**
     * True until MainActivity has handled the first start of this process.
     */
    public static boolean coldStart = true;
    /**
     * Company name handed over by the enterprise app; when set, orders are placed for it.
     */
    public static String companyNameEX;
    /**
     * Data of the scheme link the enterprise app opened this app with.
     */
    public static String eAppData;
    /**
     * True once the user has been logged in from eAppData.
     */
    public static boolean eAppLogin;
    /**
     * Set when an order was submitted, so the cart and the mine tab reload on their next resume.
     */
    public static boolean orderSubmitChangeCart;
    public static boolean orderSubmitChangeMine;

    public BravivanApp(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag,
                       long applicationStartElapsedTime, long applicationStartMillisTime, Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime, applicationStartMillisTime, tinkerResultIntent);
        instance = (MyApplication) application;
    }

    /**
     * The running Application object.
     */
    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppUser.init(getApplication());
        CircleInfo.init(getApplication());
        EMClient.getInstance().init(getApplication(), new EMOptions());
        ChatManager.getInstance().init(getApplication());
        PushServiceFactory.init(getApplication());
        PushServiceFactory.getCloudPushService().register(getApplication(), new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                LogUtil.logInfo("push", "register onSuccess " + response);
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                LogUtil.logInfo("push", "register onFailed " + errorCode + " " + errorMessage);
            }
        });
        // The spoken payment notice: TTSService speaks what PushMessageReceiver hands it.
        DaemonEnv.initialize(getApplication(), TTSService.class, null);
        DaemonEnv.startServiceMayBind(TTSService.class);
    }

    /**
     * Shows one toast at a time: a new text replaces the one still on screen.
     */
    public static class ToastManager {

        public static final ToastManager instance = new ToastManager();

        private Toast toast;

        public void show(CharSequence text, int duration) {
            if (toast != null) {
                toast.cancel();
            }
            toast = Toast.makeText(getInstance(), text, duration);
            toast.show();
        }
    }
}
