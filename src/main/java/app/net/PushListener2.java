package app.net;

/**
 * The push listener the screens register with NetworkManager: each push of a code comes to
 * onPush, onPushData and onPushReceived (the names the screens implement); every method has an
 * empty default.
 */
public interface PushListener2 extends PushListener {
    @Override
    default void onPush(int response, String strVersion, Record record) {
    }

    @Override
    default void onRecord(Record response) {
    }

    @Override
    default void onError(int errorCode, String message) {
    }

    default void onStatus(String serverName, String status) {
    }

    default void onPushStatus(String serverName, String status) {
    }

    default void onConnectionChanged(String serverName, String status) {
    }

    default void onPushError(String serverName, String message) {
    }

    default void onPush(String serverName, String code, byte[] data) {
    }

    default void onPushData(String serverName, String code, byte[] data) {
    }

    default void onPushReceived(String serverName, String code, byte[] data) {
    }

    @Override
    default void onPushPayload(String serverName, String code, byte[] data) {
        onPush(serverName, code, data);
        onPushData(serverName, code, data);
        onPushReceived(serverName, code, data);
    }
}
