package com.google.android.gms.common.api;

/** Stand-in for the obfuscated connection listeners of Google Play services (not served). */
public final class d_2 {
    private d_2() {
    }

    /** Told when a client has connected. */
    public interface a_2 {
    }

    /** Told when a client could not connect. */
    public interface b_2 {
    }
}
