package startup;

import android.app.Activity;

import com.drateto.variable.object.AppSettings;
import com.drateto.variable.object.IFunction;

/** Makes the starting activity the app's function host (AppSettings.functionHandler). */
public class Startup {
    public static void register(Activity activity) {
        if (activity instanceof IFunction) {
            AppSettings.functionHandler = (IFunction) activity;
        }
    }
}
