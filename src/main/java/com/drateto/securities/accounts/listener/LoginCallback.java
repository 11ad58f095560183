package com.drateto.securities.accounts.listener;

import android.content.DialogInterface;

/**
 * Told when a login started from the account pages logs in or out.
 */
public interface LoginCallback {
    void onLoginStateChanged(DialogInterface dialog, boolean loggedIn);
}
