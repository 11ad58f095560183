package com.drateto.function;

/**
 * State of the menu's pages: a change that the menu's entries depend on (an account group, a theme)
 * sets pendingRefresh, and the menu rebuilds its pages the next time it shows.
 */
public class MenuPage {
    public static boolean pendingRefresh;
}
