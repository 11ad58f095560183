/*
 * Keeps one process-wide record of the most recent network error and its two display strings.
 * Every accessor locks the class, so a reader never sees a new error paired with old messages.
 */
package neterror;

/** The last network error (an SSL failure shows its stored messages: title at 0, text at 1). */
public class NetErrorInfo {
    private static Throwable lastError;
    private static String[] errorMessages = new String[] {"", ""};

    public static synchronized Throwable getLastError() {
        return lastError;
    }

    public static synchronized String[] getErrorMessages() {
        return errorMessages;
    }

    public static synchronized void setLastError(Throwable error, String title, String message) {
        lastError = error;
        // A null message falls back to the error's own message, or to an empty string when the
        // error is null too.
        errorMessages = new String[] {title == null ? "" : title, message == null ? (error == null ? "" : String.valueOf(error.getMessage())) : message};
    }

    public static synchronized void clear() {
        lastError = null;
        errorMessages = new String[] {"", ""};
    }
}
