package com.drateto.securities.object;

/**
 * Told of the account events ACCInfo dispatches (dispatchObservers), by flag.
 */
public interface AccountObserver {
    void onAccountEvent(int flag);
}
