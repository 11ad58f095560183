package com.drateto.securities.object;

import java.util.HashSet;
import java.util.Set;

/**
 * Options of the foreign futures order screen: which numbered options are on (for example 14:
 * hide the confirm dialog) and the default volume.
 */
public class OrderSetting {
    private final Set<Integer> enabled = new HashSet<Integer>();
    private String defaultVolume = "";

    public void setEnabled(int option, boolean on) {
        if (on) {
            enabled.add(option);
        } else {
            enabled.remove(option);
        }
    }

    public boolean isEnabled(int option) {
        return enabled.contains(option);
    }

    public String getDefaultVolume() {
        return defaultVolume;
    }

    public void setDefaultVolume(String volume) {
        this.defaultVolume = volume == null ? "" : volume;
    }

    public boolean hasDefaultVolume() {
        return defaultVolume.length() > 0;
    }
}
