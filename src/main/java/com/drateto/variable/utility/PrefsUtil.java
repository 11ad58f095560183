package com.drateto.variable.utility;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small values of the app kept on the device under a key (phone numbers, agreed rules, list names,
 * the device id), in their own preference file, apart from the settings that PreferenceStore keeps.
 * A key that was never written reads as null.
 */
public final class PrefsUtil {
    static final String FILE = "app_data";

    private PrefsUtil() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    public static String getRaw(Context context, String key) { return getString(context, key); }
    public static String getPref(Context context, String key) { return getString(context, key); }
    public static String read(Context context, String key) { return getString(context, key); }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void saveString(Context context, String key, String value) { putString(context, key, value); }
    public static void putPref(Context context, String key, String value) { putString(context, key, value); }
    public static void write(Context context, String key, String value) { putString(context, key, value); }

    public static void remove(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }
}
