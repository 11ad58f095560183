package intent;

import android.graphics.drawable.Drawable;

import java.util.HashMap;
import java.util.Map;

/** The menu's icons by function code, kept while the app runs so the menu is not redrawn from files each time. */
public class DrawableCache {
    private static final DrawableCache INSTANCE = new DrawableCache();
    private final Map<String, Drawable> icons = new HashMap<>();

    public static DrawableCache getInstance() {
        return INSTANCE;
    }

    public synchronized Drawable get(String code) {
        return icons.get(code);
    }

    public synchronized void put(String code, Drawable icon) {
        icons.put(code, icon);
    }
}
