package common;

import java.util.Arrays;

/** Stand-in for the equality helpers of Google Play services (obfuscated, not served). */
public final class ObjectHelper {
    private ObjectHelper() {
    }

    public static boolean equal(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }

    public static int hash(Object... values) {
        return Arrays.hashCode(values);
    }
}
