/*
 * Confirm button of the dialog shown when the offline-push switch is turned on. It is the only
 * place that stores true, under both "offlinePushStatus" and the listener's key. It then sends the
 * OFFLINE_PUSH_ON text to the fragment's handler.
 */
package com.drateto.function;

import android.content.DialogInterface;
import android.os.Message;

class OfflinePushConfirmListener implements DialogInterface.OnClickListener {

    final OfflinePushSwitchListener listener;

    OfflinePushConfirmListener(OfflinePushSwitchListener listener) {

        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        dialog.dismiss();

        listener.systemSettingFragment.saveSetting("offlinePushStatus", true);

        listener.systemSettingFragment.saveSetting(listener.key, true);

        Message msg = Message.obtain();
        msg.what = 3;
        msg.arg1 = 3;
        msg.obj = listener.systemSettingFragment.loadProperties(listener.systemSettingFragment.activity).getProperty(
                "OFFLINE_PUSH_ON", "");
        listener.systemSettingFragment.handler.sendMessage(msg);
    }
}
