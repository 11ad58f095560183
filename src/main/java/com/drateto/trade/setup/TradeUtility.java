package com.drateto.trade.setup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;

import app.plugin.AccountSettings;
import app.plugin.ServiceLocator;

import com.drateto.securities.object.UserGroup;
import com.drateto.variable.object.PreferenceKeys;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.StockFilter;

import app.ui.NickNameHelper;

import com.drateto.variable.utility.ConfigLoader;

import storage.PreferenceStore;

/**
 * Helpers of the trading pages: the app's settings store, the idle time of the trade session (a
 * trade action after a longer pause than the chosen auto-logout step logs the user out), alerts,
 * and the buy and sell colours.
 */
public class TradeUtility {
    private static final TradeUtility INSTANCE = new TradeUtility();
    /** The auto-logout steps when the account settings give none: 15 min, 30 min, 1 h, 2 h. */
    private static final long[] DEFAULT_STEPS = {15 * 60 * 1000L, 30 * 60 * 1000L, 60 * 60 * 1000L, 2 * 60 * 60 * 1000L};

    private static Context appContext;
    private static long previousActionTime;

    public static TradeUtility getInstance() {
        return INSTANCE;
    }

    /** The app's settings store (the one the auto-logout choice is kept in). */
    public static PreferenceStore getInstance(Context context) {
        return getPreferenceStore(context);
    }

    public static PreferenceStore getPreferenceStore(Context context) {
        appContext = context.getApplicationContext();
        PreferenceStore store = new PreferenceStore(context);
        store.load();
        return store;
    }

    public static PreferenceStore getSettings(Context context) {
        return getPreferenceStore(context);
    }

    public static PreferenceStore getPreferences(Context context) {
        return getPreferenceStore(context);
    }

    /** Records a trade action; the pause before it is what isTimeout judges. */
    public static void updateLastActionTime() {
        AccountSettings settings = ServiceLocator.accountSettings;
        long now = System.currentTimeMillis();
        if (settings != null) {
            previousActionTime = settings.getLastActiveTime();
            settings.setLastActiveTime(now);
        } else {
            previousActionTime = now;
        }
    }

    public static void refreshIdleTime() {
        updateLastActionTime();
    }

    /**
     * With the auto logout on, a pause between the last two trade actions longer than the chosen
     * step (setting AutoLogout, an index into the steps) ends the login: the users are cleared and
     * true is returned.
     */
    public static boolean isTimeout() {
        AccountSettings settings = ServiceLocator.accountSettings;
        if (settings == null || !settings.isTimeoutEnabled() || previousActionTime == 0L) {
            return false;
        }
        long[] steps = settings.getTimeoutSteps() != null ? settings.getTimeoutSteps() : DEFAULT_STEPS;
        int index = settings.getIndex();
        if (appContext != null) {
            try {
                index = Integer.parseInt(getPreferenceStore(appContext)
                        .getString(PreferenceKeys.autoLogout, String.valueOf(index)));
            } catch (NumberFormatException e) {
                // keep the default step
            }
        }
        if (index < 0 || index >= steps.length) {
            return false;
        }
        if (settings.getLastActiveTime() - previousActionTime > steps[index]) {
            settings.setLastActiveTime(0L);
            previousActionTime = 0L;
            UserGroup.clearAll();
            return true;
        }
        return false;
    }

    public static boolean isSessionTimeout() {
        return isTimeout();
    }

    /** An item the order pages take: a stock that is no index (isRdxItem), a futures, option or overseas futures item. */
    public static boolean isTradable(STKItem item) {
        if (item == null) {
            return false;
        }
        return StockFilter.isRdxItem(item) || StockFilter.isFutures(item.marketType)
                || StockFilter.isOptions(item.marketType) || StockFilter.isOverseasFutures(item.marketType);
    }

    public static void showAlert(Activity activity, String message) {
        new AlertDialog.Builder(activity).setMessage(message).setPositiveButton("OK", null).show();
    }

    /** The text without the leading runs of c ("" for null). */
    public String trimLeading(String text, char c) {
        if (text == null) {
            return "";
        }
        int i = 0;
        while (i < text.length() && text.charAt(i) == c) {
            i++;
        }
        return text.substring(i);
    }

    /** The key an account's saved trade password is kept under (NickNameHelper.buildAccountKey). */
    public String buildKey(String broker, String accountCode) {
        return NickNameHelper.buildAccountKey(broker, accountCode);
    }

    /** Prices of this tick type are fractions (a denominator above 1, e.g. "32"). */
    public static boolean isFractionalPrice(String tickType) {
        return ConfigLoader.isFraction(tickType);
    }

    public static int getBuyBackgroundColor() {
        return Color.rgb(0xC6, 0x28, 0x28);
    }

    public static int getSellBackgroundColor() {
        return Color.rgb(0x2E, 0x7D, 0x32);
    }

    public static int getSellColor() {
        return getSellBackgroundColor();
    }

    /**
     * The price display format of a futures contract, by its symbol (the contract code less the
     * product, e.g. "L6"): the setting PRICE_UNIT_<symbol>, else PRICE_UNIT, else "1".
     */
    public String getPriceUnit(String symbol) {
        java.util.Properties props = config.PropertyLoader.getProperties();
        String unit = props.getProperty("PRICE_UNIT_" + symbol);
        return unit != null ? unit : props.getProperty("PRICE_UNIT", "1");
    }

    /**
     * The option month code of month "01".."12": calls A to L, puts M to X (the exchange's codes);
     * "" for any other month.
     */
    public static String getMonthCode(String month, boolean call) {
        int m;
        try {
            m = Integer.parseInt(month.trim());
        } catch (RuntimeException e) {
            return "";
        }
        if (m < 1 || m > 12) {
            return "";
        }
        return String.valueOf((char) ((call ? 'A' : 'M') + m - 1));
    }

    /** The contract year code: the last digit of the year ("2026" gives "6"). */
    public String getYearCode(String year) {
        return year == null || year.isEmpty() ? "" : year.substring(year.length() - 1);
    }
}
