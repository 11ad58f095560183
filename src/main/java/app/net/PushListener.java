package app.net;

public interface PushListener extends ResponseListener {
    void onPush(int response, String strVersion, Record record);

    /** A push for one code (a stock's quote), as NetworkManager reads it from a push server. */
    default void onPushPayload(String serverName, String code, byte[] data) {
    }

    /** A text message pushed by a push server. */
    default void onPushMessage(String serverName, String message) {
    }
}
