// Stand-in for the Aliyun NLS request context (the speech synthesis service isn't available here).
package com.alibaba.idst.nls.internal.protocol;

import android.content.Context;

public class NlsRequestProto {
    public NlsRequestProto(Context context) {
    }
}
