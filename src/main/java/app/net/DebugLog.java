/*
 * Gates Android logging on the static level: at 0 every call returns without writing, any level
 * above 0 writes, and isVerbose additionally needs a level above 1. isEnabled and isLogEnabled
 * give the same answer.
 */
package app.net;

import android.util.Log;

/**
 * Debug logging of the network layer. Nothing is written while level is 0.
 */
public class DebugLog {
    private static final String TAG = "Drateto";
    /**
     * Nothing in this class changes the level; callers set it directly.
     */
    public static int level = 0;

    public static boolean isEnabled() {
        return level > 0;
    }

    public static boolean isLogEnabled() {
        return level > 0;
    }

    public static boolean isVerbose() {
        return level > 1;
    }

    public static void log(String message) {
        if (level > 0) {
            // String.valueOf turns a null message into the text "null" rather than passing null
            // on.
            Log.d(TAG, String.valueOf(message));
        }
    }

    public static void logTag(String tag, String message) {
        if (level > 0) {
            Log.d(tag, String.valueOf(message));
        }
    }

    public static void print(String message) {
        if (level > 0) {
            Log.i(TAG, String.valueOf(message));
        }
    }

    public static void logPacket(String serverName, String content, long timeOffset) {
        if (level > 0) {
            // The stamp is the device clock plus timeOffset, so an offset of -1000 prints a time
            // one second behind the device.
            Log.d(TAG, "[" + serverName + "][" + (System.currentTimeMillis() + timeOffset) + "] " + content);
        }
    }
}
