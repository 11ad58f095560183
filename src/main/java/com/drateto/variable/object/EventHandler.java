package com.drateto.variable.object;

/**
 * A screen that takes commands sent to it by name (for example a market type to show).
 */
public interface EventHandler {
    void handleCommand(String command);
}
