package config;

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
}
