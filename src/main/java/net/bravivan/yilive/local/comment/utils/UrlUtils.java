/*
 * Turns comment text into a SpannableStringBuilder whose web addresses are URLSpan links,
 * normalising each link's scheme so a tap can open it.
 */
package net.bravivan.yilive.local.comment.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.util.Patterns;

import java.util.Locale;
import java.util.regex.Matcher;

/**
 * Makes the web addresses in a comment clickable links.
 */
public class UrlUtils {

    /**
     * The text with a URLSpan over every web address in it; empty for null.
     */
    public static SpannableStringBuilder formatUrlString(String content) {
        // A null or empty content yields an empty builder, so the matcher and the caller never see
        // null.
        SpannableStringBuilder builder = new SpannableStringBuilder(TextUtils.isEmpty(content) ? "" : content);
        Matcher matcher = Patterns.WEB_URL.matcher(builder);
        while (matcher.find()) {
            String url = matcher.group();
            String lower = url.toLowerCase(Locale.ROOT);
            if (lower.startsWith("http://") || lower.startsWith("https://") || lower.startsWith("rtsp://") || lower.startsWith("ftp://")) {
                int sep = url.indexOf("://");
                url = lower.substring(0, sep) + url.substring(sep);
            } else {
                url = "http://" + url;
            }
            // The span covers the matched text as written, while the link target is the normalised
            // url.
            builder.setSpan(new URLSpan(url), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }
}
