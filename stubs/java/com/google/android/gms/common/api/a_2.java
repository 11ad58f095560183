package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.internal.ClientSettings;

/**
 * Stand-in for the obfuscated API descriptor of Google Play services (not served): a name, the
 * builder of its client and the key the client is found by. Sign-in is not rebuilt here.
 */
public final class a_2<O> {
    private final String name;
    private final a_3<?, O> builder;
    private final g_2<?> key;

    public <C extends f_2> a_2(String name, a_3<C, O> builder, g_2<C> key) {
        this.name = name;
        this.builder = builder;
        this.key = key;
    }

    /** The client of an API. */
    public interface f_2 {
    }

    /** The key a built client is kept under. */
    public static final class g_2<C extends f_2> {
    }

    /** Builds the client of an API. */
    public abstract static class a_3<T extends f_2, O> {
        public abstract T a(Context context, Looper looper, ClientSettings config, O options,
                            com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks connectionCallbacks,
                            com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener failedListener);
    }
}
