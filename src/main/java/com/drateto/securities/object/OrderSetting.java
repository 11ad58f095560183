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
    private int clickMode = 1;
    private int defaultSide;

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

    /** The confirm dialog is shown unless option 14 hides it. */
    public boolean isShowConfirm() {
        return !isEnabled(14);
    }

    /** Option 1: an order is confirmed in a dialog before it is sent. */
    public boolean isConfirmRequired() {
        return isEnabled(1);
    }

    /** Option 3: the form is cleared after an order. */
    public boolean isClearAfterOrder() {
        return isEnabled(3);
    }

    /** Option 6: the volume goes back to the default after an order. */
    public boolean isResetVolume() {
        return isEnabled(6);
    }

    /** What a tap on the best five does (option 2): 1 nothing, 2 takes the price, 3 takes the price and the side. */
    public int getClickMode() {
        return clickMode;
    }

    public void setClickMode(int mode) {
        clickMode = mode;
    }

    /** The side preselected (option 0): 1 buy, 2 sell, 0 none. */
    public int getDefaultSide() {
        return defaultSide;
    }

    public void setDefaultSide(int side) {
        defaultSide = side;
    }
}
