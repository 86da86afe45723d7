// Stand-in for the Aliyun push SDK result callback (the push service isn't available here).
package com.alibaba.sdk.android.push;

public interface CommonCallback {
    void onSuccess(String response);

    void onFailed(String errorCode, String errorMessage);
}
