/*
 * Listens to the in-out switch, and works the other way round from the flashing-name switch.
 * Turning it on saves true at once and notifies the handler. Turning it off only opens a confirm
 * dialog, so the off state is stored only after confirmation. The fragment, key and switch are
 * package-visible fields, so the three dialog listeners can read them through this object.
 */
package com.drateto.function;

import android.os.Message;

import com.drateto.widget.SwitchButton;
import toast.DialogUtil;

class InOutShowSwitchListener implements SwitchButton.CheckedChangeListener {

    final SystemSettingFragment systemSettingFragment;
    final String key;
    final SwitchButton switchButton;

    InOutShowSwitchListener(SystemSettingFragment systemSettingFragment,
                            String key,
                            SwitchButton switchButton) {

        this.systemSettingFragment = systemSettingFragment;
        this.key = key;
        this.switchButton = switchButton;
    }

    @Override
    public void onCheckedChange(boolean isChecked) {

        if (isChecked) {

            // Two entries are written, the fixed "inOutShowEnable" name and this listener's key.
            // InOutShowConfirmListener clears both, which keeps them in step.
            systemSettingFragment.saveSetting("inOutShowEnable", true);

            systemSettingFragment.saveSetting(key, true);

            Message msg = Message.obtain();
            msg.what = 3;
            msg.arg1 = 10;
            msg.obj = systemSettingFragment.loadProperties(systemSettingFragment.activity).getProperty(
                    "SYSTEM_SETTING_FINANCE_IN_OUT_DESCRIPTION_ON", "");
            systemSettingFragment.handler.sendMessage(msg);

        } else {

            // No value is saved here. InOutShowConfirmListener stores the false values, while
            // InOutShowCancelListener and InOutShowDismissListener switch the button back on.
            DialogUtil.createConfirmDialog(
                    systemSettingFragment.activity,
                    systemSettingFragment.loadProperties(systemSettingFragment.activity).getProperty(
                            "SYSTEM_SETTING_FINANCE_IN_OUT_DESCRIPTION", ""),
                    systemSettingFragment.loadProperties(
                            systemSettingFragment.activity).getProperty("CONFIRM"),
                    new InOutShowConfirmListener(this),
                    systemSettingFragment.loadProperties(
                            systemSettingFragment.activity).getProperty("CANCEL"),
                    new InOutShowCancelListener(this),
                    new InOutShowDismissListener(this)
            ).show();
        }
    }
}
