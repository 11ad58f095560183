package client;

import android.content.Context;

import com.drateto.variable.object.AppSettings;
import com.drateto.variable.utility.PrefsUtil;

import config.BuildFlags;

/**
 * This installation as the servers know it: its client id (kept in the app's data under CLIENT_ID,
 * "" until the server has given one), the serial appended to its requests, its push token, and the
 * telecom charge plan in force (the same plan BuildFlags holds).
 */
public final class ClientInfo {
    static final String CLIENT_ID = "CLIENT_ID";
    /** The client id. */
    public static String code = "";
    private static boolean chargeChecked;

    private ClientInfo() {
    }

    /** Reads the client id saved on the device. */
    public static void load(Context context) {
        String saved = PrefsUtil.getString(context, CLIENT_ID);
        code = saved == null ? "" : saved;
    }

    public static String getClientId() { return code; }

    /** The serial (R.string.app_sn) that follows the app version in the requests. */
    public static String getDeviceInfo() { return AppSettings.getDeviceUuid(); }

    public static String getUniqueId() { return AppSettings.getDeviceUuid(); }

    public static String getToken() {
        String token = AppSettings.getPushToken();
        return token == null ? "" : token;
    }

    public static void setChargeType(int charge) {
        BuildFlags.setCharge(charge);
        chargeChecked = true;
    }

    public static int getChargeType() { return BuildFlags.getCharge(); }

    /** The charge plan has been set in this run of the app. */
    public static boolean isChargeChecked() { return chargeChecked; }

    public static boolean isVerified(Context context) { return chargeChecked; }
}
