package com.drateto.variable.object;

import android.os.Build;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * What the app tells the servers about itself and the device: product, version and platform
 * codes, and the device's ids and model. Held in static fields; toJson and restore save and put
 * back every non-final String, int, long and boolean field by name with the activity state.
 */
public class AppConfig {
    public static final String APP_VERSION = "1.0";

    // product
    public static String appCode = "";
    public static String appId = "";
    public static String appKey = "";
    public static String appName = "";
    public static String appVersion = APP_VERSION;
    public static String productCode = "";
    public static String productId = "";
    public static String productName = "";
    public static String platform = "GPHONE";
    public static String platformCode = "G";
    public static String clientInfo = "";
    public static String cipherKey = "";
    public static String hostId = "";
    public static String uniqueCode = "";
    public static int webViewMode;
    public static boolean enableOnFinishService;

    // device
    public static String deviceId = "";
    public static String imei = "";
    public static String phoneImei = "";
    public static String deviceType = "PHONE";
    public static String deviceModel = Build.MODEL;
    public static String phoneModel = Build.MODEL;
    public static String osType = "Android";
    public static String osName = "Android";
    public static String osVersion = Build.VERSION.RELEASE;
    public static int sdkVersion = Build.VERSION.SDK_INT;
    /** The server's clock at login (milliseconds). */
    public static long serverTime;

    private static boolean isSaved(Field f) {
        int m = f.getModifiers();
        Class<?> t = f.getType();
        return Modifier.isStatic(m) && !Modifier.isFinal(m)
                && (t == String.class || t == int.class || t == long.class || t == boolean.class);
    }

    public static JSONObject toJson() {
        JSONObject o = new JSONObject();
        for (Field f : AppConfig.class.getDeclaredFields()) {
            if (!isSaved(f)) {
                continue;
            }
            try {
                Object v = f.get(null);
                if (v != null) {
                    o.put(f.getName(), v);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return o;
    }

    /** Puts back the fields present in the JSON; the others keep their values. */
    public static void restore(JSONObject o) {
        if (o == null) {
            return;
        }
        for (Field f : AppConfig.class.getDeclaredFields()) {
            if (!isSaved(f) || !o.has(f.getName())) {
                continue;
            }
            try {
                Class<?> t = f.getType();
                if (t == String.class) {
                    f.set(null, o.getString(f.getName()));
                } else if (t == int.class) {
                    f.setInt(null, o.getInt(f.getName()));
                } else if (t == long.class) {
                    f.setLong(null, o.getLong(f.getName()));
                } else {
                    f.setBoolean(null, o.getBoolean(f.getName()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
