package app.net;

/** Whether the WebSocket (ws, the smart server) is in use: the server table names ws addresses. */
public class WebSocketSettings {
    private static WebSocketSettings instance;

    public static synchronized WebSocketSettings getInstance() {
        if (instance == null) {
            instance = new WebSocketSettings();
        }
        return instance;
    }

    public boolean isEnabled() {
        String[] ips = NetworkManager.getInstance().getIps("ws");
        return ips != null && ips.length > 0;
    }
}
