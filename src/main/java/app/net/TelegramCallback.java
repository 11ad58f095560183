package app.net;

/**
 * A ConnectionListener that takes its answers as TelegramData.
 */
public abstract class TelegramCallback implements ConnectionListener {
    public abstract void onMessage(TelegramData telegramData);

    @Override
    public void onMessage(TelegramResponse response) {
        onMessage((TelegramData) response);
    }
}
