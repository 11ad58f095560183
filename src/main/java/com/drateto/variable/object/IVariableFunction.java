package com.drateto.variable.object;

import android.view.View;

/**
 * The host of the pages that carry their own back button in their action bar: the page registers
 * the button, and the device's back key then does what the button does while it is shown.
 */
public interface IVariableFunction {
    void registerBackButton(View button);

    /** The same, under the names other pages give it. */
    default void attachBackButton(View button) {
        registerBackButton(button);
    }

    default void registerKeyBackCallback(View button) {
        registerBackButton(button);
    }
}
