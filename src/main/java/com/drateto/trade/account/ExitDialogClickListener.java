/*
 * Dialog button handler that ends the whole app through the adapter reached from the
 * ShowDialogTask it was built with.
 */
package com.drateto.trade.account;

import android.content.DialogInterface;

class ExitDialogClickListener implements DialogInterface.OnClickListener {

    final ShowDialogTask task;

    ExitDialogClickListener (ShowDialogTask task)
    {
        this.task = task;
    }

    @Override public void onClick (DialogInterface dialog, int which)
    {
        task.helper.adapter.exitApp();
    }
}
