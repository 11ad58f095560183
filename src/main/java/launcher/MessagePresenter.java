package launcher;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.drateto.securities.object.ActiveMessage;
import com.google.android.material.snackbar.Snackbar;

import app.activemessage.ActiveMessageManager;

/** Shows the host's messages: an error under the screen, and the servers' active messages. */
public class MessagePresenter {

    public static void showError(Activity activity, View root, String message) {
        if (root != null) {
            Snackbar.make(root, message, Snackbar.LENGTH_LONG).show();
        } else {
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        }
    }

    /** An active message (a notice the servers push) goes to the floating message of the activity. */
    public static void showActive(Activity activity, ActiveMessage message) {
        ActiveMessageManager manager = ActiveMessageManager.getInstance();
        manager.attach(activity);
        manager.showActiveMessage(message);
    }

    public static void show(Activity activity, View root, ActiveMessage message) {
        showActive(activity, message);
    }
}
