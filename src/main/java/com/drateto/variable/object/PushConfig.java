package com.drateto.variable.object;

import android.os.Bundle;

/**
 * Whether push notifications are on for this app, kept with the activity state.
 */
public class PushConfig {
    private static PushConfig instance;

    private Bundle config = new Bundle();

    public static synchronized PushConfig getInstance() {
        if (instance == null) {
            instance = new PushConfig();
        }
        return instance;
    }

    public void setPushEnabled(boolean enabled) {
        config.putBoolean("PushEnabled", enabled);
    }

    /** Push is on. */
    public boolean isAvailable() {
        return config.getBoolean("PushEnabled", false);
    }

    public Bundle getConfig() {
        return new Bundle(config);
    }

    public void restore(Bundle saved) {
        if (saved != null) {
            config = new Bundle(saved);
        }
    }
}
