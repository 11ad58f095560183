package storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings kept on the device (SharedPreferences).
 * <p>
 * A store works on one preference file: the app's default file (packageName_preferences) until
 * open(name), setName, setChannel, useFile or setCategory picks another; load, open(), openDefault,
 * init and reload go back to the default file. Every put and remove is written at once, so a value
 * is there for the next store that opens the same file; commit and flush wait until it is on disk.
 * <p>
 * load(context, key) and read(context, key) are the other kind of saved data: a file of the app's
 * files directory, named by the key, read whole (null when there is none).
 */
public class PreferenceStore {
    private final Context context;
    private String name;
    private int mode = Context.MODE_PRIVATE;
    private SharedPreferences prefs;

    public PreferenceStore(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.name = defaultName();
    }

    private String defaultName() {
        return context.getPackageName() + "_preferences";
    }

    private SharedPreferences prefs() {
        if (prefs == null) {
            prefs = context.getSharedPreferences(name, mode);
        }
        return prefs;
    }

    // ---------------------------------------------------------------- which file

    /** Works on the named preference file. */
    public void open(String fileName, int fileMode) {
        name = fileName;
        mode = fileMode;
        prefs = null;
    }

    public void open(String fileName) { open(fileName, Context.MODE_PRIVATE); }
    public void setName(String fileName) { open(fileName); }
    public void setChannel(String fileName) { open(fileName); }
    public void useFile(String fileName) { open(fileName); }
    public void setCategory(String fileName) { open(fileName); }

    /** Works on the app's default preference file. */
    public void open() { open(defaultName()); }
    public void load() { open(); }
    public void openDefault() { open(); }
    public void init() { open(); }
    public void reload() { open(); }

    // ---------------------------------------------------------------- values

    public String getString(String key, String defValue) { return prefs().getString(key, defValue); }
    public boolean getBoolean(String key, boolean defValue) { return prefs().getBoolean(key, defValue); }
    public int getInt(String key, int defValue) { return prefs().getInt(key, defValue); }

    public boolean contains(String key) { return prefs().contains(key); }
    public boolean containsKey(String key) { return contains(key); }

    public void putString(String key, String value) { prefs().edit().putString(key, value).apply(); }
    public void put(String key, String value) { putString(key, value); }
    public void put(String key, boolean value) { putBoolean(key, value); }
    public void putBoolean(String key, boolean value) { prefs().edit().putBoolean(key, value).apply(); }
    public void putInt(String key, int value) { prefs().edit().putInt(key, value).apply(); }
    public void saveInt(String key, int value) { putInt(key, value); }

    public void remove(String key) { prefs().edit().remove(key).apply(); }
    public void removeKey(String key) { remove(key); }
    public void clearKey(String key) { remove(key); }

    /** Removes every value of the current file. */
    public void clear() { prefs().edit().clear().apply(); }

    /** Waits until the values are on disk; false when the write failed. */
    public boolean commit() { return prefs().edit().commit(); }
    public boolean flush() { return commit(); }
    public void apply() { prefs().edit().apply(); }

    // ---------------------------------------------------------------- saved files

    /** The whole file named key in the files directory; null when there is none. */
    public static byte[] load(Context context, String key) {
        return FileStore.read(context, key);
    }

    public static byte[] read(Context context, String key) { return load(context, key); }
}
