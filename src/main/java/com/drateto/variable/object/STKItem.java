/*
 * Holds one quoted product as a set of public fields that parsers fill and screens read, and moves
 * it between components in three forms. The market checks compare marketType, and for indexes also
 * subMarket "ZZ", against the code constants. The JSON forms are built by reflection over the
 * public non-static String, String[], boolean and int fields, so a new field of those types joins
 * every string form with no other change. Parcelling writes that JSON first, then the row lists,
 * the tables and the bundles that JSON leaves out, and the Parcel constructor reads them back in
 * the same order.
 */
package com.drateto.variable.object;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

/**
 * One quoted product (stock, index, future, option, foreign stock) with the quote fields the
 * parsers fill in. All quote values are kept as the strings the server sends; a field is null
 * until the server has sent it.
 *
 * Market types (marketType): "01" listed, "02" OTC, "03" futures, "04" options, "05" index,
 * "06" emerging, "07" Shanghai, "08" Shenzhen, "09" Hong Kong, "10" overseas futures,
 * "11" / "12" / "13" US markets.
 *
 * Screens from several versions read some values under more than one name (deal / dealPrice,
 * yClose / yclose / yesterdayClose, code / stockCode, name / stockName, buy / buyPrice, ...);
 * each name is its own field, so a parser fills every name its readers use.
 *
 * The string forms (serialize, toSerializedString, toJsonString and the list forms) are the JSON
 * of every public non-static String, String[], boolean and int field, keyed by field name.
 */
