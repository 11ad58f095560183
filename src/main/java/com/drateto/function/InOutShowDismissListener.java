/*
 * Handles the in-out dialog being cancelled without a button. Like the cancel button, it only
 * closes the dialog and puts the switch back on, leaving both saved values untouched.
 */
package com.drateto.function;

import android.content.DialogInterface;

class InOutShowDismissListener implements DialogInterface.OnCancelListener {

    final InOutShowSwitchListener listener;

    InOutShowDismissListener(InOutShowSwitchListener listener) {

        this.listener = listener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {

        dialog.dismiss();

        listener.switchButton.switchToOn();
    }
}
