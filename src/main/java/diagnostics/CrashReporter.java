package diagnostics;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import logging.ExceptionLogger;

/**
 * Reports of errors the app caught: each goes to the log at once and is kept until flush appends
 * the kept reports to the file crash_reports.txt of the app's files.
 */
public class CrashReporter {
    private static final List<String> pending = new ArrayList<>();

    public static synchronized void report(Throwable error, String detail) {
        ExceptionLogger.log(error, detail);
        pending.add(detail + ": " + error);
    }

    /** Records that the app met an error it could not go on from. */
    public static synchronized void reportCrash(Context context) {
        ExceptionLogger.log("crash");
        pending.add("crash");
    }

    public static synchronized void flush(Context context) {
        if (pending.isEmpty()) {
            return;
        }
        try (FileOutputStream out = context.openFileOutput("crash_reports.txt", Context.MODE_APPEND)) {
            for (String line : pending) {
                out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
            }
            pending.clear();
        } catch (IOException e) {
            ExceptionLogger.log(e, "crash reports not written");
        }
    }
}
