/*
 * Runnable that TPLoginHelper.showLoginError posts to the UI thread. A type of DIALOG_EXIT shows a
 * confirm dialog whose button exits the app; any other type shows a plain message dialog.
 */
package com.drateto.trade.account;

import toast.DialogUtil;

class ShowDialogTask implements Runnable
{
    final TPLoginHelper helper;
    final String type;
    final String message;

    ShowDialogTask (TPLoginHelper helper, String type, String message)
    {
        this.helper = helper;
        this.type = type;
        this.message = message;
    }

    @Override public void run ()
    {
        // type must be non-null, since equals is called on it.
        if (type.equals("DIALOG_EXIT")) {
            DialogUtil.createConfirmDialog(helper.adapter.activity,
                                           message,
                                           new ExitDialogClickListener(this),
                                           false).show();
        }
        else {
            helper.adapter.showMessage(message);
        }
    }
}
