package com.drateto.securities.object;

import android.app.Activity;
import android.text.TextUtils;

import com.drateto.securities.utility.TPParameters;

import java.util.Arrays;
import java.util.List;

/**
 * The order settings of the trading account in use, as the trading server's parameters give
 * them (TPParameters item "TradeAccount" or "TradeAccount_<product id>"): a comma separated list
 * of entries, by position:
 * 0 account type, 1 confirm mode, 2 best-five mode, 3 order condition, 4 and 5 first-sell settings,
 * 6 default pay type, 7 pay type code, 8 default quantity, 9 default lot volume,
 * 10 default share volume, 11 default buy/sell (1 buy, 2 sell), 12 clear price (Y/N),
 * 13 clear volume (Y/N), 14 credit account (Y/N), 15 account statuses ("2;0;..."),
 * 16 permission, feature, function, login mode, margin and flag numbers the account has
 * ("P0;P6;F1;N14;L14;M0;D0": letter of the kind and the number).
 */
public class TradeAccount {
    /** Ask for the trade password again before the next order. */
    public static boolean needPasswordCheck = true;

    public final String[] entries;

    public TradeAccount(Activity activity) {
        this(activity, "");
    }

    public TradeAccount(Activity activity, String productId) {
        TPParameters p = TPParameters.getInstance();
        String value = p.getParameterMap().get("TradeAccount_" + productId);
        if (TextUtils.isEmpty(value)) {
            value = p.getParameterMap().get("TradeAccount");
        }
        entries = TextUtils.isEmpty(value) ? new String[0] : value.split(",", -1);
    }

    /** The settings of the given "branch-account" keys' accounts: those of the product they trade (ACCInfo's product id). */
    public TradeAccount(Activity activity, String[] accountKeys) {
        this(activity, ACCInfo.getInstance().getProductId());
    }

    public String getSetting(int index) {
        return index >= 0 && index < entries.length ? entries[index] : "";
    }

    public boolean hasSetting(int index) {
        String v = getSetting(index);
        return v.length() > 0 && !v.equals("0") && !v.equalsIgnoreCase("N");
    }

    private boolean has(char kind, int number) {
        List<String> marks = Arrays.asList(getSetting(16).split(";"));
        return marks.contains(String.valueOf(kind) + number);
    }

    /** Loaded from the server's parameters. */
    public boolean isReady() {
        return entries.length > 0;
    }

    public boolean isReadyForOrder() {
        return isReady();
    }

    public String getAccountType() {
        return getSetting(0);
    }

    /** "1", "2" or "3": how an order is confirmed; "3" asks for the trade password. */
    public String getConfirmMode() {
        return getSetting(1);
    }

    public int getBestFiveMode() {
        try {
            return Integer.parseInt(getSetting(2));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getOrderCondition() {
        return getSetting(3);
    }

    /** The account may sell before buying (both first-sell settings are on). */
    public boolean canFirstSell() {
        return hasSetting(4) && hasSetting(5);
    }

    public boolean supportsFirstSell() {
        return hasSetting(4);
    }

    public String getDefaultPayType() {
        return getSetting(6);
    }

    public String getPayTypeCode() {
        return getSetting(7);
    }

    public String getDefaultQuantity() {
        return getSetting(8);
    }

    public String getDefaultVolume() {
        return getSetting(9);
    }

    public String getDefaultLotVolume() {
        return getSetting(9);
    }

    public String getDefaultShareVolume() {
        return getSetting(10);
    }

    /** The quantity a whole-lot order starts with (the default lot volume). */
    public String getLotQuantity() {
        return getDefaultLotVolume();
    }

    /** The quantity an odd-lot order starts with (the default share volume). */
    public String getOddLotQuantity() {
        return getDefaultShareVolume();
    }

    /** A stock picked from a list refreshes the order form at once (the app's auto refresh setting). */
    public boolean isAutoRefresh() {
        return com.drateto.variable.object.AppSettings.isAutoRefresh;
    }

    public boolean hasDefaultBuySell(int index) {
        return hasSetting(11 + index);
    }

    public int getDefaultBuySell() {
        try {
            return Integer.parseInt(getSetting(11));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public boolean isClearPrice() {
        return "Y".equalsIgnoreCase(getSetting(12));
    }

    public boolean isClearVolume() {
        return "Y".equalsIgnoreCase(getSetting(13));
    }

    public boolean isCreditAccount() {
        return "Y".equalsIgnoreCase(getSetting(14));
    }

    public boolean hasStatus(int index) {
        String[] s = getSetting(15).split(";");
        return index < s.length && s[index].length() > 0;
    }

    public String getStatus(int index) {
        String[] s = getSetting(15).split(";");
        return index < s.length ? s[index] : "";
    }

    public boolean hasPermission(int number) {
        return has('P', number);
    }

    public boolean hasFeature(int number) {
        return has('F', number);
    }

    public boolean hasFunction(int number) {
        return has('N', number);
    }

    public boolean hasLoginMode(int number) {
        return has('L', number);
    }

    public boolean hasMarginSetting(int number) {
        return has('M', number);
    }

    public boolean hasMarginOption(int number) {
        return hasMarginSetting(number);
    }

    public boolean isOptionSet(int index) {
        return hasSetting(index);
    }

    public boolean hasFlag(int number) {
        return has('D', number);
    }
}
