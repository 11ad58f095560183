/*
 * Keeps the server parameters in one string map behind a replaceable singleton: the parsers fill
 * it through put, and each typed getter reads the map again on every call, so a later put is seen
 * at once. resetAll swaps in a new instance, so a caller that kept the old reference keeps reading
 * the old values. Pending text, preset price, the sign and CA indexes and caMode live outside the
 * map, are set only by callers, and are neither written by toJson nor cleared by loadFromJson.
 */
package com.drateto.securities.utility;

import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The trading server's parameters, received as "KEY=value" items with the login accounts
 * telegram (see the tpparser parsers) and read by the order screens through typed getters.
 * Each getter reads one key, named as the getter without its "get"/"is" (for example
 * "CaptchaMode"); numbers default to 0, texts to "", lists are comma separated and maps are
 * comma separated "key:value" pairs. The raw data of an order, cancel, change or query is the
 * values of the fields listed under OrderFields, CancelFields, ChangeFields or QueryFields,
 * joined by DataSeparator ("|" by default).
 */
public class TPParameters {
    /**
     * Replaced by resetAll and never set back to null.
     */
    private static TPParameters instance;

    /**
     * Keys as the server sent them; a repeated key keeps its last value. getParameterMap hands out
     * this same map, so changes made through it reach every getter.
     */
    private final HashMap<String, String> params = new HashMap<String, String>();
    private String pendingText = "";
    private String presetPrice = "";
    private int signIndex;
    private int caIndex;
    private int caMode;
    /**
     * Derived in put only when First_ETF_limit arrives: "1" or "Y" in any case gives true.
     * Otherwise it keeps its value until that key arrives again.
     */
    public boolean isFirst_ETF_limit;

    public static synchronized TPParameters getInstance() {
        if (instance == null) {
            instance = new TPParameters();
        }
        return instance;
    }

    /** Forgets every parameter (logout). */
    public static synchronized void resetAll() {
        instance = new TPParameters();
    }

    // ---- raw access ----

    public void put(String key, String value) {
        params.put(key, value);
        if (key.equals("First_ETF_limit")) {
            isFirst_ETF_limit = "1".equals(value) || "Y".equalsIgnoreCase(value);
        }
    }

    public HashMap<String, String> getParameterMap() {
        return params;
    }

    private String s(String key) {
        // A missing key reads as "", so i() and b() need no null checks.
        String v = params.get(key);
        return v == null ? "" : v;
    }

