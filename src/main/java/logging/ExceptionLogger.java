package logging;

import android.util.Log;

/** Logs a caught exception with what the caller knew at the time (the sockets, the file being saved). */
public class ExceptionLogger {
    private static final String TAG = "ExceptionLogger";

    public static void log(Throwable error, String detail) {
        Log.e(TAG, detail, error);
    }

    public static void log(String detail) {
        Log.e(TAG, detail);
    }
}
