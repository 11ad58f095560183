/*
 * Confirm button of the dialog shown when the screen-mode switch is turned on. It saves true under
 * "screenOn" and the listener's key, then calls AccessChecker.setScreenOn with true. It finally
 * sends the SCREEN_MODE_ON text to the fragment's handler with arg1 7.
 */
package com.drateto.function;

import android.content.DialogInterface;
import android.os.Message;

import intent.AccessChecker;

class ScreenModeConfirmListener implements DialogInterface.OnClickListener {

    final ScreenModeSwitchListener listener;

    ScreenModeConfirmListener(ScreenModeSwitchListener listener) {

        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        dialog.dismiss();

        listener.systemSettingFragment.saveSetting("screenOn", true);

        listener.systemSettingFragment.saveSetting(listener.key, true);

        AccessChecker.setScreenOn(listener.systemSettingFragment.activity, true);

        Message msg = Message.obtain();
        msg.what = 3;
        msg.arg1 = 7;
        msg.obj = listener.systemSettingFragment.loadProperties(listener.systemSettingFragment.activity).getProperty(
                "SCREEN_MODE_ON", "");
        listener.systemSettingFragment.handler.sendMessage(msg);
    }
}
