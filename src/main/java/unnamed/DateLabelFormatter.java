package unnamed;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 将时间显示为"刚刚"、"5分钟前"等相对时间
 */
public class DateLabelFormatter {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    private static final String[] PATTERNS = {
            "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"
    };

    /**
     * The time may be epoch milliseconds, epoch seconds (10 digits) or a "yyyy-MM-dd HH:mm:ss"
     * style date. Times up to a minute old, or in the future, read "刚刚"; then minutes, hours, and
     * days up to a week; older ones the date. Text that is no time comes back unchanged.
     */
    public static String formatRelativeDate(String time) {
        if (TextUtils.isEmpty(time)) {
            return "";
        }
        Date date = parse(time.trim());
        if (date == null) {
            return time;
        }
        long diff = System.currentTimeMillis() - date.getTime();
        if (diff < MINUTE) {
            return "刚刚";
        }
        if (diff < HOUR) {
            return diff / MINUTE + "分钟前";
        }
        if (diff < DAY) {
            return diff / HOUR + "小时前";
        }
        if (diff < 2 * DAY) {
            return "昨天";
        }
        if (diff < 7 * DAY) {
            return diff / DAY + "天前";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
    }

    private static Date parse(String time) {
        if (time.matches("\\d+")) {
            long value = Long.parseLong(time);
            return new Date(time.length() <= 10 ? value * 1000L : value);
        }
        for (String pattern : PATTERNS) {
            try {
                return new SimpleDateFormat(pattern, Locale.CHINA).parse(time);
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        return null;
    }
}
