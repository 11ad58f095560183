package com.drateto.telegram.parser;

import android.content.Context;
import android.os.Bundle;

import com.drateto.variable.object.Chart2Data;
import com.drateto.variable.object.IdResources;
import com.drateto.variable.object.NCData;
import com.drateto.variable.object.OptionData;
import com.drateto.variable.object.QuoteEvent;
import com.drateto.variable.object.RankingResult;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.TickData;
import com.drateto.variable.object.nativeafter.ADCompany;
import com.drateto.variable.object.nativeafter.ADJornal;
import com.drateto.variable.object.nativeafter.NativeBuyTreasuryStockObject;
import com.drateto.variable.object.nativeafter.NativeDirectorQualityList;
import com.drateto.variable.object.nativeafter.NativeDividenditem;
import com.drateto.variable.object.nativeafter.NativeSupportPress;
import com.drateto.variable.utility.ConfigLoader;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.ByteUtil;
import parse.ParseResult;

/**
 * Parses the answers and pushes of the servers. An answer is JSON, {"root":{"rc":"000", ...}},
 * whose records are the objects of root.item; a record's keys are the names of the public fields
 * of the class it is read into (STKItem for quotes), and lists of records fill list fields. A file
 * answer (GETFILE) is binary: parseFile.
 */
public class ParserTelegram {
    public enum ParserType {
        QUERY, PUSH
    }

    /** STKItem fields that hold one value under several names: the first set name fills the others. */
    private static final String[][] STOCK_ALIASES = {
            {"code", "stockCode", "stockId", "stockNo", "id"},
            {"name", "stockName", "shortName", "displayName", "alias"},
            {"deal", "dealPrice", "price", "lastPrice", "marketPrice"},
            {"yClose", "yclose", "yesterdayClose", "referencePrice", "basePrice"},
            {"high", "hi"},
            {"buy", "buyPrice"},
            {"sell", "sellPrice"},
            {"upPrice", "upLimitPrice", "limitUpPrice", "upperPrice"},
            {"downPrice", "downLimitPrice", "limitDownPrice", "lowerPrice"},
            {"change", "changeValue", "upDownPrice", "updnPrice"},
            {"changePercent", "range"},
    };

    // ---- quotes ----

    public static ParseResult parse(ParserType type, String text) {
        ParseResult result = new ParseResult();
        for (JSONObject record : records(text)) {
            result.items.add(toStock(record));
        }
        result.count = result.items.size();
        return result;
    }

    public static ParseResult parse(ParserType type, byte[] data) {
        return parse(type, decode(data));
    }

    public static ParseResult parseStock(ParserType type, byte[] data) {
        return parse(type, decode(data));
    }

    public static ParseResult parseStkItems(ParserType type, String text) {
        return parse(type, text);
    }

    public static ParseResult parseStkItems(ParserType type, byte[] data) {
        return parse(type, decode(data));
    }

    public static ParseResult parsePush(ParserType type, byte[] data) {
        return parse(type, decode(data));
    }

    public static STKItem toStock(JSONObject record) {
        STKItem item = bind(record, STKItem.class);
        // the product's item information (I_1 its product, I_E0 its order types, I_E1 its day trading ...) in extras
        for (java.util.Iterator<String> keys = record.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (key.startsWith("I_")) {
                item.extras.putString(key, record.optString(key));
            }
        }
        fillAliases(item);
        return item;
    }

