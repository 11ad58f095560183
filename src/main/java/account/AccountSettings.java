package account;

import com.drateto.variable.object.AppSettings;

/** What the server list request tells about the app: its version (before the device id) and whether it runs in easy mode. */
public class AccountSettings {

    public static String getVersionPrefix() {
        String version = AppSettings.getVersionCode();
        return version == null || version.isEmpty() ? "" : version + ":";
    }

    /** "1" in easy (single-function) mode, else "0"; this app has no easy mode. */
    public static String getEasyMode() {
        return "0";
    }
}
