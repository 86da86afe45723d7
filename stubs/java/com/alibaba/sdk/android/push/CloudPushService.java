// Stand-in for the Aliyun push SDK service interface (the push service isn't available here).
package com.alibaba.sdk.android.push;

public interface CloudPushService {
    void bindAccount(String account, CommonCallback callback);

    void unbindAccount(CommonCallback callback);
}
