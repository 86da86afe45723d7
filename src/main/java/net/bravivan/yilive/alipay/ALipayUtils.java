package net.bravivan.yilive.alipay;

import android.app.Activity;
import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

/**
 * Starts an Alipay payment for an order string signed by the server and hands the result map to
 * the caller's handler (msg.obj, read with AliPayResult). The Alipay SDK is not part of this
 * build, so no payment can be made: every call reports resultStatus 6001 (not paid, cancelled).
 */
public class ALipayUtils {

    public static final int SDK_PAY_FLAG = 1;

    private ALipayUtils() {
    }

    public void toALiPay(Activity activity, Handler handler, String orderInfo) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("memo", "支付未完成");
        result.put("result", "");
        handler.obtainMessage(SDK_PAY_FLAG, result).sendToTarget();
    }

    public static class ALiPayBuilder {

        public ALipayUtils build() {
            return new ALipayUtils();
        }
    }
}
