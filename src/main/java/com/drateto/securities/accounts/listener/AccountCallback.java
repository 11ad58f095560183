package com.drateto.securities.accounts.listener;

/**
 * Told what the account pages do: a function event, a message to show, an account picked.
 */
public interface AccountCallback {
    void onFunctionEvent(String functionId, String guid);

    void onMessage(String message);

    void onAccountSelected(String functionId, String account);
}
