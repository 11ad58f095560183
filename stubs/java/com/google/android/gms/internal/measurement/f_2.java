package com.google.android.gms.internal.measurement;

/**
 * Stand-in (Play services' obfuscated protocol-buffer code is not served): helpers of the
 * messages. A null array counts as empty, and null elements are skipped.
 */
public final class f_2 {
    /** Lock for the lazily made shared empty arrays. */
    public static final Object c = new Object();

    private f_2() {
    }

    public static boolean b(Object[] first, Object[] second) {
        int i = 0, j = 0;
        int n1 = first == null ? 0 : first.length, n2 = second == null ? 0 : second.length;
        while (true) {
            while (i < n1 && first[i] == null) i++;
            while (j < n2 && second[j] == null) j++;
            if (i >= n1 || j >= n2) {
                return i >= n1 && j >= n2;
            }
            if (!first[i++].equals(second[j++])) {
                return false;
            }
        }
    }

    public static int d(Object[] array) {
        int hash = 0;
        if (array != null) {
            for (Object element : array) {
                if (element != null) {
                    hash = hash * 31 + element.hashCode();
                }
            }
        }
        return hash;
    }
}
