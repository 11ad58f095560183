package com.drateto.trade.account;

import android.app.Activity;

/**
 * The accounts side of the login adapter, kept for the host activity.
 */
public class AccountManager {
    private final Activity activity;

    public AccountManager(Activity activity) {
        this.activity = activity;
    }
}
