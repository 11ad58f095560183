package notes;

import android.content.DialogInterface;

/**
 * Answer of a runtime permission request; the host also asks for permissions and explains a refusal.
 */
public interface PermissionCallback {
    void onPermissionCheckResult(boolean granted, boolean neverAskAgain, String permissionLabel);

    default void requestPermissionsWithCallback(String[] permissions, int requestCode, PermissionCallback callback) {
    }

    default void showPermissionDeniedDialog(String permissionLabel) {
    }

    default void showPermissionDialogWithAction(DialogInterface.OnClickListener listener, String permissionLabel) {
    }
}
