package com.drateto.securities.object;

/**
 * Marks a screen that receives parsed trading telegrams (TPTelegramData) from the trading
 * library.
 */
public interface TelegramDataListener {
}
