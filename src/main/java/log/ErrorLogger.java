package log;

import util.Logger;

/** Logs a caught error with the data that was being handled when it happened. */
public final class ErrorLogger {

    private ErrorLogger() {
    }

    public static void log(Throwable error, String data) {
        Logger.log(data + " : " + android.util.Log.getStackTraceString(error));
    }
}
