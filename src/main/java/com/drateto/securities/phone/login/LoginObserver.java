package com.drateto.securities.phone.login;

/**
 * Watches the login to the trade server. ACCInfo keeps the one set with ACCInfo.setObserver; what
 * it is told is left to the login part, which no code here calls yet.
 */
public interface LoginObserver {
}
