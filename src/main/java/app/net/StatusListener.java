/*
 * ConnectionListener that also takes a text notice together with a time string.
 */
package app.net;

public interface StatusListener extends ConnectionListener {
    void onNotify(String message, String time);
}
