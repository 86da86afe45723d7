// Stand-in for EaseUI's EaseSmileUtils (the served ease-im-kit is AndroidX): text for a spannable TextView.
package com.hyphenate.easeui.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;

public class EaseSmileUtils {

    /**
     * No emoji images are bundled, so the text is returned as is.
     */
    public static Spannable getSmiledText(Context context, CharSequence text) {
        return new SpannableString(text);
    }
}
