package intent;

import android.graphics.drawable.Drawable;

import java.util.HashMap;
import java.util.Map;

/**
 * The menu icons already loaded, by menu code, shared by the menu pages for the life of the process.
 */
public class DrawableCache {
    private static final DrawableCache instance = new DrawableCache();

    private final Map<String, Drawable> drawables = new HashMap<>();

    public static DrawableCache getInstance() {
        return instance;
    }

    public synchronized Drawable get(String code) {
        return drawables.get(code);
    }

    public synchronized void put(String code, Drawable drawable) {
        drawables.put(code, drawable);
    }
}
