/*
 * Hides the soft keyboard after a dialog closes by asking the input method manager to drop input
 * from the focused view's window.
 */
package util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Screen housekeeping around dialogs.
 */
public final class ViewUtils {
    private ViewUtils() {
    }

    /** A search dialog is gone: its keyboard goes with it. */
    public static void afterDialogDismiss(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        // With no focused view, the decor view still supplies the window token.
        View target = focus != null ? focus : activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
        }
    }
}
