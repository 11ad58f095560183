/*
 * Lays a map into a parcel as its size followed by alternating keys and values, and readMap takes
 * them back in the same order into a LinkedHashMap, so the two calls must be paired on the same
 * parcel position.
 */
package com.drateto.variable.utility;

import android.os.Parcel;

import java.util.LinkedHashMap;
import java.util.Map;

/** Writes a map to a parcel as its size and its key/value pairs, and reads it back in order. */
public class ParcelUtility {

    public static <K, V> void writeMap(Parcel dest, int flags, Map<K, V> map) {
        if (map == null) {
            // A size of -1 marks a null map, which readMap turns back into null rather than an
            // empty map.
            dest.writeInt(-1);
            return;
        }
        dest.writeInt(map.size());
        for (Map.Entry<K, V> entry : map.entrySet()) {
            dest.writeValue(entry.getKey());
            dest.writeValue(entry.getValue());
        }
    }

    public static <K, V> Map<K, V> readMap(Parcel in, Class<K> keyType, Class<V> valueType) {
        int size = in.readInt();
        if (size < 0) {
            return null;
        }
        Map<K, V> map = new LinkedHashMap<>();
        ClassLoader loader = ParcelUtility.class.getClassLoader();
        for (int i = 0; i < size; i++) {
            // cast throws ClassCastException when a stored value is not of the requested type.
            K key = keyType.cast(in.readValue(loader));
            V value = valueType.cast(in.readValue(loader));
            map.put(key, value);
        }
        return map;
    }
}
