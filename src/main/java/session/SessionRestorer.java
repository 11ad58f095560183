package session;

import android.app.Activity;

import observer.AppContext;

/** Before a saved session is read back after a process restart, the shared state gets its context again. */
public class SessionRestorer {
    public static void prepare(Activity activity) {
        AppContext.context = activity.getApplicationContext();
    }
}
