package net.bravivan.library.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date text for the app's screens, in the device's time zone. Times are epoch milliseconds.
 */
public class DateUtils {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * Formats a time with a SimpleDateFormat pattern, e.g. "yyyy-MM-dd HH:mm".
     */
    public static String date2String(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * Parses text with a SimpleDateFormat pattern; null when the text does not match.
     */
    public static Date string2Date(String text, String pattern) {
        if (text == null) return null;
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Like string2Date, as epoch milliseconds; -1 when the text does not match.
     */
    public static long string2Millis(String text, String pattern) {
        Date date = string2Date(text, pattern);
        return date == null ? -1 : date.getTime();
    }

    /** "yyyy-MM-dd". */
    public static String getDateString(long millis) {
        return date2String(millis, "yyyy-MM-dd");
    }

    /** "yyyy-MM-dd"; null gives "". */
    public static String getDateToString(Long millis) {
        return millis == null ? "" : getDateString(millis);
    }

    /** "yyyy-MM-dd HH:mm:ss". */
    public static String getTimeString(long millis) {
        return date2String(millis, "yyyy-MM-dd HH:mm:ss");
    }

    /** "yyyy-MM-dd HH:mm". */
    public static String getYMDHMTime(long millis) {
        return date2String(millis, "yyyy-MM-dd HH:mm");
    }

    public static long getNowTimeMills() {
        return System.currentTimeMillis();
    }

    /**
     * The current time in milliseconds as text, used as the timeStamp of share links.
     */
    public static String getTimeMills() {
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * Short message time: "HH:mm" today, then "昨天", "MM-dd" within this year and "yyyy-MM-dd"
     * before; showTime adds " HH:mm" to the day forms.
     */
    public static String getTimes(long millis, boolean showTime) {
        String clock = date2String(millis, "HH:mm");
        String day;
        if (isSameDay(millis, System.currentTimeMillis())) {
            return clock;
        } else if (isSameDay(millis, System.currentTimeMillis() - DAY)) {
            day = "昨天";
        } else if (isSameYear(millis, System.currentTimeMillis())) {
            day = date2String(millis, "MM-dd");
        } else {
            day = date2String(millis, "yyyy-MM-dd");
        }
        return showTime ? day + " " + clock : day;
    }

    /**
     * Time since a post or comment: "刚刚", "N分钟前", "N小时前", then "昨天 HH:mm",
     * "MM-dd HH:mm" within this year and "yyyy-MM-dd" before.
     */
    public static String getFoucsString(long millis) {
        long now = System.currentTimeMillis();
        long diff = now - millis;
        if (diff < MINUTE) {
            return "刚刚";
        } else if (diff < HOUR) {
            return diff / MINUTE + "分钟前";
        } else if (diff < DAY) {
            return diff / HOUR + "小时前";
        } else if (isSameDay(millis, now - DAY)) {
            return "昨天 " + date2String(millis, "HH:mm");
        } else if (isSameYear(millis, now)) {
            return date2String(millis, "MM-dd HH:mm");
        }
        return date2String(millis, "yyyy-MM-dd");
    }

    private static boolean isSameDay(long a, long b) {
        Calendar ca = calendar(a);
        Calendar cb = calendar(b);
        return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR)
                && ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR);
    }

    private static boolean isSameYear(long a, long b) {
        return calendar(a).get(Calendar.YEAR) == calendar(b).get(Calendar.YEAR);
    }

    private static Calendar calendar(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar;
    }
}
