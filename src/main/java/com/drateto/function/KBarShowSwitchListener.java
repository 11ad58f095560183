/*
 * Listens to the K-bar switch. Turning it on saves true at once, both under "kBarShowEnable" and
 * under the given key, then notifies the handler. Turning it off opens a confirm dialog instead,
 * and the off state is stored only by KBarShowConfirmListener. The fragment, key and switch are
 * package-visible fields, so the three dialog listeners can reach them through this object.
 */
package com.drateto.function;

import android.os.Message;

import com.drateto.widget.SwitchButton;
import toast.DialogUtil;

class KBarShowSwitchListener implements SwitchButton.CheckedChangeListener {

    final SystemSettingFragment systemSettingFragment;
    final String key;
    final SwitchButton switchButton;

    KBarShowSwitchListener(SystemSettingFragment systemSettingFragment,
                           String key,
                           SwitchButton switchButton) {

        this.systemSettingFragment = systemSettingFragment;
        this.key = key;
        this.switchButton = switchButton;
    }

    @Override
    public void onCheckedChange(boolean isChecked) {

        if (isChecked) {

            // The fixed name and the key are written together here and cleared together in
            // KBarShowConfirmListener.
            systemSettingFragment.saveSetting("kBarShowEnable", true);

            systemSettingFragment.saveSetting(key, true);

            Message msg = Message.obtain();
            msg.what = 3;
            msg.arg1 = 11;
            msg.obj = systemSettingFragment.loadProperties(systemSettingFragment.activity).getProperty(
                    "SYSTEM_SETTING_FINANCE_KBAR_DESCRIPTION_ON", "");
            systemSettingFragment.handler.sendMessage(msg);

        } else {

            // Nothing is saved before the dialog. A cancel or dismissal turns the switch back on,
            // so the switch matches the still-true stored values.
            DialogUtil.createConfirmDialog(
                    systemSettingFragment.activity,
                    systemSettingFragment.loadProperties(systemSettingFragment.activity).getProperty(
                            "SYSTEM_SETTING_FINANCE_KBAR_DESCRIPTION", ""),
                    systemSettingFragment.loadProperties(
                            systemSettingFragment.activity).getProperty("CONFIRM"),
                    new KBarShowConfirmListener(this),
                    systemSettingFragment.loadProperties(
                            systemSettingFragment.activity).getProperty("CANCEL"),
                    new KBarShowCancelListener(this),
                    new KBarShowDismissListener(this)
            ).show();
        }
    }
}
