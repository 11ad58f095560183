/*
 * Listens to the offline-push switch. Turning it on asks for confirmation first, and the dialog's
 * confirm, cancel and dismiss listeners store the result. Turning it off clears both stored names
 * at once and notifies the handler. The fragment, key and switch are package-visible fields, so
 * those listeners can read them through this object.
 */
package com.drateto.function;

import android.os.Message;

import com.drateto.widget.SwitchButton;
import toast.DialogUtil;

class OfflinePushSwitchListener implements SwitchButton.CheckedChangeListener {

    final SystemSettingFragment systemSettingFragment;
    final String key;
    final SwitchButton switchButton;

    OfflinePushSwitchListener(SystemSettingFragment systemSettingFragment,
                              String key,
                              SwitchButton switchButton) {

        this.systemSettingFragment = systemSettingFragment;
        this.key = key;
        this.switchButton = switchButton;
    }

    @Override
    public void onCheckedChange(boolean isChecked) {

        if (isChecked) {

            // Nothing is saved before the dialog. Only OfflinePushConfirmListener stores true,
            // while a cancel or dismissal turns the switch off and stores false.
            DialogUtil.createConfirmDialog(
                    systemSettingFragment.activity,
                    systemSettingFragment.loadProperties(systemSettingFragment.activity).getProperty(
                            "SYSTEM_SETTING_OFFLINE_PUSH_DESCRIPTION", ""),
                    systemSettingFragment.loadProperties(
                            systemSettingFragment.activity).getProperty("CONFIRM"),
                    new OfflinePushConfirmListener(this),
                    systemSettingFragment.loadProperties(
                            systemSettingFragment.activity).getProperty("CANCEL"),
                    new OfflinePushCancelListener(this),
                    new OfflinePushDismissListener(this)
            ).show();

        } else {

            // Both names are cleared here, as in the cancel and dismiss listeners, and the same
            // OFFLINE_PUSH_OFF text is posted.
            systemSettingFragment.saveSetting("offlinePushStatus", false);

            systemSettingFragment.saveSetting(key, false);

            Message msg = Message.obtain();
            msg.what = 3;
            msg.arg1 = 3;
            msg.obj = systemSettingFragment.loadProperties(systemSettingFragment.activity).getProperty(
                    "OFFLINE_PUSH_OFF", "");
            systemSettingFragment.handler.sendMessage(msg);
        }
    }
}
