package net.bravivan.library.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Format checks and masking for phone numbers, ID cards and postcodes.
 */
public class RegexUtils {
    private static final Pattern MOBILE_SIMPLE = Pattern.compile("^1\\d{10}$");
    private static final Pattern POSTCODE = Pattern.compile("^[1-9]\\d{5}$");
    private static final Pattern ID_CARD_18 = Pattern.compile(
            "^[1-9]\\d{5}(18|19|20)\\d{2}(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])\\d{3}[0-9Xx]$");

    /**
     * A mainland mobile number: 1 followed by 10 digits.
     */
    public static boolean isMobileSimple(CharSequence input) {
        return input != null && MOBILE_SIMPLE.matcher(input).matches();
    }

    /**
     * A six-digit postcode not starting with 0.
     */
    public static boolean checkPostcode(CharSequence input) {
        return input != null && POSTCODE.matcher(input).matches();
    }

    /**
     * An 18-character ID card number with a valid birth date part and check digit.
     */
    public static boolean isIDCard18(CharSequence input) {
        if (input == null || !ID_CARD_18.matcher(input).matches()) return false;
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        char[] checks = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (input.charAt(i) - '0') * weights[i];
        }
        return Character.toUpperCase(input.charAt(17)) == checks[sum % 11];
    }

    /**
     * Keeps the first start and the last end characters and masks the rest with '*', e.g.
     * ("张三", 0, 1) gives "*三". Text too short to mask comes back unchanged; null gives "".
     */
    public static String getStarString(String content, int start, int end) {
        if (content == null) return "";
        if (start < 0 || end < 0 || start + end >= content.length()) return content;
        StringBuilder builder = new StringBuilder(content.substring(0, start));
        for (int i = start; i < content.length() - end; i++) {
            builder.append('*');
        }
        return builder.append(content.substring(content.length() - end)).toString();
    }

    /**
     * A phone number with its middle four digits masked, e.g. "138****5678".
     */
    public static String getFriendPhone(String phone) {
        if (TextUtils.isEmpty(phone) || phone.length() < 11) return getStarString(phone, 1, 1);
        return getStarString(phone, 3, 4);
    }

    /**
     * An ID card number showing only its first and last four characters, e.g.
     * "1101**********1234".
     */
    public static String getFriendId(String id) {
        if (TextUtils.isEmpty(id) || id.length() <= 8) return getStarString(id, 1, 1);
        return getStarString(id, 4, 4);
    }
}
