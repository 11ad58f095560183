/*
 * Shows a built-in login dialog with an ID field and a password field. On OK it checks both
 * fields: an empty one is reported through the notification as code 0 with an error text.
 * Otherwise it builds a LoginParameter and starts a LoginTask with a login request made from the
 * entered ID and password and the device facts. Cancelling, by the button or by backing out, calls
 * the helper's onLoginCancel. One static flag, shared by every instance, tells whether a dialog is
 * up, and login history is kept per product and user in private preferences as newline-separated
 * text.
 */
package com.drateto.securities.phone.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.LoginResultHolder;
import com.drateto.securities.object.OrderRequestBuilder;
import com.drateto.securities.object.UserGroup;

/**
 * The login library's own login dialog, used when the host supplies none: it asks for the ID and
 * password, catches an empty field itself, and sends the login request (LoginTask).
 * The IDs that logged in before are kept per product (getLoginHistory, getLoginCredentials).
 */
public class TPLoginDialog {
    private static final String HISTORY_PREFS = "TPLoginHistory";
    /**
     * Shared by all instances: set just before show, and cleared by OK, Cancel, a back cancel or
     * dismiss.
     */
    private static boolean showing;

    protected final ITPLoginHelper helper;
    protected final LoginView loginView;
    protected final ITPNotification notification;
    protected final TPLoginInfo loginInfo;
    protected final LoginResultHolder resultHolder;
    /**
     * Kept so dismiss can close the dialog; stays null until show runs with an activity.
     */
    private AlertDialog dialog;

    public TPLoginDialog(ITPLoginHelper helper, LoginView loginView, ITPNotification notification,
                         TPLoginInfo loginInfo, LoginResultHolder resultHolder) {
        this.helper = helper;
        this.loginView = loginView;
        this.notification = notification;
        this.loginInfo = loginInfo;
        this.resultHolder = resultHolder;
    }

    public static boolean isLoginDialogShowing() {
        return showing;
    }

    /**
     * The saved entry of a product's user, the three fields a login request carries: {the time of
     * its last login, the user id, the trade type}; three empty texts when none.
     */
    public static String[] getLoginHistory(Context context, String prodId, String userId) {
        SharedPreferences prefs = context.getSharedPreferences(HISTORY_PREFS, Context.MODE_PRIVATE);
        // The key joins the product id and user id with an underscore, for example "P1_A1".
        String saved = prefs.getString(prodId + "_" + userId, null);
        String[] entry = {"", "", ""};
        if (saved != null) {
            // A limit of -1 keeps trailing empty fields, so "1234\nA1\n" gives {"1234", "A1", ""}.
            // Copying at most three fields keeps the result at length three whether the saved text
            // has more lines or fewer.
            String[] fields = saved.split("\n", -1);
            System.arraycopy(fields, 0, entry, 0, Math.min(fields.length, entry.length));
        }
        return entry;
    }

    /** The same entry, as the login pages read it to fill their fields. */
    public static String[] getLoginCredentials(Context context, String prodId, String userId) {
        return getLoginHistory(context, prodId, userId);
    }

    /** Saves a user's entry after a login. */
    public static void saveLoginHistory(Context context, String prodId, String userId) {
        // Stores the time in milliseconds and the user id; the third field, the trade type, is
        // left empty and reads back as "".
        context.getSharedPreferences(HISTORY_PREFS, Context.MODE_PRIVATE).edit()
                .putString(prodId + "_" + userId, System.currentTimeMillis() + "\n" + userId + "\n").apply();
    }

    /**
     * Does nothing without a notification; code 0 matches LoginTask.LOGIN_REFUSED.
     */
    private void notifyResult(int what, String text) {
        if (notification != null) {
            Message message = Message.obtain();
            message.what = what;
            message.obj = text;
            notification.onNotify(message);
        }
    }

    public void show() {
        Activity activity = helper.getActivity();
        // Without an activity nothing is built, and the showing flag keeps its value.
        if (activity == null) {
            return;
        }
        final EditText idInput = new EditText(activity);
        idInput.setHint("ID");
        final EditText passwordInput = new EditText(activity);
        passwordInput.setHint("Password");
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        LinearLayout form = new LinearLayout(activity);
        form.setOrientation(LinearLayout.VERTICAL);
        form.addView(idInput);
        form.addView(passwordInput);
        dialog = new AlertDialog.Builder(activity)
                .setView(form)
                .setPositiveButton("OK", (d, which) -> {
                    // Cleared first because the builder's button closes the dialog even when a
                    // field is empty, so an empty field ends this dialog with a code 0 report
                    // rather than letting the user retry.
                    showing = false;
                    String id = idInput.getText().toString().trim();
                    String password = passwordInput.getText().toString();
                    if (TextUtils.isEmpty(id) || TextUtils.isEmpty(password)) {
                        // The ID is checked first, so when both fields are empty only the ID error
                        // text is sent.
                        notifyResult(0, ACCInfo.getString(TextUtils.isEmpty(id) ? "LOGIN_ERR_AC" : "LOGIN_ERR_PWD"));
                        return;
                    }
                    LoginParameter parameter = new LoginParameter();
                    parameter.uid = id;
                    parameter.password = password;
                    // With this set, LoginTask saves the ID to the history after a successful
                    // login if an activity is present.
                    parameter.keepAccount = true;
                    parameter.notification = notification;
                    // A fresh TPLoginInfo stands in when none was given; its SN, PhoneIMEI and
                    // TimeMargin go into the request.
                    TPLoginInfo info = loginInfo == null ? new TPLoginInfo() : loginInfo;
                    new LoginTask(helper, parameter, info, resultHolder).start(OrderRequestBuilder.buildLogin(
                            id, "", "", password, "", "", "", "", info.SN, info.PhoneIMEI, info.TimeMargin,
                            ACCInfo.getInstance().getTPProdID(), "", "", UserGroup.getInstance().getGroupName()));
                })
                .setNegativeButton("Cancel", (d, which) -> {
                    showing = false;
                    helper.onLoginCancel();
                })
                .setOnCancelListener(d -> {
                    showing = false;
                    helper.onLoginCancel();
                })
                .create();
        // Set before show so isLoginDialogShowing is already true while the dialog is on screen.
        showing = true;
        dialog.show();
    }

    public void dismiss() {
        // Cleared even when show never built a dialog and it is still null.
        showing = false;
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
