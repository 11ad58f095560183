package com.google.android.gms.internal.measurement;

import java.io.IOException;

/** Stand-in (Play services' obfuscated protocol-buffer code is not served): the output buffer has no room left. */
public class zzabx extends IOException {
    public zzabx(String message) {
        super(message);
    }
}
