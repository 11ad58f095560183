package common;

/** Stand-in for the argument checks of Google Play services (obfuscated, not served). */
public final class Checks {
    private Checks() {
    }

    public static <T> T checkNotNull(T value, Object message) {
        if (value == null) {
            throw new NullPointerException(String.valueOf(message));
        }
        return value;
    }
}
