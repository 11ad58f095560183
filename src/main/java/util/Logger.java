package util;

import android.util.Log;

import com.drateto.variable.object.AppSettings;

/**
 * The app's debug log (tag "Drateto"). getLevel is above 0 in debug mode (AppSettings.isDebugMode),
 * where the screens write their extra traces.
 */
public final class Logger {
    private static final String TAG = "Drateto";

    private Logger() {
    }

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void debug(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static int getLevel() {
        return AppSettings.isDebugMode ? 1 : 0;
    }
}
