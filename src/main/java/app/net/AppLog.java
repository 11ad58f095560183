package app.net;

/**
 * Screen-level log lines; they go through DebugLog and so follow its level.
 */
public class AppLog {
    public static void log(String message) {
        DebugLog.log(message);
    }

    public static void debug(String message) {
        DebugLog.log(message);
    }

    public static void info(String message) {
        DebugLog.print(message);
    }

    public static void print(String message) {
        DebugLog.print(message);
    }
}
