package com.drateto.function;

/**
 * Fixed texts the menu dialog passes as its title and as the message of the shown dialog.
 */
public final class StringIds {
    public static final String MENU_TITLE = "Menu";
    public static final String MENU_BUTTON = "Menu";

    private StringIds() {
    }
}
