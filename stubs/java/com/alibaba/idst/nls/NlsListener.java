// Stand-in for the Aliyun NLS speech listener (the speech synthesis service isn't available here).
package com.alibaba.idst.nls;

public abstract class NlsListener {
    public void onTtsResult(int status, byte[] result) {
    }
}
