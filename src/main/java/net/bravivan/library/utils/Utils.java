package net.bravivan.library.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Everyday helpers: phone calls, keyboard, clipboard, money text, image sizes, URLs and files.
 */
public class Utils {

    /**
     * OSS image-processing query appended to the app's image URLs (same scheme as the app's
     * Thumbnail helper): fit within the box, served as WebP.
     */
    private static final String BIG_IMAGE = "x-oss-process=image/resize,w_750/format,webp/quality,q_100";
    private static final String MIDDLE_IMAGE = "x-oss-process=image/resize,m_lfit,h_370,w_370/format,webp/quality,q_100";
    private static final String SMALL_IMAGE = "x-oss-process=image/resize,m_lfit,h_160,w_160/format,webp/quality,q_100";

    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}$");

    /**
     * Opens the dialer with the number filled in; the user still presses call.
     */
    public static void call(Context context, String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + (phone == null ? "" : phone.trim())));
        startActivity(context, intent);
    }

    public static void closeInputMethod(Context context, EditText editText) {
        if (editText == null) return;
        InputMethodManager imm = inputMethodManager(context != null ? context : editText.getContext());
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    public static void openInputMethod(Context context, EditText editText) {
        if (editText == null) return;
        InputMethodManager imm = inputMethodManager(context != null ? context : editText.getContext());
        if (imm != null) {
            editText.requestFocus();
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Hides the keyboard whichever view of the activity has it.
     */
    public static void closeAllInputMethod(Activity activity) {
        if (activity == null) return;
        InputMethodManager imm = inputMethodManager(activity);
        if (imm == null) return;
        View focus = activity.getCurrentFocus();
        View view = focus != null ? focus : activity.getWindow().getDecorView();
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Pads a number with leading zeros to the given width, e.g. (4, 2) gives "04".
     */
    public static String compWithZore(int number, int width) {
        if (width <= 0) return String.valueOf(number);
        return String.format(Locale.US, "%0" + width + "d", number);
    }

    /**
     * True when the text holds an emoji (a supplementary-plane symbol, a dingbat/misc symbol, or
     * an emoji variation selector).
     */
    public static boolean containsEmoji(String text) {
        if (TextUtils.isEmpty(text)) return false;
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            if (cp >= 0x1F000 || (cp >= 0x2600 && cp <= 0x27BF) || (cp >= 0x2300 && cp <= 0x23FF)
                    || (cp >= 0x2B00 && cp <= 0x2BFF) || cp == 0xFE0F || cp == 0x200D) {
                return true;
            }
            i += Character.charCount(cp);
        }
        return false;
    }

    public static void copyToClipborad(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("text", text == null ? "" : text));
        }
    }

    /**
     * URL-encodes the text as UTF-8; null gives "".
     */
    public static String encodeURL(String text) {
        if (text == null) return "";
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    /** Large version of a server image (banners, certificates), 750 px wide. */
    public static String getBigImageUrl(String url) {
        return imageUrl(url, BIG_IMAGE);
    }

    /** Medium version of a server image (goods covers, lists), within 370 x 370. */
    public static String getMiddleImageUrl(String url) {
        return imageUrl(url, MIDDLE_IMAGE);
    }

    /** Small version of a server image (avatars, thumbnails), within 160 x 160. */
    public static String getSmallImageUrl(String url) {
        return imageUrl(url, SMALL_IMAGE);
    }

    /**
     * Adds the size query to http(s) URLs. Null gives "", and local paths, URLs that already
     * carry a size query, and anything else come back unchanged.
     */
    private static String imageUrl(String url, String query) {
        if (url == null) return "";
        String trimmed = url.trim();
        String lower = trimmed.toLowerCase(Locale.US);
        if (!(lower.startsWith("http://") || lower.startsWith("https://")) || trimmed.contains("x-oss-process")) {
            return url;
        }
        return trimmed + (trimmed.contains("?") ? "&" : "?") + query;
    }

    /**
     * Money with two decimals, e.g. 12.5 gives "12.50". No grouping, "." as separator, so the
     * text can be sent to the server or parsed back.
     */
    public static String getMoneyString(double money) {
        if (Double.isNaN(money) || Double.isInfinite(money)) money = 0;
        return BigDecimal.valueOf(money).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    /**
     * Money with the yuan sign, e.g. 12.5 gives "¥12.50".
     */
    public static String getRMBMoneyString(double money) {
        return "¥" + getMoneyString(money);
    }

    /**
     * Two-decimal text of an exact amount, e.g. 20 gives "20.00"; null gives "0.00".
     */
    public static String getBigMoney(BigDecimal money) {
        if (money == null) return "0.00";
        return money.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    /**
     * Any number as "¥" plus two decimals, e.g. 109 gives "¥109.00".
     */
    public static String getBigRMBMoney(Number money) {
        if (money == null) return "¥0.00";
        BigDecimal value = money instanceof BigDecimal ? (BigDecimal) money : new BigDecimal(money.toString());
        return "¥" + getBigMoney(value);
    }

    /**
     * Resource id by name, e.g. ("red_rank_1", "mipmap"); 0 when there is none.
     */
    public static int getResId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * One clock field as two digits, e.g. 5 gives "05". Callers show minutes and seconds in
     * separate views.
     */
    public static String getTime(int value) {
        return compWithZore(value, 2);
    }

    /**
     * Query parameters of a URL, decoded, e.g. "x?number=1&a=b" gives {number=1, a=b}. A URL with
     * no query gives an empty map.
     */
    public static HashMap<String, String> getUrlParameters(String url) {
        HashMap<String, String> parameters = new HashMap<>();
        if (TextUtils.isEmpty(url)) return parameters;
        int start = url.indexOf('?');
        if (start < 0) return parameters;
        String query = url.substring(start + 1);
        int hash = query.indexOf('#');
        if (hash >= 0) query = query.substring(0, hash);
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            parameters.put(decode(key), decode(value));
        }
        return parameters;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    public static boolean isEmail(String email) {
        return !TextUtils.isEmpty(email) && EMAIL.matcher(email.trim()).matches();
    }

    public static boolean isInstalled(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) return false;
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens this app's page in the system settings (to grant a refused permission).
     */
    public static void openAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        startActivity(context, intent);
    }

    /**
     * Removes spaces, tabs and line breaks; null gives "".
     */
    public static String replaceBlank(String text) {
        if (text == null) return "";
        return text.replaceAll("[\\s\\u3000]", "");
    }

    /**
     * Splits comma-separated text into its non-empty items, e.g. "a.jpg,b.jpg".
     */
    public static List<String> str2arr(String text) {
        List<String> list = new ArrayList<>();
        if (TextUtils.isEmpty(text)) return list;
        for (String item : text.split(",")) {
            String trimmed = item.trim();
            if (!trimmed.isEmpty()) list.add(trimmed);
        }
        return list;
    }

    /**
     * File path of a file:// or content:// Uri (e.g. a cropped image); null when there is none.
     */
    public static String uriToFile(Context context, Uri uri) {
        if (uri == null) return null;
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            String[] projection = {MediaStore.MediaColumns.DATA};
            try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    if (index >= 0 && !cursor.isNull(index)) {
                        return cursor.getString(index);
                    }
                }
            } catch (Exception ignored) {
                // no file path for this Uri
            }
            return null;
        }
        return uri.getPath();
    }

    private static InputMethodManager inputMethodManager(Context context) {
        return context == null ? null : (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    private static void startActivity(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
