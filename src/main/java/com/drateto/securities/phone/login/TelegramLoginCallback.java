package com.drateto.securities.phone.login;

import com.drateto.securities.tpparser.TPTelegramData;

/**
 * Answer of a TP command sent for the login: the parsed telegram, or the error code and message.
 */
public interface TelegramLoginCallback {
    void onSuccess(TPTelegramData data);

    void onError(String code, String message);
}
