package logging;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * In the online build, a crash is written with its time and stack to crash.log in the files
 * directory before the process ends the usual way (the handler that was set before runs next).
 */
public class ErrorReporter {
    private static boolean installed;

    public static synchronized void report(Context context) {
        if (installed) {
            return;
        }
        installed = true;
        final File log = new File(context.getApplicationContext().getFilesDir(), "crash.log");
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable error) {
                try (PrintWriter out = new PrintWriter(new FileWriter(log, true))) {
                    out.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()) + " " + thread.getName());
                    error.printStackTrace(out);
                } catch (Exception e) {
                    // nothing more can be done while the process goes down
                }
                if (previous != null) {
                    previous.uncaughtException(thread, error);
                }
            }
        });
    }
}
