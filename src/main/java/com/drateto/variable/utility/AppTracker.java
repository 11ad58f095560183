package com.drateto.variable.utility;

import android.app.Activity;

import intent.ActionManager;

/** Notes a fresh start of the app (not a restore) in the action log. */
public class AppTracker {
    public static void track(Activity activity) {
        ActionManager.getInstance().trackEvent(activity, "AppStart");
    }
}
