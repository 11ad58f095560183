/*
 * Handles the offline-push dialog being cancelled without a button. It repeats the cancel button's
 * steps: it dismisses the dialog, turns the switch off, saves false under both names and posts the
 * OFFLINE_PUSH_OFF text.
 */
package com.drateto.function;

import android.content.DialogInterface;
import android.os.Message;

class OfflinePushDismissListener implements DialogInterface.OnCancelListener {

    final OfflinePushSwitchListener listener;

    OfflinePushDismissListener(OfflinePushSwitchListener listener) {

        this.listener = listener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {

        dialog.dismiss();

        listener.switchButton.switchToOff();

        listener.systemSettingFragment.saveSetting("offlinePushStatus", false);

        listener.systemSettingFragment.saveSetting(listener.key, false);

        Message msg = Message.obtain();
        msg.what = 3;
        msg.arg1 = 3;
        msg.obj = listener.systemSettingFragment.loadProperties(
                listener.systemSettingFragment.activity).getProperty("OFFLINE_PUSH_OFF", "");
        listener.systemSettingFragment.handler.sendMessage(msg);
    }
}
