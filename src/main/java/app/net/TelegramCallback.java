package app.net;

/**
 * A ConnectionListener that takes its answers as TelegramData: screens name the callback
 * onMessage, onResult or onResponse, and each hands on to the next, so the one a screen
 * implements is reached.
 */
public abstract class TelegramCallback implements ConnectionListener {
    @Override
    public void onMessage(TelegramResponse response) {
        onMessage((TelegramData) response);
    }

    public void onMessage(TelegramData telegramData) {
        onResult(telegramData);
    }

    public void onResult(TelegramData telegramData) {
        onResponse(telegramData);
    }

    public void onResponse(TelegramData telegramData) {
    }
}
