/*
 * Shows a full-screen dialog that cannot be cancelled, using a layout the NoteCallback activity
 * builds, then dismisses it from a Runnable posted to the activity's decor view. init must run
 * first, and start does nothing unless the activity is a NoteCallback.
 */
package splash;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.drateto.variable.utility.ConfigLoader;

import notes.NoteCallback;

/**
 * The start screen shown while the main activity restores a saved session: the activity builds it
 * (NoteCallback.buildSplashLayout) and it goes away once the restored screen has been laid out.
 */
public class SplashController {
    private static final SplashController INSTANCE = new SplashController();
    private Activity activity;
    private Dialog dialog;

    public static SplashController getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity) {
        this.activity = activity;
    }

    public void start() {
        if (activity == null || !(activity instanceof NoteCallback)) {
            return;
        }
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        ((NoteCallback) activity).buildSplashLayout(layout, ConfigLoader.getMessages(activity).getProperty("PROGRAM_INIT", ""));
        dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dialog.setCancelable(false);
        dialog.show();
        // The posted Runnable runs on the UI thread after the work already queued there, so the
        // dialog stays up at least until that work is done.
        activity.getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                stop();
            }
        });
    }

    /**
     * Calling stop again, or before start, does nothing beyond leaving dialog null.
     */
    public void stop() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
