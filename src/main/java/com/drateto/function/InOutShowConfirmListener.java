/*
 * Confirm button of the dialog shown when the in-out switch is turned off. It commits the change
 * by saving false under the fixed "inOutShowEnable" name and under the listener's key. It then
 * posts the SYSTEM_SETTING_FINANCE_IN_OUT_DESCRIPTION_OFF text to the fragment's handler, with
 * arg1 10.
 */
package com.drateto.function;

import android.content.DialogInterface;
import android.os.Message;

class InOutShowConfirmListener implements DialogInterface.OnClickListener {

    final InOutShowSwitchListener listener;

    InOutShowConfirmListener(InOutShowSwitchListener listener) {

        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        dialog.dismiss();

        listener.systemSettingFragment.saveSetting("inOutShowEnable", false);

        listener.systemSettingFragment.saveSetting(listener.key, false);

        Message msg = Message.obtain();
        msg.what = 3;
        msg.arg1 = 10;
        msg.obj = listener.systemSettingFragment.loadProperties(listener.systemSettingFragment.activity).getProperty(
                "SYSTEM_SETTING_FINANCE_IN_OUT_DESCRIPTION_OFF", "");
        listener.systemSettingFragment.handler.sendMessage(msg);
    }
}
