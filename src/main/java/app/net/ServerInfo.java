package app.net;

public class ServerInfo {
    public String address;
    public int port;
    public long timestamp;
    /** The same values under the names status listeners read: the server's name and its state. */
    public String serverName;
    public String name;
    public String server;
    public String serverType;
    public int status;
    public int state;
    public Object data;

    void complete(QuoteItem socket) {
        serverName = name = server = address;
        status = state = port;
        serverType = socket == null ? null : socket.serverType;
        data = timestamp;
    }
}
