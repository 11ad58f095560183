package app.net;

public class ServerInfo {
    public String address;
    public int port;
    public long timestamp;
}
