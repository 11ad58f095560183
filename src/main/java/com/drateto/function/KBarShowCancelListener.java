/*
 * Cancel button of the dialog shown when the K-bar switch is turned off. It closes the dialog and
 * turns the switch back on, saving nothing.
 */
package com.drateto.function;

import android.content.DialogInterface;

class KBarShowCancelListener implements DialogInterface.OnClickListener {

    final KBarShowSwitchListener listener;

    KBarShowCancelListener(KBarShowSwitchListener listener) {

        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        dialog.dismiss();

        listener.switchButton.switchToOn();
    }
}
