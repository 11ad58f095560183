package com.google.android.gms.internal.measurement;

/** Stand-in (Play services' obfuscated protocol-buffer code is not served): wire-format helpers. */
public final class h_2 {
    private h_2() {
    }

    /**
     * How many fields with this tag follow one another, counting the one whose tag was just read.
     * The input is left where it was.
     */
    public static int a(a_2 input, int tag) throws zzacd {
        int start = input.position();
        input.skip(tag);
        int count = 1;
        while (input.n() == tag) {
            input.skip(tag);
            count++;
        }
        input.rewind(start);
        return count;
    }
}
