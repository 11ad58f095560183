package com.drateto.securities.phone.login;

/**
 * A view that the login shows (the login dialog, the account editor); the helper closes it by name.
 */
public interface LoginView {
}
