/*
 * Formats epoch milliseconds, or the current time, as local "yyyy-MM-dd HH:mm:ss" text in the
 * default locale.
 */
package harm.a.com.timecalculator;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * <p>Desc: 日期时间的文字形式，日期到秒，跨过零点的结果也看得出是哪天
 */

public class DateUtils {

    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static String getCurrentDateTime() {
        return format(System.currentTimeMillis());
    }

    public static String format(long time) {
        // Each call builds its own formatter, so no SimpleDateFormat state is shared between
        // callers.
        return new SimpleDateFormat(PATTERN, Locale.getDefault()).format(new Date(time));
    }
}
