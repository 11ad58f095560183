package com.drateto.securities.accounts;

/**
 * A screen that takes the trading server's order and deal messages (ActiveMessage objects).
 */
public interface IActiveMessage {
    /** What a message is about. */
    enum ActiveType {
        ORDER, DEAL
    }

    /** A message to act on (for example, open the order or deal tab). */
    void onActiveMessage(ActiveType type, Object message);

    /** A message that only updates what is shown. */
    void onActiveMessageUpdate(ActiveType type, Object message);
}
