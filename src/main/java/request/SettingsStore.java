package request;

import app.request.RequestBuilder;

/**
 * The request texts of the stock data pages, under the name the dividend pages use:
 * app.request.RequestBuilder, with the command of a function for a stock (getCommand, as sent
 * with publish) and its raw form (getRawCommand, as sent with publishRaw/queryStock).
 */
public class SettingsStore extends RequestBuilder {
    private static SettingsStore instance;

    public static synchronized SettingsStore getInstance() {
        if (instance == null) {
            instance = new SettingsStore();
        }
        return instance;
    }

    public String getCommand(String function, String stockId) {
        return concat(function, stockId);
    }

    public String getRawCommand(String function, String stockId) {
        return concatTwo(function, stockId);
    }
}
