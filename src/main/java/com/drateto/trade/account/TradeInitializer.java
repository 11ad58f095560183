package com.drateto.trade.account;

import android.content.Context;

import com.drateto.trade.setup.TradeUtility;

/**
 * The trade part's start when the plug-in is set up (AccountBridge.initialize): the trade helpers
 * get the application context and read the app's settings store (the auto-logout choice).
 */
public class TradeInitializer {
    public static void initialize(Context context) {
        TradeUtility.getPreferenceStore(context);
    }
}
