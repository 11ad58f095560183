/*
 * Handles the cancel button of the confirm dialog that FlashingNameSwitchListener opens when its
 * switch is turned on. It closes the dialog, calls switchToOff on the switch, saves false under
 * the listener's key and posts the FLASHING_NAME_COLUMN_OFF text to the fragment's handler.
 */
package com.drateto.function;

import android.content.DialogInterface;
import android.os.Message;

class FlashingNameCancelListener implements DialogInterface.OnClickListener {

    final FlashingNameSwitchListener listener;

    FlashingNameCancelListener(FlashingNameSwitchListener listener) {

        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        dialog.dismiss();

        // Nothing was saved when the switch went on, so the button is turned back off here to
        // match the false value stored next.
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
