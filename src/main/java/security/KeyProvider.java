package security;

import com.drateto.variable.utility.ConfigLoader;

import observer.AppContext;

/**
 * The keys the notes of an earlier version were encrypted with (index 0 the IV, 1 the key), as the
 * settings give them (NOTE_KEY_0, NOTE_KEY_1); without them such notes are left as they are.
 */
public class KeyProvider {
    public static String getKey(int index) {
        if (AppContext.context == null) {
            return "";
        }
        return ConfigLoader.getConfig(AppContext.context).getProperty("NOTE_KEY_" + index, "");
    }
}
