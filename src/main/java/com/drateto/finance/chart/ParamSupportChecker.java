package com.drateto.finance.chart;

import java.util.Properties;

import config.PropertyLoader;

/**
 * Whether a parameter row can be used: rows of data class 0 need nothing; a row of another class
 * only where the setting TECH_PARAM_CLASSES_<category> lists its class.
 */
public class ParamSupportChecker {
    public static boolean isSupported(int category, int classIndex) {
        if (classIndex == 0) {
            return true;
        }
        String classes = PropertyLoader.getProperties().getProperty("TECH_PARAM_CLASSES_" + category, "");
        for (String c : classes.split(",")) {
            if (c.trim().equals(String.valueOf(classIndex))) {
                return true;
            }
        }
        return false;
    }

    /** The text an unsupported row shows instead of its input. */
    public static String getUnsupportedMessage(int classIndex, Properties properties) {
        return properties.getProperty("PARAM_NOT_SUPPORT", "此商品不支援");
    }
}
