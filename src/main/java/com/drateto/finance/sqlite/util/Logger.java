package com.drateto.finance.sqlite.util;

import app.net.DebugLog;

/** The custom stock store's log: lines go to the app's debug log. */
public class Logger {
    public static void log(String message) {
        DebugLog.log(message);
    }
}
