package com.drateto.variable.utility;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The clock as text, for the time stamps orders carry.
 */
public final class DateUtility {
    private DateUtility() {
    }

    /** Now, in the given SimpleDateFormat pattern. */
    public static String format(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }
}
