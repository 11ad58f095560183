package com.drateto.securities.phone.login;

import com.drateto.securities.tpparser.TPTelegramData;

/**
 * Answer of a TP command a page sends through ITPLoginHelper.send: the parsed telegram, or the
 * error code and message when the server could not be reached.
 */
public interface TelegramListener {
    void onTelegram(TPTelegramData data);

    void onError(String code, String message);
}
