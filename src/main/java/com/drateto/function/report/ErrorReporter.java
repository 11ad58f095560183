package com.drateto.function.report;

import android.util.Log;

/**
 * Reports an unexpected condition (a broken answer from a server, a failed save) to the log with its
 * stack, so that it can be found after the fact without stopping the screen.
 */
public class ErrorReporter {
    private static final String TAG = "ErrorReporter";

    public static void report(Throwable error) {
        Log.e(TAG, String.valueOf(error.getMessage()), error);
    }
}
