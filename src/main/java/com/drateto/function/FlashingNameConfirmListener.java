/*
 * Handles the confirm button of the dialog that FlashingNameSwitchListener shows when its switch
 * is turned on. Only this path stores true under the listener's key. It then sends the
 * FLASHING_NAME_COLUMN_ON text to the fragment's handler, with the same what and arg1 as the off
 * paths.
 */
package com.drateto.function;

import android.content.DialogInterface;
import android.os.Message;

import com.drateto.variable.utility.ConfigLoader;

class FlashingNameConfirmListener implements DialogInterface.OnClickListener {

    final FlashingNameSwitchListener listener;

    FlashingNameConfirmListener(FlashingNameSwitchListener listener) {

        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        dialog.dismiss();

        listener.systemSettingFragment.saveSetting(listener.key, true);

        Message msg = Message.obtain();
        msg.what = 3;
        msg.arg1 = 13;
        // The fragment's shared config field is filled only while it is still null, so an already
        // loaded config is kept.
        if (listener.systemSettingFragment.config == null) {
            listener.systemSettingFragment.config = ConfigLoader.load(listener.systemSettingFragment.activity);
        }
        msg.obj = listener.systemSettingFragment.loadProperties(listener.systemSettingFragment.activity).getProperty(
                "FLASHING_NAME_COLUMN_ON", "");
        listener.systemSettingFragment.handler.sendMessage(msg);
    }
}
