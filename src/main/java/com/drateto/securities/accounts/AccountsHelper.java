package com.drateto.securities.accounts;

/**
 * Performs an account page's action (a forward, a query) for the order screens.
 */
public interface AccountsHelper {

    /** What the account pages ask of the trading adapter: the product's settings. */
    interface AccountsListener {
        boolean hasConfigKey(String key);

        String getConfigOrDefault(String key, String defaultValue);

        void onSettingChanged(String key, String value);
    }

    /** Runs the action of a key with its data and label. */
    void performAction(String key, String code, String data, String label);
}
