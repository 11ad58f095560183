package com.drateto.securities.phone.login;

/**
 * A status the login reports to the login action: a code and its message.
 */
public class LoginStatus {
    public int code;
    public String message;
}
