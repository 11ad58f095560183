/*
 * Puts FLAG_SECURE on the window of the activity handed to init. Calling start before init does
 * nothing, since no activity is held yet.
 */
package service;

import android.app.Activity;
import android.view.WindowManager;

/** Keeps the screen out of screenshots and recordings (FLAG_SECURE on the activity's window) once started. */
public class ScreenshotGuard {
    private static ScreenshotGuard instance;
    private Activity activity;

    public static synchronized ScreenshotGuard getInstance() {
        if (instance == null) {
            instance = new ScreenshotGuard();
        }
        return instance;
    }

    public void init(Activity activity) {
        this.activity = activity;
    }

    public void start() {
        final Activity host = activity;
        if (host == null) {
            return;
        }
        // Window flags must be changed on the UI thread, so start may be called from any thread.
        host.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                host.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
        });
    }
}
