package storage;

import android.content.Context;

import codec.ByteConverter;

import com.drateto.variable.object.AppSettings;

import model.CustomStockStore;

/**
 * Data the login keeps on the device: a named block of bytes (the server list answer of a broker,
 * as codec.ByteConverter keeps it), and the move of the custom stock lists from the app's settings
 * file into the custom stock store.
 */
public class SettingsStore {

    public static boolean save(Context context, String key, byte[] data) {
        return ByteConverter.save(context, key, data);
    }

    /**
     * Moves the custom lists of the current id ("GSN_" and "LIST_STK_" + group code + "_" + id)
     * from the settings file into the custom stock store; nothing when the file holds none.
     */
    public static void transfer(Context context, PreferenceStore prefs) {
        String suffix = AppSettings.groupCode + "_" + AppSettings.quoteLayout;
        String stocks = prefs.getString("LIST_STK_" + suffix, null);
        if (stocks == null) {
            return;
        }
        new CustomStockStore().saveData(context, prefs.getString("GSN_" + suffix, ""), stocks,
                prefs.getString("LIST_NAME_" + suffix, null));
        prefs.remove("LIST_STK_" + suffix);
        prefs.remove("GSN_" + suffix);
        prefs.remove("LIST_NAME_" + suffix);
    }
}
