package notes;

import android.os.Bundle;
import android.widget.LinearLayout;

/**
 * What the main screen offers the pages and widgets it hosts: opening a function by its event name,
 * the pending push message, the personal info in the side menu, the splash and exit screens.
 */
public interface NoteCallback {
    void startFunction(String functionEvent);

    Bundle getPendingMessage();

    void updatePersonalInfo();

    void handleWidgetAction(String action, String data);

    void refreshViewModel();

    void buildSplashLayout(LinearLayout layout, String message);

    void showExitDialog();

    void onSaveArgsShim(Bundle bundle);
}
