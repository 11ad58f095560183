package com.drateto.securities.accounts;

/**
 * The accounts' settings as the trading library reads them: the configuration of the product
 * (by key, with a default) and the changes of a setting.
 */
public class AccountsHelper {

    public interface AccountsListener {
        boolean hasConfigKey(String key);

        String getConfigOrDefault(String key, String defaultValue);

        void onSettingChanged(String key, String value);
    }
}
