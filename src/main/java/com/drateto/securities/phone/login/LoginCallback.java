package com.drateto.securities.phone.login;

/**
 * The view that asked for a login dialog (LoginBridge.createLoginDialog); the dialog reports to it.
 */
public interface LoginCallback {
}
