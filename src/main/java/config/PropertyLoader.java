package config;

import android.content.Context;

import com.drateto.variable.utility.ConfigLoader;

import java.util.Properties;

import observer.AppContext;

/**
 * The app's settings (ConfigLoader) for screens that have no context at hand: getProperties reads
 * them through the application (AppContext.context), and is empty before the app has started.
 */
public final class PropertyLoader {
    private PropertyLoader() {
    }

    public static Properties load(Context context) {
        return ConfigLoader.load(context);
    }

    public static Properties getProperties() {
        return AppContext.context == null ? new Properties() : ConfigLoader.load(AppContext.context);
    }
}
