package notes;

import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.drateto.variable.object.OnStockSelectListener;

/**
 * What the main screen offers the pages and widgets it hosts: opening a function by its event name,
 * the pending push message, the personal info in the side menu, the splash and exit screens, a web
 * page, and the stock picker.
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

    void openPage(Context context, String title, String url);

    /** Lets the user pick a stock (the stock list popup); the pick goes to the listener. */
    void addItem(OnStockSelectListener listener, String text, int code);
}
