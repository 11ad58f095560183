package util;

import android.os.Bundle;

import java.util.Hashtable;

/**
 * Reads the tables that stateutil.BundleHelper wrote into a saved-state Bundle. A null bundle, or
 * a missing key, gives null.
 */
public class BundleReader {

    public static Hashtable<String, String[][]> readStringMatrixTable(Bundle bundle, String key) {
        return bundle == null ? null : BundleUtils.getObject(bundle, key);
    }

    public static Hashtable<String, String> readStringTable(Bundle bundle, String key) {
        return bundle == null ? null : BundleUtils.getObject(bundle, key);
    }

    public static Hashtable<String, Integer> readIntegerTable(Bundle bundle, String key) {
        return bundle == null ? null : BundleUtils.getObject(bundle, key);
    }

    public static String[][] readStringMatrix(Bundle bundle, String key) {
        return bundle == null ? null : BundleUtils.getObject(bundle, key);
    }
}
