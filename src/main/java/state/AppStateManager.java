package state;

import android.content.Context;
import android.content.SharedPreferences;

import observer.AppContext;

/**
 * The app-wide state of observer.AppContext (its flags, names and the shared extras such as the
 * announcement): refresh keeps it in the app's settings file "AppState"; release, reset and clear
 * forget it when the app exits.
 */
public class AppStateManager {
    private static final String PREFS = "AppState";
    private static AppStateManager instance;

    private Context context;

    public static synchronized AppStateManager getInstance() {
        if (instance == null) {
            instance = new AppStateManager();
        }
        return instance;
    }

    /** Keeps the current state (AppContext's fields and the extras' texts and flags). */
    public void refresh(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        SharedPreferences.Editor editor = prefs().edit().clear();
        editor.putString("AppInfo", AppContext.toJson().toString());
        for (String key : AppContext.data.keySet()) {
            Object value = AppContext.data.get(key);
            if (value instanceof String) {
                editor.putString("data." + key, (String) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean("data." + key, (Boolean) value);
            }
        }
        editor.apply();
    }

    /** Forgets the state, in memory and kept. */
    public void release() {
        AppContext.data.clear();
        AppContext.pendingEvent = null;
        AppContext.pendingGroupId = null;
        AppContext.pendingRefresh = false;
        AppContext.pendingStockDetail = false;
        if (context != null) {
            prefs().edit().clear().apply();
        }
    }

    public void reset() {
        release();
    }

    public void clear() {
        release();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
