package common;

/**
 * Stand-in for the client settings of Google Play services (obfuscated, not served) that a client
 * builder is handed; the sign-in stand-in reads none of them.
 */
public final class ClientConfig {
}
