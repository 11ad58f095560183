/*
 * Handles the screen-mode dialog being cancelled without a button. It follows the cancel button
 * step for step: it dismisses the dialog, switches off, calls setScreenOn with false, saves false
 * under both names and posts the SCREEN_MODE_OFF_COMPLETE text.
 */
package com.drateto.function;

import android.content.DialogInterface;
import android.os.Message;

import intent.AccessChecker;

class ScreenModeDismissListener implements DialogInterface.OnCancelListener {

    final ScreenModeSwitchListener listener;

    ScreenModeDismissListener(ScreenModeSwitchListener listener) {

        this.listener = listener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {

        dialog.dismiss();

        listener.switchButton.switchToOff();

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
