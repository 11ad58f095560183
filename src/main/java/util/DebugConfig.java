package util;

import android.util.Log;

/**
 * The debug switch of the app: a log level set at start (setLevel / setLogLevel). At level 0 (the
 * default) debugging is off and log writes nothing; above 0 it writes to the log (tag "Drateto").
 */
public final class DebugConfig {
    private static final String TAG = "Drateto";
    private static int level;

    private DebugConfig() {
    }

    public static void setLevel(int value) { level = value; }
    public static void setLogLevel(int value) { setLevel(value); }

    public static boolean isDebug() { return level > 0; }
    public static boolean isEnabled() { return isDebug(); }

    public static void log(String message) {
        if (isDebug()) {
            Log.d(TAG, String.valueOf(message));
        }
    }

    public static void log(String tag, String message) {
        if (isDebug()) {
            Log.d(tag, String.valueOf(message));
        }
    }
}
