/*
 * Shows an existing Dialog through a platform DialogFragment and forwards its cancellation to an
 * optional listener. newInstance must be used to attach the dialog. The dialog lives only in a
 * field, so an instance made by the no-argument constructor, such as one recreated by the
 * framework, has none.
 */
package ui.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;

import com.google.android.gms.common.internal.Preconditions;

public class DialogWrapperFragment extends DialogFragment
{

    public static DialogWrapperFragment newInstance(Dialog dialog,DialogInterface.OnCancelListener onCancelListener)
    {
        DialogWrapperFragment dialogWrapperFragment = new DialogWrapperFragment();
        Dialog checkedDialog = Preconditions.checkNotNull(dialog, "Cannot display null dialog");
        // Listeners the dialog already had are cleared, so cancel events reach this fragment's
        // onCancel and the stored listener.
        checkedDialog.setOnCancelListener(null);
        checkedDialog.setOnDismissListener(null);
        dialogWrapperFragment.dialog = checkedDialog;
        if(onCancelListener != null)
            dialogWrapperFragment.cancelListener = onCancelListener;
        return dialogWrapperFragment;
    }

    public void onCancel(DialogInterface dialoginterface)
    {
        if(cancelListener != null)
            cancelListener.onCancel(dialoginterface);
    }

    public Dialog onCreateDialog(Bundle bundle)
    {
        // Without a dialog, setShowsDialog(false) stops the fragment from trying to show a null
        // dialog.
        if(dialog == null)
            setShowsDialog(false);
        return dialog;
    }

    public void show(FragmentManager manager, String tag)
    {
        super.show(manager, tag);
    }

    private Dialog dialog;
    private android.content.DialogInterface.OnCancelListener cancelListener;

    public DialogWrapperFragment()
    {
        dialog = null;
        cancelListener = null;
    }
}
