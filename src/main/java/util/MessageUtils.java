package util;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * A message to the user in a dialog with one OK button.
 */
public final class MessageUtils {
    private MessageUtils() {
    }

    public static void showMessage(Activity activity, String message) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
