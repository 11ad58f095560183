/*
 * Callback pair: a Record on success, or an error code with its message.
 */
package app.net;

public interface ResponseListener {
    void onRecord(Record response);

    void onError(int errorCode, String message);
}
