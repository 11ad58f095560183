package config;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

import com.drateto.variable.utility.ConfigLoader;

/**
 * What this build of the app is: its telecom charge plan (0 the plain internet plan, others a
 * telecom's plan, as the user picks it in ChargeFragment), and the fixed facts of a release build:
 * no debug build, no Hami edition, modes 0, no preset user or quote layout.
 */
public final class BuildFlags {
    private static int charge;

    private BuildFlags() {
    }

    public static void setCharge(int value) { charge = value; }
    public static int getCharge() { return charge; }
    public static int getChargeMode() { return charge; }

    /** A telecom plan other than the plain one asks the user to accept its fees. */
    public static boolean needChargeNotice() { return charge != 0; }

    /** CHARGE_SETTING=Y in the settings: the app lets the user pick the charge plan. */
    public static boolean hasChargeSetting(Context context) {
        return "Y".equalsIgnoreCase(ConfigLoader.load(context).getProperty("CHARGE_SETTING", "N").trim());
    }

    public static boolean isDebugBuild() { return false; }
    public static boolean isHamiVersion() { return false; }
    public static int getAuthMode() { return 0; }
    public static int getMode() { return 0; }
    public static int getType() { return 0; }
    public static int stackTraceMode() { return 0; }
    public static String getUserId() { return null; }
    public static String getQuoteLayout() { return null; }

    /** The connection type the requests name: the active network's type, "" when none. */
    public static String getConnectionType() { return ConfigLoader.getNetworkInfo(); }

    /** Keeps screenshots out of the screens (FLAG_SECURE) when secure, allows them otherwise. */
    public static void applyFlags(Context context, final boolean secure) {
        if (context instanceof Activity) {
            // on the window's thread: the login flow calls this from a telegram's answer
            final Activity activity = (Activity) context;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (secure) {
                        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                    } else {
                        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                    }
                }
            });
        }
    }
}
