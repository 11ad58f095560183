package com.drateto.securities.accounts;

/**
 * The device and session values sent with account commands. Screens fill them under several
 * names (deviceKey / deviceId / sn / serialNumber for the device serial, pushKey / pushToken,
 * imei / phoneImei, lastSync / timeMargin); the getters give the first one set.
 */
public class AccountVariable {
    public String productId = "";
    public String userId = "";
    public String accountId = "";
    public boolean isLogin;
    public String appCode = "";
    public String deviceKey;
    public String deviceId;
    public String sn;
    public String serialNumber;
    public String pushKey;
    public String pushToken;
    public String imei;
    public String phoneImei;
    public long lastSync;
    public long timeMargin;

    public AccountVariable() {
    }

    public AccountVariable(String productId, String userId, String deviceId, long timeMargin, String imei,
                           String pushToken, String accountId, boolean isLogin) {
        this.productId = productId;
        this.userId = userId;
        this.deviceId = deviceId;
        this.timeMargin = timeMargin;
        this.imei = imei;
        this.pushToken = pushToken;
        this.accountId = accountId;
        this.isLogin = isLogin;
    }

    private static String first(String... values) {
        for (String v : values) {
            if (v != null && v.length() > 0) {
                return v;
            }
        }
        return "";
    }

    public String getDeviceSerial() {
        return first(deviceKey, deviceId, sn, serialNumber);
    }

    public String getPushToken() {
        return first(pushKey, pushToken);
    }

    public String getImei() {
        return first(imei, phoneImei);
    }

    public long getTimeMargin() {
        return timeMargin != 0 ? timeMargin : lastSync;
    }
}
