package startup;

import android.content.Context;

import com.drateto.variable.utility.ConfigLoader;

/** Loads the settings and messages while the first screen builds, so the screens find them ready. */
public class Preloader {
    public static void load(Context context) {
        ConfigLoader.load(context);
        ConfigLoader.getMessages(context);
    }
}
