package com.drateto.securities.object;

import com.drateto.securities.tpparser.TPTelegramData;

/**
 * Marks a screen that receives parsed trading telegrams (TPTelegramData) from the trading
 * library.
 */
public interface TelegramDataListener {
    void onTelegramData(TPTelegramData tpTelegramData);
}
