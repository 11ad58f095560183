package com.drateto.trade.setup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.os.Bundle;
import android.os.Bundle;
import android.text.TextUtils;

import app.plugin.AccountSettings;
import app.plugin.ServiceLocator;

import com.drateto.securities.object.TradeAccount;
import com.drateto.securities.accounts.AccountVariable;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.accounts.AccountVariable;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.UserDetailInfo;
import com.drateto.securities.object.TradeAccount;
import com.drateto.securities.object.UserGroup;
import com.drateto.variable.object.AppConfig;
import com.drateto.variable.object.AppSettings;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.PreferenceKeys;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.StockFilter;

import app.ui.NickNameHelper;

import com.drateto.variable.utility.ConfigLoader;
import com.drateto.variable.utility.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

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

    /**
     * The price an order page fills from a quote: the deal price, or the reference price before the
     * first deal; nothing when the account's order settings clear the price.
     */
    public String formatPrice(String price, String refPrice, String flag, String marketType,
                              com.drateto.securities.object.TradeAccount settings) {
        if (settings != null && settings.isClearPrice()) {
            return "";
        }
        return price == null || price.matches("^[-0.]*$") ? (refPrice == null ? "" : refPrice) : price;
    }

    /** The direction of a price step. */
    public enum PriceChangeType {
        increase, decrease
    }

    /** The price one tick up or down, by the item's tick table entry for the price (else the item's own tick). */
    public static String changePrice(String price, STKItem item, PriceChangeType type) {
        com.drateto.securities.object.TickInfo info = com.drateto.securities.utility.TickInfoUtil.getInstance()
                .getTick(item.code, item.marketType, item.subType, price);
        String tick = info != null ? info.tick : item.tick;
        if (tick == null || tick.isEmpty()) {
            return price;
        }
        java.math.BigDecimal value = new java.math.BigDecimal(price);
        java.math.BigDecimal step = new java.math.BigDecimal(tick);
        return (type == PriceChangeType.increase ? value.add(step) : value.subtract(step)).stripTrailingZeros()
                .toPlainString();
    }

    /** The numerator of a fractional price must stay below its denominator. */
    public static String getMaxMember(String denominator) {
        return denominator == null || denominator.trim().isEmpty() ? "1" : denominator.trim();
    }

    /** The numerator of the fractional part of a price over the denominator; an ArithmeticException when it is no whole number. */
    public static String toMember(String price, String denominator) {
        java.math.BigDecimal value = new java.math.BigDecimal(price);
        java.math.BigDecimal fraction = value.subtract(value.setScale(0, java.math.RoundingMode.DOWN));
        return fraction.multiply(new java.math.BigDecimal(denominator)).setScale(0, java.math.RoundingMode.UNNECESSARY)
                .toPlainString();
    }

    public static void showAlert(Activity activity, String message) {
        new AlertDialog.Builder(activity).setMessage(message).setPositiveButton("OK", null).show();
    }

    /** The order page of the menu's order entry (MENU_I10): the stock order page (openOrder). */
    public static void showOrderPage(Activity activity) {
        openOrder(activity, "SO_Order", 0);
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

    /**
     * The price an order starts with under the account's order settings: a default buy takes the
     * ask, a default sell the bid, otherwise the deal price; the reference price when that one is
     * missing. The result may be StockFilter.NO_VALUE when the quote has none of them.
     */
    public String getOrderPrice(String dealPrice, String buyPrice, String sellPrice, String referencePrice, TradeAccount account) {
        int side = account == null ? 0 : account.getDefaultBuySell();
        String price = side == 1 ? sellPrice : side == 2 ? buyPrice : dealPrice;
        if (!hasPrice(price)) {
            price = hasPrice(dealPrice) ? dealPrice : referencePrice;
        }
        return TextUtils.isEmpty(price) ? StockFilter.NO_VALUE : price;
    }

    private static boolean hasPrice(String price) {
        return !TextUtils.isEmpty(price) && !price.equals(StockFilter.NO_VALUE);
    }

    /** Quick trade: the trade password was given for this session, so orders go without asking again. */
    public boolean isQuickTrade() {
        return !TradeAccount.needPasswordCheck;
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

    /** The text keys of the order menu's entries, in the menu's order (the order selection's handler matches the same texts). */
    private static final String[] ORDER_MENU_KEYS = {"SO_ORDER", "ODDLOT_ORDER", "FO_ORDER_FUTURE", "FO_ORDER_OPTION",
            "FO_ORDER_STOP", "FO_ORDER_TOUCH", "FO_ORDER_TOUCH_FUTURES", "FO_ORDER_TOUCH_OPTION", "GO_ORDER",
            "ORDER_VOICE", "ORDER_SALES"};

    /** The order menu: the texts of the order entries the app's text settings name. */
    public static String[] getOrderMenu(Context context) {
        Properties texts = ConfigLoader.getTextProperties(context);
        List<String> items = new ArrayList<>();
        for (String key : ORDER_MENU_KEYS) {
            String text = texts.getProperty(key);
            if (text != null && text.length() > 0) {
                items.add(text);
            }
        }
        return items.toArray(new String[0]);
    }

    /**
     * The columns of the order choice: the order menu's entries, whose positions
     * StockActionHandler.openFunction receives.
     */
    public static String[] getColumns(Context context) {
        return getOrderMenu(context);
    }

    /** The device and session values the account commands send: the device ID and serial, the IMEI, the server time margin. */
    public static AccountVariable getAccountVariable() {
        AccountVariable variable = new AccountVariable();
        variable.deviceId = "G:" + ACCInfo.getInstance().getServerId() + AppSettings.getDeviceSuffix();
        variable.serialNumber = "G:" + AppSettings.getSerial();
        variable.phoneImei = AppConfig.phoneImei;
        variable.timeMargin = AppSettings.timeMargin;
        return variable;
    }

    /**
     * Opens the order page of the function event through the activity's function host when the user has accounts of
     * the type (0 stocks, 1 futures and options); else tells that there are none.
     */
    public static void openOrder(Activity activity, String functionEvent, int accountType) {
        List<UserDetailInfo> accounts = UserGroup.getInstance().getAccountsByType(activity, accountType);
        if (accounts == null || accounts.isEmpty()) {
            ToastUtil.show(activity, ACCInfo.getString(accountType == 0 ? "ERR_SOULIST_NULL" : "ERR_FULIST_NULL"));
            return;
        }
        Bundle args = new Bundle();
        args.putString("FunctionType", "EventManager");
        args.putString("FunctionEvent", functionEvent);
        ((IFunction) activity).onSaveArgs(args);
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
