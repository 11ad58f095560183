package app.net;

/**
 * Receives the sub-brokerage pushes of the push server.
 */
public interface SubBrokerListener {
    void onPush(String prefix, String serverName, String content);
}