public class STKItem implements Parcelable, Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Compared by value with marketType; the US codes "11" to "13" have no constant and are
     * written out where they are checked.
     */
    public static final String MARKET_LISTED = "01";
    public static final String MARKET_OTC = "02";
    public static final String MARKET_FUTURES = "03";
    public static final String MARKET_OPTIONS = "04";
    public static final String MARKET_INDEX = "05";
    public static final String MARKET_EMERGING = "06";
    public static final String MARKET_SHANGHAI = "07";
    public static final String MARKET_SHENZHEN = "08";
    public static final String MARKET_HONG_KONG = "09";
    public static final String MARKET_OVERSEAS_FUTURES = "10";

    // identity
    public String code;
    public String stockCode;
    public String stockId;
    public String stockNo;
    public String id;
    public String name;
    public String stockName;
    public String shortName;
    public String displayName;
    public String alias;
    public String symbolTag;
    public String marketType;
    public String marketCode;
    public String marketId;
    public String market;
    public String subMarket;
    public String exchangeCode;
    public String type;
    public String subType;
    public String stockType;
    public String productType;
    public String formatType;
    public String itemCommandCode;

    // prices
    public String deal;
    public String dealPrice;
    public String price;
    public String lastPrice;
    public String marketPrice;
    public String averagePrice;
    public String basePrice;
    public String referencePrice;
    public String yClose;
    public String yclose;
    public String yesterdayClose;
    public String close;
    public String open;
    public String hi;
    public String high;
    public String low;
    public String buy;
    public String sell;
    public String buyPrice;
    public String sellPrice;
    public String[] buyPrices;
    public String[] sellPrices;
    public String upPrice;
    public String downPrice;
    public String upLimitPrice;
    public String downLimitPrice;
    public String limitUpPrice;
    public String limitDownPrice;
    public String upperPrice;
    public String lowerPrice;
    public String rangePrice;
    public String oddLotDealPrice;
    public String oddLotBuyPrice;
    public String oddLotSellPrice;
    public String bidPrice;
    public String askPrice;
    public String upperLimit;
    public String lowerLimit;
    public String priceFlag;
    public String priceType;
    /** Tick table keys of the product: base and offset (key = base + offset). */
    public String priceBase;
    public String priceOffset;
    /** Prices offered on the order screen, rows of {label, price}. */
    public String[][] priceTable;

    // change
    public String change;
    public String changeFlag;
    public String changePercent;
    public String changeValue;
    public String upDownFlag;
    public String upDownPrice;
    public String updnPrice;
    public String range;

    // volumes
    public String volume;
    public String inVolume;
    public String outVolume;
    public String capital;
    public String startDay;
    public String unit;
    public String unitSize;
    public String tradeUnit;
    public String lotSize;
    public String unitCount;
    public String unitShares;
    public String maxQuantity;
    public String currencyCode;
    public String currencyName;
    public String currencyRate;

    // time of the quote
    public String date;
    public String time;
    public String seq;
    public String dateTime;
    public String month;
    public String day;
    public String hour;
    public String minute;
    public String second;

    // trading rules and state
    public String tick;
    public String tickType;
    public String denominator;
    public String flag;
    public String flags;
    public String marketFlags;
    public String statusCode;
    public String statusFlags;
    public String quoteStatus;
    public String tradeFlag;
    public String oddLotFlag;
    public String notice;
    public String note;
    public String noteCode;
    public String foreignMoneyNotice;
    public String statusText;
    public String statusHtml;
    public String stockFlags;
    public String securityFlags;
    public String oddLotSecurityFlags;
    public String specialTradeFlags;
    /** Securities lending choices, rows of {code, text}. */
    public String[][] secList;
    public String[][] secOptions;
    public String secInfo;
    public String alertInfo;
    public boolean alertPending;
    public String error;
    public String errorMessage;

    /** Five-level quote rows (String[] each) of an overseas future. */
    public ArrayList<String[]> bestPrices;
    /** Tick rows (String[] each) shown on the order screen. */
    public ArrayList<String[]> ticks;
    public ArrayList<String[]> tickList;
    public ArrayList<String[]> tickRows;
    public ArrayList<String[]> extendedTickList;
    public ArrayList<String[]> oddLotTickList;
    public ArrayList<String[]> quoteRows;
    /** Extra product values by item key (for example "I_1", "I_E0"). */
    public transient Bundle extras = new Bundle();
    /** Fields updated by the last push, by field key. */
    public transient Bundle updateFlags = new Bundle();
    /** The same flags, under the name the quote tables read them (QuoteTable.storeUpdate). */
    public transient Bundle updateBundle = updateFlags;
    /**
     * Carried only by the Parcel form: Java serialization skips it and readObject does not
     * recreate it, so it is null after deserialization.
     */
    public transient Bundle pendingBundle;

    public STKItem() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: the JSON string, seven row lists, three
     * tables, then four bundles. A change to one side must be made to the other, or every later
     * read takes the wrong value.
     */
    protected STKItem(Parcel in) {
        readJson(this, in.readString());
        bestPrices = readRows(in);
        ticks = readRows(in);
        tickList = readRows(in);
        tickRows = readRows(in);
        extendedTickList = readRows(in);
        oddLotTickList = readRows(in);
        quoteRows = readRows(in);
        priceTable = readTable(in);
        secList = readTable(in);
        secOptions = readTable(in);
        extras = in.readBundle(getClass().getClassLoader());
        updateFlags = in.readBundle(getClass().getClassLoader());
        // The third bundle is the updateBundle copy that writeToParcel writes. It is read only to
        // move past it and then dropped, because updateBundle is set back to updateFlags' instance
        // below.
        in.readBundle(getClass().getClassLoader());
        // Restores the shared instance, so flags set through either name are seen through both, as
        // before parcelling.
        updateBundle = updateFlags;
        pendingBundle = in.readBundle(getClass().getClassLoader());
    }

    /** Bundles are not Serializable: they are left out of the serialized form. */
    private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
        // Restores the non-transient fields; all four bundles are transient and come back null.
        in.defaultReadObject();
        // Fresh empty bundles keep extras and updateFlags non-null for readers, and updateBundle
        // must again be the same instance as updateFlags.
        extras = new Bundle();
        updateFlags = new Bundle();
        updateBundle = updateFlags;
    }

    // ---- market checks ----

    private static boolean isMarket(STKItem item, String... types) {
        // A null item or an unset marketType matches no market, so every check built on this
        // returns false for them.
        if (item == null || item.marketType == null) {
            return false;
        }
        for (String t : types) {
            if (t.equals(item.marketType)) {
                return true;
            }
        }
        return false;
    }

    /** Hong Kong market. */
    public static boolean isMarketH(STKItem item) {
        return isMarket(item, MARKET_HONG_KONG);
    }

    /** US (overseas) markets. */
    public static boolean isMarketO(STKItem item) {
        return isMarket(item, "11", "12", "13");
    }

    /** Mainland China markets (Shanghai, Shenzhen). */
    public static boolean isMarketG(STKItem item) {
        return isMarket(item, MARKET_SHANGHAI, MARKET_SHENZHEN);
    }

    public static boolean isFutureItem(STKItem item) {
        return isMarket(item, MARKET_FUTURES);
    }

    public static boolean isOptionItem(STKItem item) {
        return isMarket(item, MARKET_OPTIONS);
    }

    public static boolean isOverseasFutures(STKItem item) {
        return isMarket(item, MARKET_OVERSEAS_FUTURES);
    }

    /** An index: the index market, or an item of sub-market "ZZ". */
    public static boolean isIndex(STKItem item) {
        // Either test is enough: "05" is an index whatever its sub-market, and an item of any
        // market with subMarket "ZZ" also counts. The null check guards the second test.
        return isMarket(item, MARKET_INDEX) || item != null && "ZZ".equals(item.subMarket);
    }

    /** An index of the listed or OTC stock market (sub-market "ZZ" there). */
    public static boolean isStockIndex(STKItem item) {
        // isMarket returns false for a null item before subMarket is read, so no separate null
        // check is needed here.
        return isMarket(item, MARKET_LISTED, MARKET_OTC) && "ZZ".equals(item.subMarket);
    }

    /** Special products that are not traded as stocks: an item with an error or without a market. */
    public static boolean isSpecial(STKItem item) {
        // Unlike the other checks, this returns true for a null item.
        return item == null || item.marketType == null || item.error != null;
    }

    /** Prices of the item are fractions (it has a denominator other than 0 or 1). */
    public static boolean supportsFraction(STKItem item) {
        if (item == null || item.denominator == null) {
            return false;
        }
        // Trimmed so a padded value is judged by its digits: " 8 " gives true, while "", " ", "0"
        // and "1" give false.
        String d = item.denominator.trim();
        return d.length() > 0 && !d.equals("0") && !d.equals("1");
    }

    // ---- string forms ----

    public String toJsonString() {
        // Builds a new JSON object on each call; the alias methods below all return this same
        // text.
        return toJson().toString();
    }

    public String serialize() {
        return toJsonString();
    }

    public String toSerializedString() {
        return toJsonString();
    }

    public String toLogString() {
        return toJsonString();
    }

    @Override
    public String toString() {
        // A null code or name prints as "null".
        return code + " " + name;
    }

    public static STKItem fromJsonString(String s) {
        // Null gives null, but text that does not parse still gives a new item: readJson prints
        // the error and leaves the fields at their defaults.
        if (s == null) {
            return null;
        }
        STKItem item = new STKItem();
        readJson(item, s);
        return item;
    }

    public static STKItem deserialize(String s) {
        return fromJsonString(s);
    }

    public static STKItem fromString(String s) {
        return fromJsonString(s);
    }

    public static String listToString(ArrayList<STKItem> items) {
        JSONArray array = new JSONArray();
        if (items != null) {
            for (STKItem item : items) {
                // A null entry keeps its place as JSON null, so listFromString returns a list of
                // the same length.
                array.put(item == null ? JSONObject.NULL : item.toJson());
            }
        }
        return array.toString();
    }

    public static String toListString(ArrayList<STKItem> items) {
        return listToString(items);
    }

    public static ArrayList<STKItem> listFromString(String s) {
        ArrayList<STKItem> items = new ArrayList<STKItem>();
        if (s == null) {
            return items;
        }
        try {
            JSONArray array = new JSONArray(s);
            for (int i = 0; i < array.length(); i++) {
                // Entries that are not JSON objects, nulls included, become null items. Text that
                // is not a JSON array gives an empty list, because the array constructor throws
                // before anything is added.
                JSONObject o = array.optJSONObject(i);
                items.add(o == null ? null : fromJsonString(o.toString()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return items;
    }

    public static ArrayList<STKItem> parseList(String s) {
        return listFromString(s);
    }

    private static boolean isPlainField(Field f) {
        int m = f.getModifiers();
        Class<?> t = f.getType();
        // String[][], ArrayList and Bundle fields fail this test, which is why the Parcel form
        // carries them separately. The static check keeps the market constants and CREATOR out.
        return Modifier.isPublic(m) && !Modifier.isStatic(m)
                && (t == String.class || t == String[].class || t == boolean.class || t == int.class);
    }

    private JSONObject toJson() {
        JSONObject o = new JSONObject();
        // getFields lists only public fields, so private and protected state never reaches the
        // JSON.
        for (Field f : STKItem.class.getFields()) {
            if (!isPlainField(f)) {
                continue;
            }
            try {
                Object v = f.get(this);
                // Arrays are copied element by element into a JSONArray, with null elements kept
                // as JSON null so readJson can restore them at the same index.
                if (v instanceof String[]) {
                    JSONArray a = new JSONArray();
                    for (String s : (String[]) v) {
                        a.put(s == null ? JSONObject.NULL : s);
                    }
                    v = a;
                }
                // Null fields are left out rather than written as JSON null, so a reader finds
                // them absent.
                if (v != null) {
                    o.put(f.getName(), v);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return o;
    }

    private static void readJson(STKItem item, String s) {
        if (s == null) {
            return;
        }
        try {
            JSONObject o = new JSONObject(s);
            for (Field f : STKItem.class.getFields()) {
                // An absent or JSON-null key leaves the field untouched, keeping the value already
                // in the item (null for a new one).
                if (!isPlainField(f) || !o.has(f.getName()) || o.isNull(f.getName())) {
                    continue;
                }
                Class<?> t = f.getType();
                if (t == String.class) {
                    f.set(item, o.getString(f.getName()));
                } else if (t == boolean.class) {
                    f.setBoolean(item, o.getBoolean(f.getName()));
                } else if (t == int.class) {
                    f.setInt(item, o.getInt(f.getName()));
                } else {
                    // Only String[] reaches here, since isPlainField allows no other type.
                    JSONArray a = o.getJSONArray(f.getName());
                    String[] values = new String[a.length()];
                    for (int i = 0; i < values.length; i++) {
                        values[i] = a.isNull(i) ? null : a.getString(i);
                    }
                    f.set(item, values);
                }
            }
        } catch (Exception e) {
            // Any failure stops the loop: fields set before it keep their new values and the rest
            // keep their old ones.
            e.printStackTrace();
        }
    }

    // ---- Parcelable ----

    private static void writeRows(Parcel dest, ArrayList<String[]> rows) {
        if (rows == null) {
            // -1 marks a null list apart from an empty one (size 0), so readRows gives back null
            // or an empty list as written.
            dest.writeInt(-1);
            return;
        }
        // The count comes first so readRows knows how many arrays follow; writeStringArray writes
        // each row with its own length.
        dest.writeInt(rows.size());
        for (String[] row : rows) {
            dest.writeStringArray(row);
        }
    }

    private static ArrayList<String[]> readRows(Parcel in) {
        int n = in.readInt();
        if (n < 0) {
            return null;
        }
        ArrayList<String[]> rows = new ArrayList<String[]>(n);
        for (int i = 0; i < n; i++) {
            rows.add(in.createStringArray());
        }
        return rows;
    }

    private static void writeTable(Parcel dest, String[][] table) {
        // A table goes out in the row-list format, so null and empty tables stay distinct after
        // reading.
        writeRows(dest, table == null ? null : new ArrayList<String[]>(java.util.Arrays.asList(table)));
    }

    private static String[][] readTable(Parcel in) {
        ArrayList<String[]> rows = readRows(in);
        // Turns the rows back into a String[][] with as many rows as were written.
        return rows == null ? null : rows.toArray(new String[0][]);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The JSON holds only the plain fields; everything after it is what JSON leaves out, in
        // the order the Parcel constructor reads it.
        dest.writeString(toJsonString());
        writeRows(dest, bestPrices);
        writeRows(dest, ticks);
        writeRows(dest, tickList);
        writeRows(dest, tickRows);
        writeRows(dest, extendedTickList);
        writeRows(dest, oddLotTickList);
        writeRows(dest, quoteRows);
        writeTable(dest, priceTable);
        writeTable(dest, secList);
        writeTable(dest, secOptions);
        dest.writeBundle(extras);
        dest.writeBundle(updateFlags);
        // updateBundle is normally the updateFlags instance, so the same flags are written twice;
        // the constructor drops this copy.
        dest.writeBundle(updateBundle);
        dest.writeBundle(pendingBundle);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android builds items from a Parcel through this field; newArray only allocates, leaving
     * every slot null.
     */
    public static final Creator<STKItem> CREATOR = new Creator<STKItem>() {
        @Override
        public STKItem createFromParcel(Parcel in) {
            return new STKItem(in);
        }

        @Override
        public STKItem[] newArray(int size) {
            return new STKItem[size];
        }
    };
}
