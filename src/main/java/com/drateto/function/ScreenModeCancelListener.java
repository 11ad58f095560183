/*
 * Cancel button of the dialog shown when the screen-mode switch is turned on. It closes the dialog
 * and turns the switch off, calls AccessChecker.setScreenOn with false, then saves false under
 * "screenOn" and the listener's key. It finally posts the SCREEN_MODE_OFF_COMPLETE text with arg1
 * 7.
 */
package com.drateto.function;

import android.content.DialogInterface;
import android.os.Message;

import intent.AccessChecker;

class ScreenModeCancelListener implements DialogInterface.OnClickListener {

    final ScreenModeSwitchListener listener;

    ScreenModeCancelListener(ScreenModeSwitchListener listener) {

        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        dialog.dismiss();

        listener.switchButton.switchToOff();

        // Unlike the confirm path, setScreenOn is called here before the settings are saved.
        AccessChecker.setScreenOn(listener.systemSettingFragment.activity, false);

        listener.systemSettingFragment.saveSetting("screenOn", false);

        listener.systemSettingFragment.saveSetting(listener.key, false);

        Message msg = Message.obtain();
        msg.what = 3;
        msg.arg1 = 7;
        msg.obj = listener.systemSettingFragment.loadProperties(listener.systemSettingFragment.activity).getProperty(
                "SCREEN_MODE_OFF_COMPLETE", "");
        listener.systemSettingFragment.handler.sendMessage(msg);
    }
}
