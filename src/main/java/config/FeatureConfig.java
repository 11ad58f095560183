package config;

import android.content.Context;

import com.drateto.variable.utility.ConfigLoader;

/**
 * The optional functions the app's settings switch (config.properties, through PropertyLoader).
 */
public final class FeatureConfig {
    public static final FeatureConfig instance = new FeatureConfig();

    private FeatureConfig() {
    }

    /** The intraday average-price line; on unless the settings say SUPPORT_AVERAGE_PRICE=N. */
    public boolean isAveragePriceSupported() {
        return !"N".equalsIgnoreCase(PropertyLoader.getProperties().getProperty("SUPPORT_AVERAGE_PRICE", "Y").trim());
    }

    /** The settings' value of an optional function (for example FingerTouch), null when it is not set. */
    public static String getFeature(Context context, String name) {
        return ConfigLoader.getConfig(context).getProperty(name);
    }
}
