package com.drateto.securities.object;

import android.os.Bundle;

/**
 * The order strategy choices (condition orders) kept across the order screens, saved with their
 * state as a Bundle.
 */
public class StrategyInfo {
    private static StrategyInfo instance;

    private Bundle values = new Bundle();

    public static synchronized StrategyInfo getInstance() {
        if (instance == null) {
            instance = new StrategyInfo();
        }
        return instance;
    }

    public Bundle getValues() {
        return values;
    }

    public Bundle save() {
        return new Bundle(values);
    }

    /** Puts back saved choices; null keeps the current ones. */
    public void restore(Bundle saved) {
        if (saved != null) {
            values = new Bundle(saved);
        }
    }
}
