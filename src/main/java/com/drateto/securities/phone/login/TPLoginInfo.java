package com.drateto.securities.phone.login;

/**
 * The device facts a login sends: serial (SN), clock margin to the server, phone model and IMEI,
 * and the server-list answer to pass on.
 */
public class TPLoginInfo {
    public String SN;
    public long TimeMargin;
    public String PhoneModel;
    public String PhoneIMEI;
    public String GetServerBackString;
}
