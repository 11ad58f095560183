package parcel;

import android.os.Parcel;

import java.util.Hashtable;

/**
 * Writes tables and matrices into a Parcel as Serializable values and reads them back in the same
 * order. Each write takes exactly one slot, and a null table or matrix comes back as null.
 */
public class ParcelMapHelper {

    public static void writeMap(Parcel dest, int flags, Hashtable<String, ?> table) {
        dest.writeSerializable(table);
    }

    public static void writeList(Parcel dest, int flags, Hashtable<String, String[][]> table) {
        dest.writeSerializable(table);
    }

    public static void writeMapOfLists(Parcel dest, String[][] matrix) {
        dest.writeSerializable(matrix);
    }

    @SuppressWarnings("unchecked")
    public static <K, V> Hashtable<K, V> readHashtable(Parcel parcel, Class<K> keyType, Class<V> valueType) {
        return (Hashtable<K, V>) parcel.readSerializable();
    }

    @SuppressWarnings("unchecked")
    public static <K, V> Hashtable<K, V[][]> readMap(Parcel parcel, Class<K> keyType, Class<V> valueType) {
        return (Hashtable<K, V[][]>) parcel.readSerializable();
    }

    public static String[][] readList(Parcel parcel) {
        return (String[][]) parcel.readSerializable();
    }
}
