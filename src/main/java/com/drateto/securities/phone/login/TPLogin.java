package com.drateto.securities.phone.login;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The login to the trade server (TP). So far this holds only what the settings restore needs:
 * the login status kept in the app's preferences across a restart, read back by restore once
 * ACCInfo has been loaded again. The login flow itself belongs to the login part.
 */
public class TPLogin {
    private static final String STATE_PREFS = "TPLogin";
    private static final String STATUS_CODE = "statusCode";

    private static int statusCode;

    public static void restore(Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences state = context.getSharedPreferences(STATE_PREFS, Context.MODE_PRIVATE);
        statusCode = state.getInt(STATUS_CODE, statusCode);
    }

    public static int getStatusCode() {
        return statusCode;
    }
}
