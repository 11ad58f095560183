/*
 * Confirm button of the dialog shown when the K-bar switch is turned off. It saves false under the
 * fixed "kBarShowEnable" name and under the listener's key. It then posts the
 * SYSTEM_SETTING_FINANCE_KBAR_DESCRIPTION_OFF text to the fragment's handler, with arg1 11.
 */
package com.drateto.function;

import android.content.DialogInterface;
import android.os.Message;

class KBarShowConfirmListener implements DialogInterface.OnClickListener {

    final KBarShowSwitchListener listener;

    KBarShowConfirmListener(KBarShowSwitchListener listener) {

        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        dialog.dismiss();

        listener.systemSettingFragment.saveSetting("kBarShowEnable", false);

        listener.systemSettingFragment.saveSetting(listener.key, false);

        Message msg = Message.obtain();
        msg.what = 3;
        msg.arg1 = 11;
        msg.obj = listener.systemSettingFragment.loadProperties(listener.systemSettingFragment.activity).getProperty(
                "SYSTEM_SETTING_FINANCE_KBAR_DESCRIPTION_OFF", "");
        listener.systemSettingFragment.handler.sendMessage(msg);
    }
}
