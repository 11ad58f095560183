package com.drateto.variable.object;

import android.app.Activity;
import android.view.View;

/**
 * Lets the news screens hand their own back buttons to the host activity: a button registered
 * here goes back like the system back key.
 */
public interface IVariableFunction {

    default void registerBackButton(View backButton) {
        if (backButton != null && this instanceof Activity) {
            final Activity activity = (Activity) this;
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.onBackPressed();
                }
            });
        }
    }

    default void attachBackButton(View backButton) {
        registerBackButton(backButton);
    }

    default void registerKeyBackCallback(View backButton) {
        registerBackButton(backButton);
    }
}
