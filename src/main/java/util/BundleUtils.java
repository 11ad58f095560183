package util;

import android.os.Bundle;

import java.util.Hashtable;

/**
 * Reads back the tables and matrices that stateutil.BundleHelper stores in a Bundle. They are kept
 * as Serializable values, so each getter returns what was put, or null for a missing key.
 */
public class BundleUtils {

    @SuppressWarnings("unchecked")
    public static <T> T getObject(Bundle bundle, String key) {
        return (T) bundle.getSerializable(key);
    }

    public static Hashtable<String, String> getStringHashtable(Bundle bundle, String key) {
        return getObject(bundle, key);
    }

    public static Hashtable<String, Integer> getIntegerHashtable(Bundle bundle, String key) {
        return getObject(bundle, key);
    }

    public static String[][] getArray(Bundle bundle, String key) {
        return getObject(bundle, key);
    }
}
