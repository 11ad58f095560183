/*
 * Handles the K-bar dialog being cancelled without a button. Like the cancel button, it closes the
 * dialog and turns the switch back on, so the stored values stay as they were.
 */
package com.drateto.function;

import android.content.DialogInterface;

class KBarShowDismissListener implements DialogInterface.OnCancelListener {

    final KBarShowSwitchListener listener;

    KBarShowDismissListener(KBarShowSwitchListener listener) {

        this.listener = listener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {

        dialog.dismiss();

        listener.switchButton.switchToOn();
    }
}
