package com.drateto.variable.object;

import java.util.ArrayList;
import java.util.List;

/**
 * The push alert kinds the user can switch (by code, "02" is the price alert) and whether the
 * settings may be changed (unlocked).
 */
public class PushSettings {
    private static PushSettings instance;

    public static class Item {
        public String code;
        public String name;
        public boolean enabled;

        public Item(String code, String name, boolean enabled) {
            this.code = code;
            this.name = name;
            this.enabled = enabled;
        }
    }

    private final List<Item> items = new ArrayList<Item>();
    private boolean unlocked = true;

    public static synchronized PushSettings getInstance() {
        if (instance == null) {
            instance = new PushSettings();
        }
        return instance;
    }

    public List<Item> getItems() {
        return items;
    }

    public boolean isUnlocked() {
        return unlocked;
    }

    public void setUnlocked(boolean unlocked) {
        this.unlocked = unlocked;
    }
}
