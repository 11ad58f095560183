/*
 * Every public method passes its table or matrix straight to one private put, which stores it with
 * Bundle.putSerializable under the given key. Hashtable and String[][] are both Serializable, so
 * no conversion happens, and the methods differ only in the parameter type they accept.
 */
package stateutil;

import android.os.Bundle;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * Stores tables and matrices in a Bundle as Serializable values. util.BundleUtils and
 * util.BundleReader read them back. Several names stand for the same store, one per caller.
 */
public class BundleHelper {

    /**
     * A later put under the same key replaces the earlier value, as Bundle does for any key.
     */
    private static void put(Bundle bundle, String key, Serializable value) {
        bundle.putSerializable(key, value);
    }

    /**
     * putStringArrays and putStringMatrixTable take the same type and store it the same way, so
     * callers may use either.
     */
    public static void putStringArrays(Bundle bundle, String key, Hashtable<String, String[][]> table) {
        put(bundle, key, table);
    }

    public static void putStringArrayMap(Bundle bundle, String key, String[][] matrix) {
        put(bundle, key, matrix);
    }

    public static void putStringMap(Bundle bundle, String key, Hashtable<String, String> table) {
        put(bundle, key, table);
    }

    public static void putIntegerMap(Bundle bundle, String key, Hashtable<String, Integer> table) {
        put(bundle, key, table);
    }

    public static void putIdTranslationMap(Bundle bundle, String key, Hashtable<String, String> table) {
        put(bundle, key, table);
    }

    public static void putStringMatrixTable(Bundle bundle, String key, Hashtable<String, String[][]> table) {
        put(bundle, key, table);
    }

    public static void putStringTable(Bundle bundle, String key, Hashtable<String, String> table) {
        put(bundle, key, table);
    }

    public static void putIntegerTable(Bundle bundle, String key, Hashtable<String, Integer> table) {
        put(bundle, key, table);
    }

    public static void putStringMatrix(Bundle bundle, String key, String[][] matrix) {
        put(bundle, key, matrix);
    }

    public static void putStringMapping(Bundle bundle, String key, Hashtable<String, String> table) {
        put(bundle, key, table);
    }
}
