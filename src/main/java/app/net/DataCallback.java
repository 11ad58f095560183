/*
 * Single-method callback through which a ServerInfo is handed to a listener.
 */
package app.net;

public interface DataCallback {
    void onServerInfo(ServerInfo serverInfo);
}
