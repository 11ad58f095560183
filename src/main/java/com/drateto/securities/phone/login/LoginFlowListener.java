package com.drateto.securities.phone.login;

import android.app.Activity;

import com.drateto.securities.object.ActiveMessage;

/**
 * The host activity as the trading login sees it: a request that got no answer in time, a message
 * of the trading server, and an active message (banner) to put on a screen.
 */
public interface LoginFlowListener {
    void onTimeout(String title, String info);

    void onMessage(String message);

    void showMessage(Activity activity, ActiveMessage message);
}
