package com.google.android.gms.internal.firebase_auth;

/**
 * Stand-in (firebase-auth is not served): the sign-in credential of three texts that
 * app.auth.parcel.CredentialCreator reads from a parcel (fields 1, 2 and 3).
 */
public class zzcg {
    public final String first;
    public final String second;
    public final String third;

    public zzcg(String first, String second, String third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
