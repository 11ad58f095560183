package com.drateto.trade.account;

/**
 * An account action the host may take over (LoginBridge.handleAccount).
 */
public interface AccountHandler {
}
