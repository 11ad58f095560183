package intent;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Tells a screen where a runtime permission stands, so that it can use it, explain it, ask for it,
 * or say it can't be had: granted; to be explained first (the system wants a rationale); never
 * asked yet (to be asked); or asked before and refused for good (no rationale any more).
 */
public class PermissionHelper {
    private static final String PREFS = "permission_helper";

    public interface PermissionResultListener {
        void onGranted();

        void onRationaleNeeded();

        void onRequestNeeded();

        void onDenied();
    }

    private final Activity activity;

    public PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    public void request(String permission, PermissionResultListener listener) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            listener.onGranted();
            return;
        }
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Activity.MODE_PRIVATE);
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            listener.onRationaleNeeded();
        } else if (!prefs.getBoolean(permission, false)) {
            prefs.edit().putBoolean(permission, true).apply();
            listener.onRequestNeeded();
        } else {
            listener.onDenied();
        }
    }
}
