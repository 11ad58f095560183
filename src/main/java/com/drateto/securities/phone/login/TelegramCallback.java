package com.drateto.securities.phone.login;

import com.drateto.securities.tpparser.TPTelegramData;

/**
 * Answer of a TP command a page sends through ITPLoginHelper.sendTelegram: the parsed telegram
 * (its gatewayCode and peterCode tell success), or the code and message when no answer came.
 */
public interface TelegramCallback {
    void onResponse(TPTelegramData data);

    void onTimeout(String code, String message);
}