    private int i(String key) {
        // Blanks around the value are trimmed: " 12 " gives 12, while "", "abc" or a number beyond
        // the int range gives 0.
        try {
            return Integer.parseInt(s(key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private boolean b(String key) {
        String v = s(key);
        // Only "1", "Y" or "true" (case ignored) count as true; the value is not trimmed, so " 1",
        // "yes" or a missing key give false.
        return v.equals("1") || v.equalsIgnoreCase("Y") || v.equalsIgnoreCase("true");
    }

    private String[] arr(String key) {
        String v = params.get(key);
        // Unlike s(), a missing or empty value gives null, not an empty array; split drops
        // trailing empty items, so "a,b," gives two items.
        return TextUtils.isEmpty(v) ? null : v.split(",");
    }

    private LinkedHashMap<String, String> map(String key) {
        String[] items = arr(key);
        if (items == null) {
            return null;
        }
        LinkedHashMap<String, String> m = new LinkedHashMap<String, String>();
        for (String item : items) {
            // Split at the first colon only: "1:Buy" maps 1 to Buy, "x:y:z" maps x to "y:z", and
            // an item with no colon maps to itself; a repeated key keeps its last value but its
            // first position.
            int c = item.indexOf(':');
            if (c < 0) {
                m.put(item, item);
            } else {
                m.put(item.substring(0, c), item.substring(c + 1));
            }
        }
        return m;
    }

    private Hashtable<String, String> table(String key) {
        LinkedHashMap<String, String> m = map(key);
        // A Hashtable has no order, so the order of the list is lost in the copy.
        return m == null ? null : new Hashtable<String, String>(m);
    }

    // ---- plug-in ----

    public String getModuleID() {
        return s("ModuleID");
    }

    public int getVersionCode() {
        return i("VersionCode");
    }

    public int getDefaultPosition() {
        return i("DefaultPosition");
    }

    public int getEnableStatus() {
        return i("EnableStatus");
    }

    public boolean isShowOnMainMenu() {
        return b("ShowOnMainMenu");
    }

    /** The key data of the web pages' posts ("key,iv,prefix"), as bytes. */
    public byte[] getKeyData() {
        // The text's UTF-8 bytes; a missing key gives an empty array.
        return s("KeyData").getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }

    public String getCipherKey() {
        return s("CipherKey");
    }

    public String getUrlByName(String name) {
        // "Trade" reads the key "URL_Trade"; a missing key gives "".
        return s("URL_" + name);
    }

    public Set<String> getSelectedKeys() {
        String[] keys = arr("SelectedKeys");
        return keys == null ? new LinkedHashSet<String>() : new LinkedHashSet<String>(Arrays.asList(keys));
    }

    // ---- modes ----

    public int getMode() {
        return i("Mode");
    }

    public int getCheckMode() {
        return i("CheckMode");
    }

    public int getLoginFlag() {
        return i("LoginFlag");
    }

    public int getPrivacyMode() {
        return i("PrivacyMode");
    }

    public int getCaptchaMode() {
        return i("CaptchaMode");
    }

    public int getHideDialogMode() {
        return i("HideDialogMode");
    }

    public int getHideTradeDialogMode() {
        return i("HideTradeDialogMode");
    }

    public int getPasswordMode() {
        return i("PasswordMode");
    }

    public int getTpPasswordFlag() {
        return i("TpPasswordFlag");
    }

    public int getPasswordSaveMode() {
        return i("PasswordSaveMode");
    }

    public int getPasswordRememberMode() {
        return i("PasswordRememberMode");
    }

    public int getCaPasswordMode() {
        return i("CaPasswordMode");
    }

    public int getSignMode() {
        return i("SignMode");
    }

    public int getSignType() {
        return i("SignType");
    }

    public int getAppendNullFlag() {
        return i("AppendNullFlag");
    }

    public int getConfirmMode() {
        return i("ConfirmMode");
    }

    public int getLoginTypeMode() {
        return i("LoginTypeMode");
    }

    public int getNullTerminate() {
        // Reads the same key as getAppendNullFlag, so both return the same number.
        return getAppendNullFlag();
    }

    public int getStockMsgFlag() {
        return i("StockMsgFlag");
    }

    public int getStockMsgMode() {
        return i("StockMsgMode");
    }

    public int getIpoType() {
        return i("IpoType");
    }

    public int getIpoState() {
        return i("IpoState");
    }

    /** Text appended to the product name on the order confirmation. */
    public String getNameSuffix() {
        return s("NameSuffix");
    }

    public int getVerifyType() {
        return i("VerifyType");
    }

    public int getAccountMode() {
        return i("AccountMode");
    }

    public int getTradeMode() {
        return i("TradeMode");
    }

    public int getCreditMode() {
        return i("CreditMode");
    }

    public int getCreditState() {
        return i("CreditState");
    }

    public int getCreditType() {
        return i("CreditType");
    }

    public int getOrderCategory() {
        return i("OrderCategory");
    }

    public int getSoPriceMode() {
        return i("SoPriceMode");
    }

    public int getPriceOptionMode() {
        return i("PriceOptionMode");
    }

    public int getPriceItemMode() {
        return i("PriceItemMode");
    }

    public int getVolumeUnit() {
        return i("VolumeUnit");
    }

    public boolean isUserValueEnabled() {
        return b("UserValueEnabled");
    }

    public boolean isNameSuffixEnabled() {
        return b("NameSuffixEnabled");
    }

    public boolean isPriceDeviationEnabled() {
        return b("PriceDeviationEnabled");
    }

    public boolean isPriceWarningEnabled() {
        return b("PriceWarningEnabled");
    }

    public boolean isCostEstimateEnabled() {
        return b("CostEstimateEnabled");
    }

    public boolean isSellNowAlertEnabled() {
        return b("SellNowAlertEnabled");
    }

    public boolean isSellNowAlertVisible() {
        return b("SellNowAlertVisible");
    }

    /** The order screens need the account data telegram before an order. */
    public boolean needAccountData() {
        return b("NeedAccountData");
    }

    public void setCaMode(int mode) {
        this.caMode = mode;
    }

    /**
     * Set only through setCaMode, never from a server key, so it is 0 until a caller sets it.
     */
    public int getCaMode() {
        return caMode;
    }

    public void setSignIndex(int index) {
        this.signIndex = index;
    }

    public void setCAIndex(int index) {
        this.caIndex = index;
    }

    // ---- order screens ----

    public String getStockOrderTab() {
        return s("StockOrderTab");
    }

    public String getStockDealTab() {
        return s("StockDealTab");
    }

    public String getFuturesOrderTab() {
        return s("FuturesOrderTab");
    }

    public String getFuturesDealTab() {
        return s("FuturesDealTab");
    }

    public String[] getTradeTypes() {
        return arr("TradeTypes");
    }

    /** Trade type name -> position type code. */
    public LinkedHashMap<String, String> getTradeTypeMap() {
        LinkedHashMap<String, String> m = map("TradeTypeMap");
        // Unlike getMarketTable and getWarningMarketMap, which return null for a missing key, this
        // gives an empty map.
        return m == null ? new LinkedHashMap<String, String>() : m;
    }

    public String[] getPriceOptions() {
        return arr("PriceOptions");
    }

    public String[] getPriceTypeList() {
        return arr("PriceTypeList");
    }

    public String[] getPriceItems() {
        return arr("PriceItems");
    }

    /** Market types the odd-lot order accepts. */
    public List<String> getMarketList() {
        String[] m = arr("MarketList");
        // Arrays.asList gives a fixed-size list backed by the split array, so callers cannot add
        // or remove items unless the key was missing.
        return m == null ? new ArrayList<String>() : Arrays.asList(m);
    }

    public Set<String> getMarketCodes() {
        // Duplicate market codes collapse, keeping the order of first appearance.
        return new LinkedHashSet<String>(getMarketList());
    }

    /** Market type -> order market code. */
    public LinkedHashMap<String, String> getMarketTable() {
        return map("MarketTable");
    }

    /** Market type -> warning shown before an order. */
    public LinkedHashMap<String, String> getWarningMarketMap() {
        return map("WarningMarketMap");
    }

    /** The order data template (field -> source) to sign, or null. */
    public Hashtable<String, String> getOrderData() {
        // Null when OrderData is missing or empty, as for the other two tables.
        return table("OrderData");
    }

    public Hashtable<String, String> getSignData() {
        return table("SignData");
    }

    public Hashtable<String, String> getCaOrderList() {
        return table("CaOrderList");
    }

    /** Text to put in the price field when the order screen opens next, once. */
    public String getPendingText() {
        return pendingText;
    }

    public void setPendingText(String text) {
        this.pendingText = text;
    }

    public String getPresetPrice() {
        return presetPrice;
    }

    public void setPresetPrice(String price) {
        this.presetPrice = price;
    }

    // ---- raw data ----

    private String build(String fieldsKey, Hashtable<String, String> values) {
        String[] fields = arr(fieldsKey);
        if (fields == null) {
            // With no fields list, every given key is used in sorted order: values {b=2, a=1} give
            // "1|2".
            List<String> keys = new ArrayList<String>(values.keySet());
            java.util.Collections.sort(keys);
            fields = keys.toArray(new String[0]);
        }
        // A DataSeparator that is present but empty joins the values with nothing, while a missing
        // one gives "|".
        String sep = params.containsKey("DataSeparator") ? s("DataSeparator") : "|";
        StringBuilder sb = new StringBuilder();
        for (int n = 0; n < fields.length; n++) {
            if (n > 0) {
                sb.append(sep);
            }
            // A listed field with no value leaves an empty slot, so the positions stay fixed:
            // fields "price,qty,side" with only price=10 give "10||".
            String v = values.get(fields[n]);
            sb.append(v == null ? "" : v);
        }
        return sb.toString();
    }

    public String buildOrderData(Hashtable<String, String> values) {
        return build("OrderFields", values);
    }

    public String buildCancelData(Hashtable<String, String> values) {
        return build("CancelFields", values);
    }

    public String buildChangeData(Hashtable<String, String> values) {
        return build("ChangeFields", values);
    }

    public String buildQueryData(Hashtable<String, String> values) {
        return build("QueryFields", values);
    }

    // ---- saved state ----

    public JSONObject toJson(Bundle out) {
        // Only the parameter map is written; the given Bundle is not touched.
        return new JSONObject(params);
    }

    public void loadFromJson(JSONObject o, Bundle in) {
        // Cleared first, so keys missing from the saved object do not survive; a null object
        // leaves the map empty.
        params.clear();
        if (o == null) {
            return;
        }
        Iterator<String> keys = o.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Going through put derives isFirst_ETF_limit again; optString turns a number saved as
            // 12 back into the text "12".
            put(key, o.optString(key, ""));
        }
    }
}
