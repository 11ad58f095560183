package com.pellaza;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.view.WindowManager;

/**
 * The privacy mode of the trade dialogs (TPParameters' privacy mode on): a dialog that shows account
 * data is kept out of screenshots, screen recordings and the recent-apps picture.
 */
public class PrivacyDialogHelper {
    private final Activity activity;

    public PrivacyDialogHelper(Activity activity) {
        this.activity = activity;
    }

    public void attach(Dialog dialog) {
        Window window = dialog.getWindow();
        if (window != null && !activity.isFinishing()) {
            window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }
}
