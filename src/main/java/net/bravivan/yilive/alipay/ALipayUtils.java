package net.bravivan.yilive.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

/**
 * Starts an Alipay payment for an order string signed by the server: the Alipay SDK's PayTask.payV2
 * blocks until the payment ends, so it runs on a thread of its own, and its result map goes to the
 * caller's handler (msg.what SDK_PAY_FLAG, msg.obj the map, read with AliPayResult).
 */
public class ALipayUtils {

    public static final int SDK_PAY_FLAG = 1;

    private ALipayUtils() {
    }

    public void toALiPay(final Activity activity, final Handler handler, final String orderInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = handler.obtainMessage(SDK_PAY_FLAG, result);
                handler.sendMessage(msg);
            }
        };
        new Thread(payRunnable, "alipay").start();
    }

    public static class ALiPayBuilder {

        public ALipayUtils build() {
            return new ALipayUtils();
        }
    }
}
