package h6;

/**
 * Stand-in for the status type of the app's native network library (not available here).
 */
public class JniStatus {
    public int code;
}
