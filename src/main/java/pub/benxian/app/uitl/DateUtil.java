package pub.benxian.app.uitl;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import pub.benxian.app.R;

/**
 * Server times as relative text for lists and details. Not core's DateUtil.
 */
public class DateUtil {

    private static final String SERVER_PATTERN = "yyyy-MM-dd HH:mm:ss";
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * Parses a server time with the pattern, or "yyyy-MM-dd HH:mm:ss" when it is null. The result
     * is a Date (null when the text does not parse), typed by the caller's variable.
     */
    @SuppressWarnings("unchecked")
    public static <T> T parseServerTime(String time, String pattern) {
        try {
            return (T) new SimpleDateFormat(pattern == null ? SERVER_PATTERN : pattern, Locale.CHINA).parse(time);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * How long before now the Date from parseServerTime is: just now, minutes, hours or days ago,
     * and the date itself after 30 days.
     */
    public static String calBeforeDay(Context context, Object time) {
        Date date = (Date) time;
        long passed = System.currentTimeMillis() - date.getTime();
        if (passed < MINUTE) {
            return context.getString(R.string.time_just_now);
        } else if (passed < HOUR) {
            return context.getString(R.string.time_minutes_ago, passed / MINUTE);
        } else if (passed < DAY) {
            return context.getString(R.string.time_hours_ago, passed / HOUR);
        } else if (passed < 30 * DAY) {
            return context.getString(R.string.time_days_ago, passed / DAY);
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
    }
}
