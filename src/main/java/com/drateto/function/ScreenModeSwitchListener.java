/*
 * Listens to the screen-mode switch. Turning it on opens a confirm dialog, and the dialog's
 * listeners save the result and call AccessChecker.setScreenOn. Turning it off saves false under
 * "screenOn" and the key, calls setScreenOn with false, and posts a message. The fragment, key and
 * switch are package-visible fields, so the three listeners can read them through this object.
 */
package com.drateto.function;

import android.os.Message;

import com.drateto.widget.SwitchButton;
import toast.DialogUtil;
import intent.AccessChecker;

class ScreenModeSwitchListener implements SwitchButton.CheckedChangeListener {

    final SystemSettingFragment systemSettingFragment;
    final String key;
    final SwitchButton switchButton;

    ScreenModeSwitchListener(SystemSettingFragment systemSettingFragment,
                             String key,
                             SwitchButton switchButton) {

        this.systemSettingFragment = systemSettingFragment;
        this.key = key;
        this.switchButton = switchButton;
    }

    @Override
    public void onCheckedChange(boolean isChecked) {

        if (isChecked) {

            // No setting or setScreenOn call happens before the dialog. Only
            // ScreenModeConfirmListener passes true to either.
            DialogUtil.createConfirmDialog(
                    systemSettingFragment.activity,
                    systemSettingFragment.loadProperties(systemSettingFragment.activity).getProperty(
                            "SCREEN_MODE_DESCRIPTION", ""),
                    systemSettingFragment.loadProperties(
                            systemSettingFragment.activity).getProperty("CONFIRM"),
                    new ScreenModeConfirmListener(this),
                    systemSettingFragment.loadProperties(
                            systemSettingFragment.activity).getProperty("CANCEL"),
                    new ScreenModeCancelListener(this),
                    new ScreenModeDismissListener(this)
            ).show();

        } else {

            systemSettingFragment.saveSetting("screenOn", false);

            systemSettingFragment.saveSetting(key, false);

            AccessChecker.setScreenOn(systemSettingFragment.activity, false);

            Message msg = Message.obtain();
            msg.what = 3;
            msg.arg1 = 7;
            // This path sends the SCREEN_MODE_OFF text, while the cancel and dismiss listeners
            // send SCREEN_MODE_OFF_COMPLETE under the same what and arg1.
            msg.obj = systemSettingFragment.loadProperties(systemSettingFragment.activity).getProperty(
                    "SCREEN_MODE_OFF", "");
            systemSettingFragment.handler.sendMessage(msg);
        }
    }
}
