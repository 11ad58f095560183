/*
 * Listens to the flashing-name switch. Turning it on saves nothing at once: it opens a confirm
 * dialog whose confirm, cancel and dismiss listeners decide the outcome. Turning it off saves
 * false and notifies the handler straight away. The fragment, setting key and switch are
 * package-visible final fields, so those three dialog listeners can read them back through this
 * object.
 */
package com.drateto.function;

import android.os.Message;

import com.drateto.widget.SwitchButton;
import toast.DialogUtil;

class FlashingNameSwitchListener implements SwitchButton.CheckedChangeListener {

    final SystemSettingFragment systemSettingFragment;
    final String key;
    final SwitchButton switchButton;

    FlashingNameSwitchListener(SystemSettingFragment systemSettingFragment,
                               String key,
                               SwitchButton switchButton) {

        this.systemSettingFragment = systemSettingFragment;
        this.key = key;
        this.switchButton = switchButton;
    }

    @Override
    public void onCheckedChange(boolean isChecked) {

        // The setting becomes true only through FlashingNameConfirmListener. A cancel or a
        // dismissal saves false and switches the button off again.
        if (isChecked) {

            // The dialog text, the confirm label and the cancel label all come from the fragment's
            // loaded properties. Only the description has an empty-string default.
            DialogUtil.createConfirmDialog(
                    systemSettingFragment.activity,
                    systemSettingFragment.loadProperties(systemSettingFragment.activity).getProperty(
                            "FLASHING_NAME_COLUMN_DESCRIPTION", ""),
                    systemSettingFragment.loadProperties(
                            systemSettingFragment.activity).getProperty("CONFIRM"),
                    new FlashingNameConfirmListener(this),
                    systemSettingFragment.loadProperties(
                            systemSettingFragment.activity).getProperty("CANCEL"),
                    new FlashingNameCancelListener(this),
                    new FlashingNameDismissListener(this)
            ).show();

        } else {

            systemSettingFragment.saveSetting(key, false);

            // The what, arg1 and payload match what the cancel and dismiss listeners send, so
            // every off path posts the same message.
            Message msg = Message.obtain();
            msg.what = 3;
            msg.arg1 = 13;
            msg.obj = systemSettingFragment.loadProperties(
                    systemSettingFragment.activity).getProperty("FLASHING_NAME_COLUMN_OFF", "");
            systemSettingFragment.handler.sendMessage(msg);
        }
    }
}
