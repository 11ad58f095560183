package com.drateto.securities.phone.login;

/**
 * What a login page hands the login task: the ID, branch and password entered, the extra code,
 * whether the ID and password are to be kept, the login kind and modes, and who hears the outcome.
 */
public class LoginParameter {
    public TPLogin tpLogin;
    public int loginKind;
    public String bid;
    public String uid;
    public String password;
    public String extraCode;
    public boolean keepAccount;
    public boolean keepPassword;
    public boolean bidAndAccount;
    public String[] eaccChk;
    public ITPNotification notification;
    public boolean bidLoginMode;
    public String loginExtra;
}