    /** Fills each alias group from its first set name, and the change and its percent (range) from the deal and yesterday's close. */
    private static void fillAliases(STKItem item) {
        try {
            for (String[] group : STOCK_ALIASES) {
                String value = null;
                for (String name : group) {
                    value = value != null ? value : (String) field(name).get(item);
                }
                for (String name : group) {
                    if (value != null && field(name).get(item) == null) {
                        field(name).set(item, value);
                    }
                }
            }
            if (item.change == null && number(item.deal) != null && number(item.yClose) != null) {
                BigDecimal change = number(item.deal).subtract(number(item.yClose));
                // with an up/down flag the change is unsigned: the screens put the flag's sign before it
                change = item.upDownFlag != null ? change.abs() : change;
                item.change = item.changeValue = item.upDownPrice = item.updnPrice = change.toPlainString();
            }
            if (item.changePercent == null && number(item.change) != null && number(item.yClose) != null
                    && number(item.yClose).signum() != 0) {
                item.changePercent = item.range = number(item.change).multiply(BigDecimal.valueOf(100))
                        .divide(number(item.yClose), 2, RoundingMode.HALF_UP).toPlainString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static Field field(String name) throws NoSuchFieldException {
        return STKItem.class.getField(name);
    }

    private static BigDecimal number(String s) {
        try {
            return s == null ? null : new BigDecimal(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Trend (minute) data of a stock: root holds the fields of NCData. */
    public static ArrayList<Object> parseTrend(STKItem item, byte[] data) {
        return parseNCData(item, data);
    }

    public static ArrayList<Object> parseNCData(STKItem item, byte[] data) {
        ArrayList<Object> list = new ArrayList<Object>();
        JSONObject root = root(decode(data));
        if (root != null) {
            list.add(bind(root, NCData.class));
        }
        return list;
    }

    public static Chart2Data parseChartText(STKItem item, String text) {
        return parseChart(item, text);
    }

    public static Chart2Data parseChart(STKItem item, String text) {
        JSONObject root = root(text);
        return root == null ? null : bind(root, Chart2Data.class);
    }

    /**
     * A GETTICK answer: one row a root.item record, oldest first, in the layout the order page and
     * the price detail list read: {time, buy, sell, deal, time (the order page's sort key), inOut,
     * volume}; rows and tickRows hold the same rows.
     */
    public static TickData parseTicks(byte[] data, boolean oddLot) {
        String text = decode(data);
        if (root(text) == null) {
            return null;
        }
        TickData ticks = new TickData();
        for (JSONObject r : records(text)) {
            String time = r.optString("time", null), deal = r.optString("deal", null), volume = r.optString("volume", null);
            String[] row = {time, r.optString("buy", null), r.optString("sell", null), deal, time, r.optString("inOut", null), volume};
            ticks.rows.add(row);
            ticks.tickRows.add(row);
        }
        return ticks;
    }

    public static RankingResult parseRankingResult(String text) {
        JSONObject root = root(text);
        return root == null ? null : bind(root, RankingResult.class);
    }

    /** An option product's answer (GETOPTEX): its quote is the first record. */
    public static OptionData parseOptionData(String text) {
        List<JSONObject> records = records(text);
        if (records.isEmpty()) {
            return null;
        }
        OptionData data = new OptionData();
        data.setQuote(toStock(records.get(0)));
        return data;
    }

    public static IdResources parseSearchResult(String text) {
        JSONObject root = root(text);
        return root == null ? null : bind(root, IdResources.class);
    }

    /** A smart-pick or fund answer: QuoteEvent keeps the JSON text and whatever fields root names. */
    public static QuoteEvent parse(String text) {
        JSONObject root = root(text);
        QuoteEvent event = root == null ? new QuoteEvent() : bind(root, QuoteEvent.class);
        setIfField(event, "json", text);
        // The fund screens read the answer's JSON as its data or content (none when there is no answer).
        if (root == null || !root.has("data")) {
            setIfField(event, "data", root == null ? null : text);
        }
        if (root == null || !root.has("content")) {
            setIfField(event, "content", root == null ? null : text);
        }
        return event;
    }

    public static QuoteEvent parseJson(byte[] data) {
        return parse(decode(data));
    }

    public static QuoteEvent parseResponse(byte[] data) {
        return parse(decode(data));
    }

    // ---- return codes and messages ----

    /** root.rc of an answer ("000" is success), or "" when the answer is no such JSON. */
    public static String getReturnCode(String text) {
        JSONObject root = root(text);
        return root == null ? "" : root.optString("rc", "");
    }

    public static String parseReturnCode(String text) {
        return getReturnCode(text);
    }

    public static String parseResultCode(String text) {
        return getReturnCode(text);
    }

    public static String getResultCode(String text) {
        return getReturnCode(text);
    }

    public static String getResponseCode(String text) {
        return getReturnCode(text);
    }

    public static String parseStatusCode(String text) {
        return getReturnCode(text);
    }

    public static String parseCode(String text) {
        return getReturnCode(text);
    }

    public static String parseStatus(String text) {
        return getReturnCode(text);
    }

    /** root.msg (or root.message) of an answer, or "" . */
    public static String parseMessage(String text) {
        JSONObject root = root(text);
        return root == null ? "" : root.optString("msg", root.optString("message", ""));
    }

    // ---- lists of records ----

    /** News rows: {time, id, code, source, title} for each record. */
    public static String[][] parseNewsList(String text) {
        List<JSONObject> list = records(text);
        String[][] rows = new String[list.size()][];
        for (int i = 0; i < rows.length; i++) {
            JSONObject r = list.get(i);
            rows[i] = new String[]{r.optString("time"), r.optString("id"), r.optString("code"),
                    r.optString("source"), r.optString("title")};
        }
        return rows;
    }

    public static String[][] parseNewsList(byte[] data) {
        return parseNewsList(decode(data));
    }

    public static ArrayList<NativeBuyTreasuryStockObject> parseTreasuryStock(String text) {
        return bindList(records(text), NativeBuyTreasuryStockObject.class);
    }

    public static ArrayList<NativeDirectorQualityList> parseDirectorQuality(String text) {
        return bindList(records(text), NativeDirectorQualityList.class);
    }

    public static ArrayList<NativeDirectorQualityList> parseQualities(String text) {
        return parseDirectorQuality(text);
    }

    public static ArrayList<NativeDividenditem> parseDividendList(String text) {
        return bindList(records(text), NativeDividenditem.class);
    }

    public static ArrayList<NativeDividenditem> parseDividends(String text) {
        return parseDividendList(text);
    }

    public static ArrayList<ADJornal> parseADJornal(String text) {
        return bindList(records(text), ADJornal.class);
    }

    public static ADCompany parseCompany(String text) {
        JSONObject root = root(text);
        return root == null ? null : bind(root, ADCompany.class);
    }

    public static NativeSupportPress parseSupportPress(String text) {
        JSONObject root = root(text);
        return root == null ? null : bind(root, NativeSupportPress.class);
    }

    // ---- bundles ----

    /** The values of root as strings, with each record of root.item as a Bundle under its index. */
    public static Bundle parseBundle(byte[] data) {
        return toBundle(root(decode(data)));
    }

    public static Bundle parseBundle(String text) {
        return toBundle(root(text));
    }

    /**
     * A file answer (GETFILE), in the layout the screens read: the file's name in 21 bytes, its
     * version in 15, its size (an int), a status byte, then the file. NAME, VERSION, STATUS and,
     * when the size is above 0, DATA; null when the answer is shorter than that head.
     */
    public static Bundle parseFile(byte[] data) {
        if (data == null || data.length < 41) {
            return null;
        }
        Bundle bundle = new Bundle();
        bundle.putString("NAME", ConfigLoader.readString(data, 0, 21));
        bundle.putByteArray("VERSION", ConfigLoader.readBytes(data, 21, 15));
        bundle.putByte("STATUS", data[40]);
        int size = ByteUtil.readInt(data, 36);
        if (size > 0) {
            bundle.putByteArray("DATA", ConfigLoader.readBytes(data, 41, size));
        }
        return bundle;
    }

    public static Bundle parseFileBundle(byte[] data) {
        return parseFile(data);
    }

    public static Bundle parseAlerts(String text) {
        return toBundle(root(text));
    }

    public static Bundle parseAccountAlerts(String text) {
        return toBundle(root(text));
    }

    public static Bundle parseLogin(Context context, byte[] data) {
        return toBundle(root(decode(data)));
    }

    private static Bundle toBundle(JSONObject json) {
        Bundle bundle = new Bundle();
        if (json == null) {
            return bundle;
        }
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.opt(key);
            if (value instanceof JSONObject) {
                bundle.putBundle(key, toBundle((JSONObject) value));
            } else if (value instanceof JSONArray) {
                JSONArray array = (JSONArray) value;
                Bundle list = new Bundle();
                for (int i = 0; i < array.length(); i++) {
                    Object v = array.opt(i);
                    if (v instanceof JSONObject) {
                        list.putBundle(Integer.toString(i), toBundle((JSONObject) v));
                    } else {
                        list.putString(Integer.toString(i), String.valueOf(v));
                    }
                }
                list.putInt("count", array.length());
                bundle.putBundle(key, list);
            } else {
                bundle.putString(key, String.valueOf(value));
            }
        }
        return bundle;
    }

    // ---- JSON to objects ----

    private static String decode(byte[] data) {
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    /** root of an answer, or the answer itself when it has no root; null when it is no JSON object. */
    private static JSONObject root(String text) {
        if (text == null) {
            return null;
        }
        int start = text.indexOf('{');
        if (start < 0) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(text.substring(start));
            JSONObject root = json.optJSONObject("root");
            return root != null ? root : json;
        } catch (Exception e) {
            return null;
        }
    }

    /** The records of root.item (an array or one object). */
    private static List<JSONObject> records(String text) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        JSONObject root = root(text);
        if (root == null) {
            return list;
        }
        Object item = root.opt("item");
        if (item instanceof JSONArray) {
            JSONArray array = (JSONArray) item;
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.optJSONObject(i);
                if (o != null) {
                    list.add(o);
                }
            }
        } else if (item instanceof JSONObject) {
            list.add((JSONObject) item);
        }
        return list;
    }

    private static <T> ArrayList<T> bindList(List<JSONObject> records, Class<T> type) {
        ArrayList<T> list = new ArrayList<T>();
        for (JSONObject record : records) {
            list.add(bind(record, type));
        }
        return list;
    }

    /** A new T whose public fields take the values of the same-named keys of json. */
    static <T> T bind(JSONObject json, Class<T> type) {
        T target;
        try {
            target = type.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("can't create " + type.getName(), e);
        }
        for (Field f : type.getFields()) {
            int mod = f.getModifiers();
            if (Modifier.isStatic(mod) || Modifier.isFinal(mod) || !json.has(f.getName())) {
                continue;
            }
            try {
                Object value = convert(json.opt(f.getName()), f.getType(), f.getGenericType());
                if (value != null) {
                    f.set(target, value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return target;
    }

    private static Object convert(Object value, Class<?> type, Type generic) {
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        String s = String.valueOf(value);
        if (type == String.class) {
            return s;
        } else if (type == int.class || type == Integer.class) {
            return (int) Double.parseDouble(s);
        } else if (type == long.class || type == Long.class) {
            return (long) Double.parseDouble(s);
        } else if (type == double.class || type == Double.class) {
            return Double.parseDouble(s);
        } else if (type == float.class || type == Float.class) {
            return Float.parseFloat(s);
        } else if (type == boolean.class || type == Boolean.class) {
            return "true".equalsIgnoreCase(s) || "Y".equalsIgnoreCase(s) || "1".equals(s);
        } else if (type == String[].class) {
            if (value instanceof JSONArray) {
                JSONArray a = (JSONArray) value;
                String[] out = new String[a.length()];
                for (int i = 0; i < out.length; i++) {
                    out[i] = a.optString(i);
                }
                return out;
            }
            return s.split(",");
        } else if (List.class.isAssignableFrom(type) && value instanceof JSONArray && generic instanceof ParameterizedType) {
            Type element = ((ParameterizedType) generic).getActualTypeArguments()[0];
            JSONArray a = (JSONArray) value;
            ArrayList<Object> out = new ArrayList<Object>();
            for (int i = 0; i < a.length(); i++) {
                out.add(element instanceof Class ? convert(a.opt(i), (Class<?>) element, element) : a.opt(i));
            }
            return out;
        } else if (value instanceof JSONObject && !type.isPrimitive() && !type.isInterface()) {
            return bind((JSONObject) value, type);
        }
        return null;
    }

    private static void setIfField(Object target, String name, String value) {
        try {
            Field f = target.getClass().getField(name);
            if (f.getType() == String.class) {
                f.set(target, value);
            }
        } catch (Exception ignored) {
        }
    }
}
