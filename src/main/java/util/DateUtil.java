package util;

import java.util.Date;

/** Comparisons of calendar dates (the login picture's seasons). */
public class DateUtil {
    /** True when day is after start and before end. */
    public static boolean isBetween(Date day, Date start, Date end) {
        return day.after(start) && day.before(end);
    }

    public static int compare(Date first, Date second) {
        return first.compareTo(second);
    }
}
