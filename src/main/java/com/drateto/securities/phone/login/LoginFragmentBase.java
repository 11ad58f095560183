package com.drateto.securities.phone.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.LoginResultHolder;
import com.drateto.securities.object.UserInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.pellaza.R;

/**
 * The password change a login may ask for: a dialog with the current, new and repeated password.
 * Subclasses add input filters, rules and the show-password toggle through the hooks; a new
 * password that passes validateNewPassword is sent to the trading server (FUN=CHANGE_PWD) and the
 * server's answer is shown.
 */
public class LoginFragmentBase extends LoginController {
    protected Activity activity;
    protected ACCInfo accountInfo;
    protected EditText oldPwdEdit;
    protected EditText newPwdEdit;
    protected EditText confirmPwdEdit;
    protected String oldPassword = "";
    protected String newPassword = "";
    private AlertDialog dialog;

    public LoginFragmentBase(ITPLoginHelper helper, TPLoginInfo loginInfo, UserInfo userInfo,
                             LoginResultHolder resultHolder) {
        super(helper, loginInfo, userInfo, resultHolder);
    }

    protected void bindInputListeners() {
    }

    protected void applyLengthFilters() {
    }

    /** The fields are filled and the new password is entered the same twice. */
    protected boolean validateNewPassword(String confirmPassword) {
        if (oldPassword.length() == 0 || newPassword.length() == 0 || confirmPassword.length() == 0) {
            showError(ACCInfo.getString("PWD_ERR_EMPTY"));
            return false;
        }
        if (!newPassword.equals(confirmPassword)) {
            showError(ACCInfo.getString("PWD_ERR_COMPARE"));
            return false;
        }
        return true;
    }

    protected void setupShowPasswordToggle(View view) {
    }

    protected void showError(String message) {
        if (activity != null) {
            new AlertDialog.Builder(activity).setMessage(message).setPositiveButton("OK", null).show();
        }
    }

    @Override
    public View getView() {
        activity = helper.getActivity();
        accountInfo = ACCInfo.getInstance();
        if (activity == null) {
            return null;
        }
        View view = activity.getLayoutInflater().inflate(R.layout.change_pwd, null);
        oldPwdEdit = view.findViewById(R.id.changepwd_old);
        newPwdEdit = view.findViewById(R.id.changepwd_new);
        confirmPwdEdit = view.findViewById(R.id.changepwd_confirm);
        applyLengthFilters();
        bindInputListeners();
        setupShowPasswordToggle(view);
        dialog = new AlertDialog.Builder(activity).setView(view)
                .setPositiveButton("OK", null)
                .setNegativeButton("Cancel", null)
                .create();
        dialog.show();
        // set after show so that a refused entry keeps the dialog open
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> submit());
        return view;
    }

    void submit() {
        oldPassword = oldPwdEdit.getText().toString();
        newPassword = newPwdEdit.getText().toString();
        if (!validateNewPassword(confirmPwdEdit.getText().toString())) {
            return;
        }
        String userId = userInfo == null ? "" : userInfo.getUserId();
        // the answer arrives on the connection's thread: the dialogs are handled on the UI thread
        helper.publishTPCommand(new TelegramLoginCallback() {
            @Override
            public void onSuccess(TPTelegramData data) {
                activity.runOnUiThread(() -> {
                    if (data.isSuccess()) {
                        if (userInfo != null) {
                            userInfo.setPassword(newPassword);
                        }
                        dialog.dismiss();
                    }
                    showError(LoginTask.messageOf(data));
                });
            }

            @Override
            public void onError(String code, String message) {
                activity.runOnUiThread(() -> showError(message));
            }
        }, "FUN=CHANGE_PWD\nUSER=" + userId + "\nOLD_PWD=" + oldPassword + "\nNEW_PWD=" + newPassword
                + "\nFUNC_CODE=" + functionCode);
    }
}
