package com.drateto.function;

/**
 * The main menu screen, the bottom of the back stack ("Menu"). While handleBackKey is set, the back
 * key goes to the menu's own onKeyDown (closing an open sub page) before the activity's exit dialog.
 */
public class Menu extends BaseFragment {
    public boolean handleBackKey;
}
