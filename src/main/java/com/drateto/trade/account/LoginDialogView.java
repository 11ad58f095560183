package com.drateto.trade.account;

import android.app.Dialog;

import com.drateto.securities.phone.login.LoginView;

/**
 * A login view shown as a dialog; the login helper closes it when the login ends.
 */
public class LoginDialogView implements LoginView {
    private final Dialog dialog;

    public LoginDialogView(Dialog dialog) {
        this.dialog = dialog;
    }

    public void closeDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
