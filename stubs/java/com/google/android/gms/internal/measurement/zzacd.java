package com.google.android.gms.internal.measurement;

import java.io.IOException;

/** Stand-in (Play services' obfuscated protocol-buffer code is not served): the input is no valid message. */
public class zzacd extends IOException {
    public zzacd(String message) {
        super(message);
    }
}
