package app.net;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** A file name from the server's time (the device clock plus the server's offset), as yyyyMMdd_HHmmss. */
public class FileNameFormatter {
    public static String format(long timeOffset) {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date(System.currentTimeMillis() + timeOffset));
    }
}
