package internal;

/** Stand-in for the sign-in answer callback of Google Play services (obfuscated, not served). */
public interface SignInCallback {
}
