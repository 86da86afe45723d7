package net.bravivan.library.utils;

import java.util.regex.Pattern;

/**
 * Checks on text.
 */
public class StringUtils {
    private static final Pattern LINK = Pattern.compile("^https?://[^\\s/?#]+[^\\s]*$", Pattern.CASE_INSENSITIVE);

    /**
     * True for an http or https URL with a host, e.g. "https://a.example/b.jpg".
     */
    public static boolean isLinkAvailable(String text) {
        return text != null && LINK.matcher(text.trim()).matches();
    }
}
