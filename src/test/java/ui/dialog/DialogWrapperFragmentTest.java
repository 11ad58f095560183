/*
 * Shows an AlertDialog through the support wrapper and through the platform wrapper fragment, each
 * in its own Robolectric activity. After every step the test idles the main looper, because the
 * fragment transaction and the dialog's show and cancel are posted there rather than run at once.
 */
package ui.dialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The wrappers show the dialog they are given and hand its cancel to the caller's listener. */
@RunWith(RobolectricTestRunner.class)
public class DialogWrapperFragmentTest {

    @Test
    public void supportWrapperShowsDialogAndForwardsCancel() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AlertDialog dialog = new AlertDialog.Builder(activity).setMessage("message").create();
        // A one-element array lets the lambda set a flag, since a captured local must be
        // effectively final.
        boolean[] cancelled = {false};

        SupportDialogWrapperFragment.newInstance(dialog, d -> cancelled[0] = true)
                .show(activity.getSupportFragmentManager(), "dialog");
        // show() commits the fragment asynchronously; running the looper makes the dialog visible
        // before the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());

        // The dialog itself is cancelled, not the fragment, and that cancel must still reach the
        // listener given to newInstance.
        dialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cancelled[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void platformWrapperShowsDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AlertDialog dialog = new AlertDialog.Builder(activity).setMessage("message").create();

        // A null listener is passed here, and the platform wrapper must still show the dialog.
        DialogWrapperFragment.newInstance(dialog, null).show(activity.getFragmentManager(), "dialog");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
    }
}
