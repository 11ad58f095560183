package util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Comparisons of calendar dates (the login picture's seasons), and the time now as text. */
public class DateUtil {
    /** True when day is after start and before end. */
    public static boolean isBetween(Date day, Date start, Date end) {
        return day.after(start) && day.before(end);
    }

    public static int compare(Date first, Date second) {
        return first.compareTo(second);
    }

    /** The time now in the pattern (SimpleDateFormat), such as "yyyyMMddHHmmss". */
    public static String now(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }
}
