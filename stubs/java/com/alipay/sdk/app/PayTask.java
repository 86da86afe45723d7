// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app, the alipaySdk AAR, which no registry
// serves; paying needs the Alipay app or its H5 cashier and Alipay's servers, none of which is here).
// Every payment ends not paid: payV2 answers resultStatus 6001 (cancelled by the user).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public PayTask(Activity activity) {
    }

    /** Pays for a signed order string (the SDK's call blocks until the payment ends, so the app calls it off the main thread). */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("memo", "用户中途取消");
        result.put("result", "");
        return result;
    }
}
