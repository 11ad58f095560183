package com.drateto.securities.object;

import oddlot.OddLotListener;

/**
 * The trading side of the login adapter: it takes the listener of the odd-lot order events.
 */
public interface TradeListener {
    void attachListener(OddLotListener listener);
}
