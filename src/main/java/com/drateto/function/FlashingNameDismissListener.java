/*
 * Handles the dialog being cancelled without a button, for example with the back key. It undoes
 * the switch exactly as the cancel button does: it dismisses the dialog, turns the switch off,
 * saves false and sends the off text to the handler.
 */
package com.drateto.function;

import android.content.DialogInterface;
import android.os.Message;

class FlashingNameDismissListener implements DialogInterface.OnCancelListener {

    final FlashingNameSwitchListener listener;

    FlashingNameDismissListener(FlashingNameSwitchListener listener) {

        this.listener = listener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {

        dialog.dismiss();

        listener.switchButton.switchToOff();

        listener.systemSettingFragment.saveSetting(listener.key, false);

        Message msg = Message.obtain();
        msg.what = 3;
        msg.arg1 = 13;
        msg.obj = listener.systemSettingFragment.loadProperties(
                listener.systemSettingFragment.activity).getProperty("FLASHING_NAME_COLUMN_OFF", "");
        listener.systemSettingFragment.handler.sendMessage(msg);
    }
}
