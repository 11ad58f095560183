package helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The voice read-out (horn) switch of each stock of a custom stock group, kept in the app's
 * preferences by group and stock code; off unless set.
 */
public final class TtsSettings {
    private static final String PREFS = "TtsSettings";

    private TtsSettings() {
    }

    private static String key(String groupCode, String itemCode) {
        return groupCode + "_" + itemCode;
    }

    public static boolean isEnabled(Context context, String groupCode, String itemCode) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(key(groupCode, itemCode), false);
    }

    public static void setEnabled(Context context, String groupCode, String itemCode, Boolean enabled) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        if (Boolean.TRUE.equals(enabled)) {
            editor.putBoolean(key(groupCode, itemCode), true);
        } else {
            editor.remove(key(groupCode, itemCode));
        }
        editor.apply();
    }
}
