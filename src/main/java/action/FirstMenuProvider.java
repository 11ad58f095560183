package action;

import android.app.Activity;

import callback.FunctionCallback;
import provider.MenuProvider;

/** The main menu of the activity; picked entries go back to the host's FunctionCallback. */
public class FirstMenuProvider implements MenuProvider {
    protected final Activity activity;
    protected final FunctionCallback callback;

    public FirstMenuProvider(Activity activity, FunctionCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }
}
