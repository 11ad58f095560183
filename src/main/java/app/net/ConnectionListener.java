package app.net;

public interface ConnectionListener {
    void onConnect();
    void onMessage(TelegramResponse response);
}
