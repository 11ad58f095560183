package com.drateto.securities.phone.login;

/**
 * A view that the login shows (the login dialog, the account editor); the helper closes it by name,
 * and a login dialog it asks for reports to it.
 */
public interface LoginView extends LoginCallback {
}
