package app.net;

public interface PushListener extends ResponseListener {
    void onPush(int response, String strVersion, Record record);
}
