package action;

import android.app.Activity;

import callback.FunctionCallback;
import provider.SubMenuProvider;

/** The second-level menu of the activity; picked entries go back to the host's FunctionCallback. */
public class SecondaryMenuProvider implements SubMenuProvider {
    protected final Activity activity;
    protected final FunctionCallback callback;

    public SecondaryMenuProvider(Activity activity, FunctionCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }
}
