/*
 * Does the same job as DialogWrapperFragment for the androidx fragment library. newInstance
 * rejects a null dialog with the message "Cannot display null dialog" and clears the dialog's own
 * cancel and dismiss listeners. It then stores the dialog together with an optional cancel
 * listener, which onCancel forwards to.
 */
package ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.common.internal.Preconditions;

public class SupportDialogWrapperFragment extends DialogFragment {
    private Dialog dialog = null;
    private android.content.DialogInterface.OnCancelListener cancelListener = null;

    public static SupportDialogWrapperFragment newInstance(Dialog dialog, DialogInterface.OnCancelListener cancelListener) {
        SupportDialogWrapperFragment frag = new SupportDialogWrapperFragment();
        Dialog checkedDialog = Preconditions.checkNotNull(dialog, "Cannot display null dialog");
        checkedDialog.setOnCancelListener(null);
        checkedDialog.setOnDismissListener(null);
        frag.dialog = checkedDialog;
        if (cancelListener != null) {
            frag.cancelListener = cancelListener;
        }
        return frag;
    }

    public void onCancel(DialogInterface dialog) {
        if (this.cancelListener != null) {
            this.cancelListener.onCancel(dialog);
        }
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (this.dialog == null) {
            // A fragment made without newInstance, for example one rebuilt by the framework, has
            // no dialog. Showing is switched off so the null return is not displayed.
            setShowsDialog(false);
        }
        return this.dialog;
    }

    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }
}
