package com.drateto.variable.utility;

import android.content.Context;

import com.drateto.variable.object.STKItem;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Text of telegram bytes, keys, and the copies and merges of quote items (STKItem) that the quote
 * screens make when a query answer or a push arrives.
 * <p>
 * A copy takes every field of the source item. A merge takes only the fields the source carries
 * (not null): a push carries just the fields that changed, and the others keep their values.
 */
public final class StringUtil {
    private static Field[] itemFields;

    private StringUtil() {
    }

    // ---------------------------------------------------------------- text

    /** UTF-8 text of the bytes; "" for null. */
    public static String decode(byte[] data) {
        return ConfigLoader.bytesToString(data);
    }

    /** Content that is text already (TelegramData.content) comes back as it is ("" for null). */
    public static String decode(String text) { return text == null ? "" : text; }

    public static String bytesToString(byte[] data) { return decode(data); }
    public static String convertToString(byte[] data) { return decode(data); }
    public static String decodeContent(byte[] data) { return decode(data); }
    public static String readString(byte[] data) { return decode(data); }
    public static String toText(byte[] data) { return decode(data); }

    /** A key of one user's data: name "_" id. */
    public static String buildKey(String name, String id) {
        return name + "_" + id;
    }

    public static String formatPrice(String price) {
        return PriceFormatter.format(null, price);
    }

    /** The colour of value against reference: see PriceFormatter.getChangeColor. */
    public static int getChangeColor(String reference, String value) {
        return PriceFormatter.getChangeColor(reference, value);
    }

    public static int compareColor(String reference, String value) {
        return getChangeColor(reference, value);
    }

    /**
     * The property keys of the columns of finance list page type: the comma list of the setting
     * FINANCE_LIST_COLUMNS_&lt;type&gt;; an empty array when it is not set.
     */
    public static String[] loadStringArray(Context context, int type) {
        String value = ConfigLoader.load(context).getProperty("FINANCE_LIST_COLUMNS_" + type, "").trim();
        return value.length() == 0 ? new String[0] : value.split("\\s*,\\s*");
    }

    // ---------------------------------------------------------------- quote items

    private static synchronized Field[] fields() {
        if (itemFields == null) {
            List<Field> list = new ArrayList<>();
            for (Class<?> c = STKItem.class; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    int m = f.getModifiers();
                    if (!Modifier.isStatic(m) && !Modifier.isFinal(m)) {
                        f.setAccessible(true);
                        list.add(f);
                    }
                }
            }
            itemFields = list.toArray(new Field[0]);
        }
        return itemFields;
    }

    private static void transfer(STKItem target, STKItem source, boolean onlyCarried) {
        if (target == null || source == null) {
            return;
        }
        try {
            for (Field f : fields()) {
                Object value = f.get(source);
                if (!onlyCarried || (value != null && !f.getType().isPrimitive())) {
                    f.set(target, value);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Every field of source into target. */
    public static void copy(STKItem target, STKItem source) { transfer(target, source, false); }
    public static void copyFields(STKItem target, STKItem source) { copy(target, source); }
    public static void copyItem(STKItem target, STKItem source) { copy(target, source); }
    public static void copyStkItem(STKItem target, STKItem source) { copy(target, source); }
    public static void copyStock(STKItem target, STKItem source) { copy(target, source); }
    public static void copyStockItem(STKItem target, STKItem source) { copy(target, source); }

    /** The fields source carries (not null) into target. */
    public static void mergeItem(STKItem target, STKItem source) { transfer(target, source, true); }
    public static void mergePush(STKItem target, STKItem source) { mergeItem(target, source); }

    /** A merge when onlyCarried, else a copy. */
    public static void updateItem(STKItem target, STKItem source, boolean onlyCarried) {
        transfer(target, source, onlyCarried);
    }

    public static void mergePushItem(STKItem target, STKItem source, Boolean onlyCarried) {
        updateItem(target, source, onlyCarried == null || onlyCarried);
    }

    public static void updateStkItem(STKItem target, STKItem source, Boolean onlyCarried) {
        updateItem(target, source, onlyCarried == null || onlyCarried);
    }

    /** The update flags of the quote tables and the fields they stand for. */
    private static final String[][] UPDATE_FLAGS = {{"DEAL", "deal"}, {"UPDN_PRICE", "upDownPrice"}, {"RANGE", "changePercent"},
            {"VOLUME", "volume"}, {"CAPITAL", "capital"}, {"STARTDAY", "startDay"}};

    /**
     * True when the two items differ in any field. The newer item b gets its update flags (updateFlags)
     * set for the quote fields that differ from a (a push compared with the quote it updates).
     */
    public static boolean compareItem(STKItem a, STKItem b) {
        if (a == null || b == null) {
            return a != b;
        }
        try {
            for (String[] flag : UPDATE_FLAGS) {
                Field f = STKItem.class.getField(flag[1]);
                if (f.get(b) != null && !Objects.equals(f.get(a), f.get(b))) {
                    b.updateFlags.putBoolean(flag[0], true);
                }
            }
            for (Field f : fields()) {
                if (!Objects.deepEquals(f.get(a), f.get(b))) {
                    return true;
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return false;
    }

    /** A new list item for a stock code: the item holds just the code until its quote arrives. */
    public static void fillStockItem(STKItem item, String code) {
        item.code = code;
    }
}
