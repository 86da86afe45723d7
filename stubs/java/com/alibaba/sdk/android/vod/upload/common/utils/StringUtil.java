// Stand-in for the Aliyun VOD upload SDK string helper (the VOD upload service isn't available here).
package com.alibaba.sdk.android.vod.upload.common.utils;

public class StringUtil {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
