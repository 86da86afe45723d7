package net.bravivan.yilive.alipay;

import java.util.Map;

/**
 * The result of an Alipay payment, read from the result map. resultStatus 9000 is paid, 8000 and
 * 6004 are still processing, 6001 cancelled, 6002 network error, 4000 failed.
 */
public class AliPayResult {

    private String resultStatus;

    public AliPayResult(Map<String, String> rawResult) {
        if (rawResult != null) {
            resultStatus = rawResult.get("resultStatus");
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
