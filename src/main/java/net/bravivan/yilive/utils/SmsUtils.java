package net.bravivan.yilive.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the SMS app with recipients and text filled in.
 */
public class SmsUtils {

    /**
     * phones may hold several numbers separated by ";", e.g. "a;b;".
     */
    public static void sendSms(Context context, String phones, String content) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phones));
        intent.putExtra("sms_body", content);
        context.startActivity(intent);
    }
}
