package launcher;

import android.app.Activity;

import intent.ActionManager;
import observer.AppContext;
import plugin.PagerArgs;
import plugin.PagerParams;

/** What the main activity sets up before its screen is built: the shared context and the action log. */
public class AppInitializer {

    public static void init(Activity activity) {
        AppContext.context = activity.getApplicationContext();
        ActionManager.getInstance().init(activity.getApplicationContext());
    }

    /** The parameters of a pager page the host makes (none beyond the defaults). */
    public static PagerParams createParams(Activity activity, PagerArgs args) {
        return new PagerParams();
    }
}
