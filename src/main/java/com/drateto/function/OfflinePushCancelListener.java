/*
 * Cancel button of the dialog shown when the offline-push switch is turned on. It closes the
 * dialog and turns the switch off. It saves false under the fixed "offlinePushStatus" name and
 * under the listener's key, then posts the OFFLINE_PUSH_OFF text with arg1 3.
 */
package com.drateto.function;

import android.content.DialogInterface;
import android.os.Message;

class OfflinePushCancelListener implements DialogInterface.OnClickListener {

    final OfflinePushSwitchListener listener;

    OfflinePushCancelListener(OfflinePushSwitchListener listener) {

        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        dialog.dismiss();

        // The switch is on at this point but nothing was stored as true, so it is turned off to
        // match the false values written next.
        listener.switchButton.switchToOff();

        listener.systemSettingFragment.saveSetting("offlinePushStatus", false);

        listener.systemSettingFragment.saveSetting(listener.key, false);

        Message msg = Message.obtain();
        msg.what = 3;
        msg.arg1 = 3;
        msg.obj = listener.systemSettingFragment.loadProperties(listener.systemSettingFragment.activity).getProperty(
                "OFFLINE_PUSH_OFF", "");
        listener.systemSettingFragment.handler.sendMessage(msg);
    }
}
